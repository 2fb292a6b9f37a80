/*
 * Opens the recordings list for a name, a folder or a search and drives it by touch. Touches are
 * timed presses, and the resulting sheets, dialogs and menu items are checked. setUp writes two
 * matching files and four rows, one of them in Trash. Each test then reads the database, the
 * started intents and the shared "prefDB" preferences to check playback, sharing, memo and folder
 * changes, the selection report, and moves to Trash.
 */
package net.ixrolix.savecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
  /**
   * Names follow date_type_number_name.extension and match the first two rows below.
   */
  static final String OLD = "20240101120000_r_01012345678_Kim.mp3";
  static final String NEW = "20240102120000_s_01012345678_Kim.amr";

  @Before
  public void setUp() throws Exception {
    TestApp.prepare();
    TestApp.dir("Share");
    // The duration and size passed here equal those of the matching row. 3725999 ms truncates to
    // 3725 s, which shows as "01:02:05".
    TestApp.recording("Record", OLD, 3725999, 2048);
    TestApp.recording("Record", NEW, 65000, 4096);
    TestApp.row("20240101120000", "r", "01012345678", "Kim", 3725999, 2048, "hello", "Unregistered", ".mp3");
    TestApp.row("20240102120000", "s", "01012345678", "Kim", 65000, 4096, "", "Business", ".amr");
    // Same name but in Trash, so it must stay out of every list. The last row gives a second name
    // and number for the searches.
    TestApp.row("20240103120000", "s", "01012345678", "Kim", 1000, 10, "", "Trash", ".mp3");
    TestApp.row("20240104120000", "r", "01099990000", "Lee", 1000, 10, "", "Friend", ".mp3");
  }

  private static InfoActivity open(String key, String value, int menu) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
        .putExtra(key, value).putExtra("menu", menu);
    // Folder mode (menu 1) also receives the folder value under "name".
    if (menu == 1) {
      intent.putExtra("name", value);
    }
    return TestApp.start(InfoActivity.class, intent);
  }

  /** A finger on the list at x over row pos, lifted after ms. */
  private static void touch(InfoActivity info, int pos, float x, long ms) {
    View row = info.list.getChildAt(pos);
    float y = row.getTop() + row.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    // The events are dispatched to the list itself, so its touch handling decides between tap and
    // long press. In the tests, a short touch at x = 20 checks a row, a short touch at the middle
    // plays it, and a 1000 ms press at the middle opens the sheet.
    info.list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    info.list.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
    // The extra 500 ms lets the posted click or long-press callbacks run before the caller
    // asserts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  private static void sheet(InfoActivity info, int pos, int item) {
    touch(info, pos, info.list.getWidth() / 2f, 1000);
    ShadowDialog.getLatestDialog().findViewById(item).performClick();
  }

  private static String played(InfoActivity info) {
    Intent intent = shadowOf(info).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    return new File(intent.getData().getPath()).getPath();
  }

  private static String file(String name) {
    return new File(TestApp.dir("Record"), name).getPath();
  }

  @Test
  public void listsANamesRecordingsWithoutTrashAndPlaysTheNewestAndTheTappedOne() {
    InfoActivity info = open("name", "Kim", 0);

    assertEquals(2, info.list.getAdapter().getCount());
    View newest = info.list.getChildAt(0);
    View oldest = info.list.getChildAt(1);
    // 65000 ms is 65 s, shown as "00:01:05". 4096 bytes shows as "4.1 kB" in short file-size form.
    assertEquals("00:01:05", TestApp.text(newest, R.id.txtTime));
    assertEquals("4.1 kB", TestApp.text(newest, R.id.txtSize));
    // The newest row comes first: the 20240102 row sits above the 20240101 one.
    assertEquals("01/02/24, 12:00:00 PM", TestApp.text(newest, R.id.txtDate));
    assertEquals(R.drawable.ic_call_made, shadowOf(((ImageView) newest.findViewById(R.id.imgType)).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.ic_call_received, shadowOf(((ImageView) oldest.findViewById(R.id.imgType)).getDrawable()).getCreatedFromResId());
    assertEquals("01:02:05", TestApp.text(oldest, R.id.txtTime));

    info.findViewById(R.id.fab).performClick();
    // The FAB always plays the newest recording.
    assertEquals(file(NEW), played(info));
    touch(info, 1, info.list.getWidth() / 2f, 50);
    assertEquals(file(OLD), played(info));
    assertEquals("Kim", info.toolbar.getTitle());
  }

  @Test
  public void foldersAndSearchesListTheirRowsAndNothingMatchingShowsTheEmptyState() {
    assertEquals(1, open("folder", "Business", 1).list.getAdapter().getCount());
    // "Le" matches a name and "9999" matches only a number, so a search covers both fields.
    assertEquals(1, open("search", "Le", 2).list.getAdapter().getCount());
    assertEquals(1, open("search", "9999", 2).list.getAdapter().getCount());

    InfoActivity none = open("search", "Park", 2);
    assertEquals(View.GONE, none.list.getVisibility());
    assertEquals(View.GONE, none.findViewById(R.id.fab).getVisibility());
    // With no match, both the list and the FAB are hidden and only the empty-state image and text
    // show.
    assertEquals(View.VISIBLE, none.findViewById(R.id.ImageView).getVisibility());
    assertEquals("Nothing found", TestApp.text(none.getWindow().getDecorView(), R.id.TextView1));
  }

  @Test
  public void checkedRowsAreCountedReportedAndMovedToTrash() {
    InfoActivity info = open("name", "Kim", 0);
    // Position 0 is the newest row, so the report shows its single recording and its 65000 ms and
    // 4096 bytes.
    touch(info, 0, 20, 50);
    assertEquals("1 selected", info.toolbar.getTitle());

    shadowOf(info).clickMenuItem(R.id.action_info);
    View report = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertEquals("Recordings : 1", TestApp.text(report, R.id.txt_record));
    assertEquals("Total time : 00:01:05", TestApp.text(report, R.id.txt_time));
    assertEquals("Total size : 4.1 kB", TestApp.text(report, R.id.txt_size));

    shadowOf(info).clickMenuItem(R.id.action_delete);
    TestApp.confirm();
    // Deleting changes the row's category to Trash; the row stays in the table. The unchecked row
    // keeps its folder.
    assertEquals("Trash", TestApp.query("savecall.db", "select _category from savecall where _date = ?", "20240102120000"));
    assertEquals("Unregistered", TestApp.query("savecall.db", "select _category from savecall where _date = ?", "20240101120000"));
    assertEquals(1, info.list.getAdapter().getCount());
    // After the move to Trash, the test expects "1" under the refresh key.
    assertEquals("1", info.getSharedPreferences("prefDB", Context.MODE_PRIVATE).getString("refresh", null));
  }

  @Test
  public void menuWithNothingCheckedToastsAndItsLinksOpenTheirScreens() {
    InfoActivity info = open("name", "Kim", 0);
    // Both actions need a checked row. Each toast is reset first, so every assertion sees its own
    // toast.
    for (int id : new int[] {R.id.action_info, R.id.action_delete}) {
      ShadowToast.reset();
      shadowOf(info).clickMenuItem(id);
      assertEquals("Nothing is selected.", ShadowToast.getTextOfLatestToast());
    }
    assertNull(ShadowDialog.getLatestDialog());
    assertEquals("Unregistered", TestApp.query("savecall.db", "select _category from savecall where _date = ?", "20240101120000"));

    shadowOf(info).clickMenuItem(R.id.action_settings);
    assertEquals(SettingsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    shadowOf(info).clickMenuItem(R.id.action_help);
    assertEquals(HelpActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    shadowOf(info).clickMenuItem(android.R.id.home);
    assertTrue(info.isFinishing());
  }

  @Test
  public void sheetPlaysSharesAnMp3CopyAndShowsTheRowsDetails() {
    InfoActivity info = open("name", "Kim", 0);
    sheet(info, 0, R.id.txt_play);
    assertEquals(file(NEW), played(info));

    sheet(info, 0, R.id.txt_share);
    // The .amr recording is shared as a copy named with .mp3 in the Share folder. It has the same
    // 4096 bytes, and the chooser's EXTRA_STREAM points at the copy.
    File copy = new File(TestApp.dir("Share"), "20240102120000_s_01012345678_Kim.mp3");
    assertEquals(4096, copy.length());
    Intent chooser = shadowOf(info).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(copy.getPath(), new File(stream.getPath()).getPath());

    sheet(info, 1, R.id.txt_details);
    AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Kim", shadowOf(details).getTitle());
    String message = shadowOf(details).getMessage().toString();
    // Details for the older row: its 3725999 ms truncates to 01:02:05, 2048 bytes shows as "2.0
    // kB", type r reads as an incoming call, and the memo comes from the row.
    assertTrue(message, message.contains("Time : 01:02:05\nSize : 2.0 kB\nDate : 01/01/24, 12:00:00 PM\nType : Incoming call\nMemo : hello"));
  }

  @Test
  public void sheetSavesAMemoIgnoresAnEmptyOneAndSetsTheFolder() {
    InfoActivity info = open("name", "Kim", 0);
    // The second pass enters an empty memo; the query still reads "call back", so an empty memo is
    // not saved.
    for (String memo : new String[] {"call back", ""}) {
      sheet(info, 1, R.id.txt_memo);
      ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(memo);
      TestApp.confirm();
      assertEquals("call back", TestApp.query("savecall.db", "select _memo from savecall where _date = ?", "20240101120000"));
    }

    sheet(info, 1, R.id.txt_folder);
    // Item 5 of the folder dialog is expected to set Friend, and only on the row the sheet was
    // opened for.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
    assertEquals("Friend", TestApp.query("savecall.db", "select _category from savecall where _date = ?", "20240101120000"));
    assertEquals("Business", TestApp.query("savecall.db", "select _category from savecall where _date = ?", "20240102120000"));
    assertEquals("2", info.getSharedPreferences("prefDB", Context.MODE_PRIVATE).getString("refresh", null));
  }

  @Test
  public void sheetDeleteMovesTheRowToTrashClearsTheSelectionAndClosesAfterTheLast() {
    InfoActivity info = open("name", "Kim", 0);
    // Checks the older row, then deletes the newer one through its sheet. Afterwards the title and
    // the empty-selection toast show that the checks were cleared, not shifted.
    touch(info, 1, 20, 50);
    sheet(info, 0, R.id.txt_delete);
    TestApp.confirm();
    assertEquals("Trash", TestApp.query("savecall.db", "select _category from savecall where _date = ?", "20240102120000"));
    assertEquals(1, info.list.getAdapter().getCount());
    assertEquals("Kim", info.toolbar.getTitle());
    ShadowToast.reset();
    shadowOf(info).clickMenuItem(R.id.action_delete);
    assertEquals("Nothing is selected.", ShadowToast.getTextOfLatestToast());
    assertFalse(info.isFinishing());

    sheet(info, 0, R.id.txt_delete);
    TestApp.confirm();
    assertEquals("Trash", TestApp.query("savecall.db", "select _category from savecall where _date = ?", "20240101120000"));
    // Moving the last listed row to Trash closes the screen.
    assertTrue(info.isFinishing());
  }

  @Test
  public void inSearchModeTheReportAndTheTitleAfterAFolderChangeOrADeleteShowTheSearch() {
    // "Ki" matches the name's two rows outside Trash. In search mode the report title and the
    // toolbar title after a change show the search text, not a name.
    InfoActivity info = open("search", "Ki", 2);
    touch(info, 0, 20, 50);
    shadowOf(info).clickMenuItem(R.id.action_info);
    assertEquals("Ki", TestApp.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_title));

    sheet(info, 1, R.id.txt_folder);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
    assertEquals("Ki", info.toolbar.getTitle());
    touch(info, 0, 20, 50);
    shadowOf(info).clickMenuItem(R.id.action_delete);
    TestApp.confirm();
    assertEquals("Ki", info.toolbar.getTitle());
  }
}
