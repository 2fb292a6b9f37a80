package net.ixrolix.savecall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Starts the app as a launcher would, with Robolectric as its host; not a test that surefire runs
 * on its own. README: mvn -q test -Dtest=AppLauncher -Dsavecall.input=example
 * It does Android's part only: mounted storage, granted permissions, the recordings of the input
 * folder copied into SaveCall/Record, and the media framework's durations for them (read from WAV
 * files; any other file fails in setDataSource, as on Android). Then it starts each screen the
 * running one asks for until MainActivity has loaded, prints its rows and saves
 * target/savecall-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

  /**
   * Native graphics mode makes window.draw put real pixels into the bitmap.
   */
  @Test
  public void launch() throws Exception {
    TestApp.prepare();
    // Without -Dsavecall.input the default "-" names no folder. listFiles then returns null, and
    // no recordings are copied.
    File[] inputs = new File(System.getProperty("savecall.input", "-")).listFiles();
    for (File input : inputs == null ? new File[0] : inputs) {
      File file = new File(TestApp.dir("Record"), input.getName());
      // Files.copy throws if a file of that name is already in SaveCall/Record.
      Files.copy(input.toPath(), file.toPath());
      try {
        AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
        // For example, 88,200 frames at 44,100 frames per second give 2000 ms.
        long ms = (long) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
            MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
      } catch (Exception e) {
        // Non-WAV files are registered to throw, so the app sees them as Android reports non-audio
        // input.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(file.getPath()),
            new IllegalArgumentException("not audio: " + file.getName()));
      }
    }

    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("net.ixrolix.savecall", IntroActivity.class.getName());
    Activity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    // Each screen is built from the intent the previous one started, so the chain follows the
    // app's own navigation.
    while (!(activity instanceof MainActivity)) {
      intent = TestApp.nextStarted(activity);
      System.out.println("started: " + intent.getComponent().getShortClassName());
      activity = Robolectric.buildActivity(
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
          .setup().get();
    }
    MainActivity main = (MainActivity) activity;
    // Waits for loading, because arDessert is read right after.
    TestApp.loaded(main);

    System.out.println(main.toolbar.getTitle() + ": " + main.arDessert.size() + " row(s)");
    for (MainActivity.MyDessert row : main.arDessert) {
      System.out.println("  " + row.Name + "  " + row.Number + "  " + row.Date);
    }

    View window = main.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
        Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    File png = new File("target/savecall-main.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality value 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen: " + png.getAbsolutePath());
  }
}
