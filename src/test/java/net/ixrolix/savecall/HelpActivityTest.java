/*
 * Exercises the help screen and the screens it opens. Every network lookup is sent through a proxy
 * on a closed local port. Each HelpActivity is first passed through loaded(), which waits out the
 * version lookup's progress dialog, and only then is it tapped. tap() clicks a list item and
 * returns the intent it started. page() reads the URL a WebViewActivity built from such an intent
 * has loaded.
 */
package net.ixrolix.savecall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
  /**
   * The JVM-wide default selector, put back in tearDown so later tests in the same JVM are not
   * routed to the closed port.
   */
  private ProxySelector system;

  /** The version lookup goes to a closed local port: no test reaches the store. */
  @Before
  public void setUp() {
    TestApp.prepare();
    system = ProxySelector.getDefault();
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        return Collections.singletonList(
            new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
      }

      @Override
      public void connectFailed(URI uri, SocketAddress address, IOException e) {
      }
    });
  }

  @After
  public void tearDown() {
    ProxySelector.setDefault(system);
  }

  @Test
  public void mailFabSendsTheSettingsToSupport() throws Exception {
    // Committed before MainActivity starts, so the mail body reflects these four values, in the
    // fixed order format, quality, source, delay.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("format", "amr").putString("quality", "high")
        .putString("audiosource", "mic").putString("recorddelay", "1000").commit();
    MainActivity main = TestApp.main();
    shadowOf(main).clickMenuItem(R.id.action_help);
    HelpActivity help = loaded(TestApp.start(HelpActivity.class,
        shadowOf(main).getNextStartedActivity()));

    help.findViewById(R.id.fab).performClick();

    Intent mail = shadowOf(help).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertArrayEquals(new String[] {"support@mail.example"},
        mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\n\ndevice : " + Build.MODEL
        + "\nformat : amr\nquality : high\nsource : mic\ndelay : 1000\nversion : 1.0\n"));
  }

  @Test
  public void pageItemsOpenWebViewWithTheirPageAndTitle() {
    HelpActivity help = loaded(TestApp.start(HelpActivity.class, null));
    // list, position, title, page
    Object[][] items = {
        {R.id.ListView, 0, "Notice", "https://app-vendor.example/wp/notice"},
        {R.id.ListView, 2, "FAQ", "https://app-vendor.example/wp/faq-savecall"},
        {R.id.ListView2, 0, "Open source licenses", "https://app-vendor.example/wp/license"},
        {R.id.ListView2, 1, "Terms of service", "https://app-vendor.example/wp/terms-of-service"},
        {R.id.ListView2, 2, "Privacy policy", "https://app-vendor.example/wp/privacy-policy"}};
    // Each row maps a list id and position to the WebViewActivity title and page it must open.
    for (Object[] item : items) {
      WebViewActivity web = TestApp.start(WebViewActivity.class, tap(help, item));
      assertEquals(item[2], web.getSupportActionBar().getTitle());
      assertEquals(item[3], page(web));
    }
  }

  @Test
  public void versionShowsTheCurrentAndUnknownWhenTheStoreCannotBeReached() {
    HelpActivity help = loaded(TestApp.start(HelpActivity.class, null));
    tap(help, new Object[] {R.id.ListView, 1});
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // With the lookup unable to connect, the latest version shows as Unknown while the current one
    // still comes from the package.
    assertEquals("This is the latest version.\n\nCurrent version : 1.0\nLatest version : Unknown",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
  }

  @Test
  public void recommendFacebookAndGooglePlus() {
    HelpActivity help = loaded(TestApp.start(HelpActivity.class, null));
    Intent chooser = tap(help, new Object[] {R.id.ListView1, 0});
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
        .startsWith("https://play.google.com/store/apps/details?id=net.ixrolix.savecall"));

    Intent page = tap(help, new Object[] {R.id.ListView1, 1});
    assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("https://www.facebook.com/000000000000000",
        page(TestApp.start(WebViewActivity.class, page)));
    PackageInfo facebook = new PackageInfo();
    facebook.packageName = "com.facebook.katana";
    shadowOf(help.getPackageManager()).installPackage(facebook);
    assertEquals("fb://page/100000000000001",
        tap(help, new Object[] {R.id.ListView1, 1}).getDataString());

    Intent google = tap(help, new Object[] {R.id.ListView1, 2});
    assertEquals(Intent.ACTION_VIEW, google.getAction());
    assertEquals("https://www.google.com/+ExampleAppPage", google.getDataString());
  }

  @Test
  public void homeClosesEachScreen() {
    Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
        .putExtra("title", "FAQ").putExtra("raw", "faq");
    // The help screen is passed through loaded() before its turn in the loop, since its version
    // lookup is still running when it opens.
    Activity[] screens = {
        TestApp.start(SettingsActivity.class, null), loaded(TestApp.start(HelpActivity.class, null)),
        TestApp.start(WebViewActivity.class, page), TestApp.start(GoogleDriveActivity.class, null)};
    for (Activity screen : screens) {
      assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
      // The screen's simple name is the failure message, so an assertion names the screen that did
      // not finish.
      assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
    }
  }

  /** Waits until the version lookup is over and its progress dialog gone. */
  private static HelpActivity loaded(HelpActivity help) {
    // This requires that some dialog has been shown. It polls at most 200 times with 50 ms sleeps,
    // about 10 s, and each idle runs the main-looper tasks that close the dialog.
    for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
      TestApp.idle();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    return help;
  }

  private static String page(WebViewActivity web) {
    return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
  }

  /** Taps the item at {list id, position} and returns what it started. */
  private static Intent tap(HelpActivity help, Object[] item) {
    ListView list = help.findViewById((Integer) item[0]);
    int position = (Integer) item[1];
    // The position doubles as the row id. getChildAt returns only laid-out rows.
    list.performItemClick(list.getChildAt(position), position, position);
    TestApp.idle();
    // Returns null when the tap started nothing.
    return shadowOf(help).getNextStartedActivity();
  }
}
