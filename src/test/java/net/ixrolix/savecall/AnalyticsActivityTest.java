/*
 * Checks the statistics screen against known rows. One test reaches it through MainActivity's
 * navigation item with three rows, one of them in Trash. The other opens it directly on an empty
 * table. A shared helper compares each list line with its label in a fixed order.
 */
package net.ixrolix.savecall;

import static org.junit.Assert.assertEquals;

import android.text.format.Formatter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsActivityTest {

  @Before
  public void setUp() {
    TestApp.prepare();
  }

  @Test
  public void drawerAnalyticsShowsTheTotalsOfTheRowsOutsideTrash() throws Exception {
    // Durations are 65000 + 3600000 = 3665000 ms, giving "01:01:05". The Trash row's 9000 ms and
    // 4096 bytes must not be counted.
    TestApp.row("20240101120000", "r", "0101234567", "Kim", 65000, 2048, "", "Unregistered", ".mp3");
    TestApp.row("20240102120000", "s", "0109876543", "Lee", 3600000, 1048576, "", "Family", ".mp3");
    TestApp.row("20240103120000", "r", "0105555555", "Park", 9000, 4096, "", "Trash", ".mp3");
    MainActivity main = TestApp.main();

    // The screen is reached through the drawer item. TestApp.nextStarted takes the intent that
    // MainActivity started, and that intent builds the activity.
    main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_analytics));
    AnalyticsActivity analytics =
        TestApp.start(AnalyticsActivity.class, TestApp.nextStarted(main));

    assertLines(analytics, "2", "1", "1", "01:01:05",
        Formatter.formatShortFileSize(analytics, 2048 + 1048576));
  }

  @Test
  public void anEmptyTableShowsZeros() {
    // No rows at all: the count and both type sums read 0, and the duration formats as "00:00:00".
    AnalyticsActivity analytics = TestApp.start(AnalyticsActivity.class, null);

    assertLines(analytics, "0", "0", "0", "00:00:00", Formatter.formatShortFileSize(analytics, 0));
  }

  /**
   * The values are given in the list's order: count, incoming, outgoing, duration, size. The
   * adapter must hold exactly five lines.
   */
  private static void assertLines(AnalyticsActivity activity, String... values) {
    int[] labels = {R.string.action_custom_sheet_record, R.string.app_incomingcall,
        R.string.app_outgoingcalls, R.string.action_custom_sheet_time,
        R.string.action_custom_sheet_size};
    ListView list = activity.findViewById(R.id.ListView);
    assertEquals(labels.length, list.getAdapter().getCount());
    for (int i = 0; i < labels.length; i++) {
      assertEquals(activity.getString(labels[i]) + " : " + values[i], list.getAdapter().getItem(i));
    }
  }
}
