/*
 * Paints a bitmap clipped to an oval that fills the drawable's bounds. The bitmap goes into a
 * BitmapShader once, at construction. onBoundsChange keeps the oval's rectangle in step with
 * layout, and draw fills that rectangle with the shader. Alpha and colour filter changes go to the
 * same paint and trigger a redraw.
 */
package net.ixrolix.savecall;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle: the caller photo, or the default avatar, in MainActivity's list.
 */
public class RoundedAvatarDrawable extends Drawable {
  private final Bitmap mBitmap;
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF mRectF = new RectF();

  public RoundedAvatarDrawable(Bitmap bitmap) {
    mBitmap = bitmap;
    // The shader has no matrix, so bitmap pixels map 1:1 to canvas coordinates. CLAMP repeats edge
    // pixels wherever the oval reaches past the bitmap.
    mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
  }

  @Override protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // The cached RectF is the only geometry draw uses, so the oval always tracks the latest
    // bounds.
    mRectF.set(bounds);
  }

  @Override public void draw(Canvas canvas) {
    canvas.drawOval(mRectF, mPaint);
  }

  @Override public int getIntrinsicWidth() {
    return mBitmap.getWidth();
  }

  @Override public int getIntrinsicHeight() {
    return mBitmap.getHeight();
  }

  @Override public void setAlpha(int alpha) {
    mPaint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override public void setColorFilter(ColorFilter colorFilter) {
    mPaint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  /**
   * TRANSLUCENT because the area outside the oval stays transparent.
   */
  @Override public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
