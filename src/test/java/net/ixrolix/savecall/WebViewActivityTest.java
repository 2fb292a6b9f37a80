/*
 * Checks the web screens under Robolectric: WebViewActivity opened with title and raw extras, and
 * GoogleDriveActivity opened with no Intent. Each test starts a screen twice and checks only the
 * first instance. The shared helper calls that instance's WebViewClient callbacks directly, then
 * checks that the progress bar of the same activity is shown and hidden and that a plain http link
 * is reloaded over https.
 */
package net.ixrolix.savecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

  @Before
  public void setUp() {
    TestApp.prepare();
  }

  @Test
  public void eachPageShowsItsOwnProgressBarUntilItHasLoadedAndFollowsLinksOverHttps() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
        .putExtra("title", "Terms of service").putExtra("raw", "terms");
    WebViewActivity first = TestApp.start(WebViewActivity.class, intent);
    // A second instance is started so that a client driving the newest screen's bar instead of its
    // own fails the check.
    TestApp.start(WebViewActivity.class, intent);
    assertLoadTogglesItsProgressBarAndLinksGoOverHttps(first);
  }

  @Test
  public void googleDriveStartedDirectlyLoadsItsPage() {
    GoogleDriveActivity drive = TestApp.start(GoogleDriveActivity.class, null);
    TestApp.start(GoogleDriveActivity.class, null);

    assertEquals("Google Drive", drive.getSupportActionBar().getTitle());
    assertEquals("https://www.google.com", url(drive));
    assertLoadTogglesItsProgressBarAndLinksGoOverHttps(drive);
  }

  private static String url(Activity activity) {
    return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
  }

  /**
   * The page view's client shows the screen's bar when a page (then a link) starts, hides it when
   * done, and opens a plain http link over https.
   */
  private static void assertLoadTogglesItsProgressBarAndLinksGoOverHttps(Activity activity) {
    WebView view = activity.findViewById(R.id.web_view);
    WebViewClient client = shadowOf(view).getWebViewClient();
    View progress = activity.findViewById(R.id.web_progress);
    // Two rounds show that the bar comes back for a later page after being hidden.
    for (int page = 0; page < 2; page++) {
      client.onPageStarted(view, url(activity), null);
      assertEquals(View.VISIBLE, progress.getVisibility());
      client.onPageFinished(view, url(activity));
      assertEquals(View.GONE, progress.getVisibility());
    }
    // true means the client handled the link itself, so the WebView's last loaded URL must be its
    // https form.
    assertTrue(client.shouldOverrideUrlLoading(view, "http://app-vendor.example/wp/faq-savecall"));
    assertEquals("https://app-vendor.example/wp/faq-savecall", url(activity));
  }
}
