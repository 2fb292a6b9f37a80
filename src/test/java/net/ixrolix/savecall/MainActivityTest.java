/*
 * Exercises MainActivity under Robolectric against files under the SaveCall folders and the
 * savecall.db and filter.db tables. Tests seed data either as recording files for the first-run
 * import, or as rows written directly once the private "prefDB" flag marks the import done. They
 * then read results back through the list's adapter and child views, toasts, dialogs, started
 * intents and SQL queries. Long-press sheets, drawer entries, toolbar menu items and both floating
 * buttons are driven as a user would, with TestApp.idle or TestApp.loaded called between action
 * and check.
 */
package net.ixrolix.savecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Application context used by the preference helpers and by the PIN and phone-state setups.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    TestApp.prepare();
  }

  @Test
  public void firstRunImportsRecordingsMemoAndFilterOnceAndListsOneRowPerNameNewestFirst()
      throws Exception {
    // Kim has two recordings on different days and should still get a single row; Dr.Lee's sits in
    // Important with a memo file named after the recording plus .memo.
    TestApp.recording("Record", "20240101120000_r_01011112222_Kim.mp3", 65000, 2048);
    TestApp.recording("Record", "20240102090000_s_01011112222_Kim.mp3", 30000, 1024);
    TestApp.recording("Important", "20240103100000_r_01033334444_Dr.Lee.amr", 5000, 512);
    write(new File(TestApp.dir("Memo"), "20240103100000_r_01033334444_Dr.Lee.amr.memo"), "call back");
    // The filter file's name is name, underscore, number, with no content; the import splits it
    // into the _name and _number columns.
    write(new File(TestApp.dir("Filter"), "Park_01055556666"), "");
    // Language decides the date style in the rows, compared here with the later "ko" run.
    pref("language", "en");

    MainActivity main = TestApp.main();
    // Three recordings collapse to two rows, one per name, and Dr.Lee comes first because his Jan
    // 3 call is newer than Kim's latest on Jan 2.
    assertEquals(2, main.list.getAdapter().getCount());
    assertEquals("Dr.Lee", TestApp.text(main.list.getChildAt(0), R.id.txtName));
    assertEquals("01/03/24", TestApp.text(main.list.getChildAt(0), R.id.txtDate));
    assertEquals(PhoneNumberUtils.formatNumber("01033334444"),
        TestApp.text(main.list.getChildAt(0), R.id.txtNumbers));
    // Kim's row shows the date of his newest call, the second recording, not the first.
    assertEquals("01/02/24", TestApp.text(main.list.getChildAt(1), R.id.txtDate));
    assertTrue(((ImageView) main.list.getChildAt(0).findViewById(R.id.imgProfile)).getDrawable()
        instanceof RoundedAvatarDrawable);
    // An Important recording is moved into Record and stored with the Favorites category, the memo
    // text and its extension as format.
    assertTrue(new File(TestApp.dir("Record"), "20240103100000_r_01033334444_Dr.Lee.amr").exists());
    assertFalse(new File(TestApp.dir("Important"), "20240103100000_r_01033334444_Dr.Lee.amr")
        .exists());
    assertEquals("Favorites|call back|.amr",
        TestApp.query("savecall.db", "select _category, _memo, _format from savecall where _name = 'Dr.Lee'"));
    // The number is stored formatted by PhoneNumberUtils, not as the raw digits from the file
    // name.
    assertEquals(PhoneNumberUtils.formatNumber("01055556666") + "|Park", TestApp.query("filter.db", "select _number, _name from filter"));

    pref("language", "ko");
    // A second start must not import again: the table still holds three rows, while the new
    // language switches the date to year first.
    main = TestApp.main();
    assertEquals("3", TestApp.query("savecall.db", "select count(*) from savecall"));
    assertEquals("24.01.03", TestApp.text(main.list.getChildAt(0), R.id.txtDate));
  }

  @Test
  public void importStoresAnUnknownDurationAsZeroAndKeepsAnImportantFileItCannotCopy()
      throws Exception {
    // A file holding plain text has no readable duration, so its _time is stored as 0.
    write(new File(TestApp.dir("Record"), "20240101120000_r_01011112222_Kim.mp3"), "no duration");
    File lee = TestApp.recording("Important", "20240102120000_r_01033334444_Lee.mp3", 5000, 10);
    // A folder of the same name in Record makes the copy fail.
    new File(TestApp.dir("Record"), lee.getName()).mkdir();

    MainActivity main = TestApp.main();
    assertEquals("0", TestApp.query("savecall.db", "select _time from savecall where _name = 'Kim'"));
    // The failed copy leaves the Important file in place.
    assertTrue(lee.exists());
    // Row 1 is Kim, whose Jan 1 date is older than Lee's; his details show the zero duration as
    // 00:00:00.
    sheet(main, 1, R.id.txt_details);
    assertEquals(main.getString(R.string.action_custom_sheet_time) + " : 00:00:00",
        TestApp.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_time));
  }

  @Test
  public void tapOpensInfoAndLongPressSheetDialsReportsFiltersOnceAndDeletes() throws Exception {
    // row takes date, type letter, number, name, duration in ms, size in bytes, memo, category and
    // extension.
    TestApp.row("20240102090000", "s", "01011112222", "Kim", 65000, 2048, "", "Unregistered", ".mp3");
    TestApp.row("20240101090000", "r", "01011112222", "Kim", 30000, 1024, "", "Family", ".mp3");
    TestApp.row("20231201090000", "r", "01033334444", "Lee", 5000, 512, "", "Unregistered", ".mp3");
    imported();
    MainActivity main = TestApp.main();

    // Row 0 is Kim, newest on Jan 2; a tap opens InfoActivity with name, number and menu 0, the
    // value used from the main list.
    main.list.performItemClick(main.list.getChildAt(0), 0, 0);
    Intent info = shadowOf(main).getNextStartedActivity();
    assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
    assertEquals("Kim", info.getStringExtra("name"));
    assertEquals("01011112222", info.getStringExtra("number"));
    assertEquals(0, info.getIntExtra("menu", -1));

    sheet(main, 0, R.id.txt_calls);
    Intent dial = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:01011112222", dial.getDataString());

    // The report sums Kim's two calls: 65000 + 30000 ms = 95 s, shown as 00:01:35, and 2048 + 1024
    // = 3072 bytes, shown through Formatter.
    sheet(main, 0, R.id.txt_details);
    Dialog report = ShadowDialog.getLatestDialog();
    assertEquals(main.getString(R.string.action_custom_sheet_record) + " : 2",
        TestApp.text(report.getWindow().getDecorView(), R.id.txt_record));
    assertEquals(main.getString(R.string.action_custom_sheet_time) + " : 00:01:35",
        TestApp.text(report.getWindow().getDecorView(), R.id.txt_time));
    assertEquals(main.getString(R.string.action_custom_sheet_size) + " : "
        + Formatter.formatShortFileSize(main, 3072), TestApp.text(report.getWindow().getDecorView(), R.id.txt_size));

    // Adding the same number twice gives the overlap toast the second time and leaves one filter
    // row.
    sheet(main, 0, R.id.txt_filter);
    assertEquals(main.getString(R.string.content_filter_add_complete), ShadowToast.getTextOfLatestToast());
    sheet(main, 0, R.id.txt_filter);
    assertEquals(main.getString(R.string.content_filter_add_overlap), ShadowToast.getTextOfLatestToast());
    assertEquals("1", TestApp.query("filter.db", "select count(*) from filter"));

    // Deleting a name sends all of its rows to Trash rather than removing them, so the list drops
    // to Lee alone and Kim's two rows read "Trash,Trash".
    sheet(main, 0, R.id.txt_delete);
    TestApp.confirm();
    TestApp.loaded(main);
    assertEquals(1, main.list.getAdapter().getCount());
    assertEquals("Lee", main.list.getAdapter().getItem(0));
    assertEquals("Trash,Trash", TestApp.query("savecall.db", "select _category from savecall where _name = 'Kim'"));
  }

  @Test
  public void foldersCountTheSevenCategoriesOpenInfoAndRestoreEveryRow() throws Exception {
    // Six rows across five categories, two of them Customer; "2024010" + i gives each row a
    // distinct timestamp.
    String[] categories = {"Business", "Customer", "Customer", "Family", "Friend", "Trash"};
    for (int i = 0; i < categories.length; i++) {
      TestApp.row("2024010" + i + "120000", "r", "0101111222" + i, "N" + i, 1000, 10, "",
          categories[i], ".mp3");
    }
    imported();
    MainActivity main = TestApp.main();
    nav(main, R.id.nav_folder);
    // Seven counts, one per folder row; they add up to 5, so the Trash row is not counted, while
    // Customer shows 2.
    assertEquals("1,2,0,1,0,1,0", counts(main));

    // Row 1 is the Customer folder; tapping it opens InfoActivity with that folder and menu 1.
    main.list.performItemClick(main.list.getChildAt(1), 1, 1);
    Intent info = shadowOf(main).getNextStartedActivity();
    assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
    assertEquals("Customer", info.getStringExtra("folder"));
    assertEquals(1, info.getIntExtra("menu", -1));

    // Restore from the folder view moves every row, the trashed one included, into the last
    // folder, so six rows end up there.
    shadowOf(main).clickMenuItem(R.id.action_restore);
    TestApp.confirm();
    assertEquals("0,0,0,0,0,0,6", counts(main));
  }

  @Test
  public void trashMenuRestoreAndDeleteActOnTheCheckedRowsOnly() throws Exception {
    // Three trashed rows and one Family row; the trash view lists only A, B and C, newest first,
    // so A is at position 0.
    TestApp.row("20240103120000", "r", "01011112222", "A", 1000, 10, "", "Trash", ".mp3");
    TestApp.row("20240102120000", "r", "01011112222", "B", 1000, 10, "", "Trash", ".mp3");
    TestApp.row("20240101120000", "r", "01011112222", "C", 1000, 10, "", "Trash", ".mp3");
    TestApp.row("20240104120000", "r", "01011112222", "D", 1000, 10, "", "Family", ".mp3");
    File b = TestApp.recording("Record", "20240102120000_r_01011112222_B.mp3", 1000, 10);
    imported();
    MainActivity main = TestApp.main();
    nav(main, R.id.nav_trash);
    assertEquals(3, main.list.getAdapter().getCount());
    // With nothing checked, both menu actions only show the empty-selection toast.
    for (int id : new int[] {R.id.action_restore, R.id.action_delete}) {
      shadowOf(main).clickMenuItem(id);
      assertEquals(main.getString(R.string.app_select_empty), ShadowToast.getTextOfLatestToast());
    }

    // In the trash view a tap checks the row instead of opening it, and the toolbar title turns
    // into the checked count.
    main.list.getChildAt(0).performClick();
    assertEquals("1" + main.getString(R.string.content_info_list_select), main.toolbar.getTitle());
    // Restoring A sets its category back to Unregistered; B then moves up to position 0 and is
    // checked and deleted, which removes both its row and its Record file.
    shadowOf(main).clickMenuItem(R.id.action_restore);
    TestApp.confirm();
    main.list.getChildAt(0).performClick();
    shadowOf(main).clickMenuItem(R.id.action_delete);
    TestApp.confirm();

    assertEquals("A|Unregistered,C|Trash,D|Family",
        TestApp.query("savecall.db", "select _name, _category from savecall order by _name"));
    assertFalse(b.exists());
    assertEquals(1, main.list.getAdapter().getCount());
    // Once the action finishes, the selection title gives way to the trash title again.
    assertEquals(main.getString(R.string.navigation_menu_trash), main.toolbar.getTitle());
  }

  @Test
  public void trashSheetPlaysShowsWholeDetailsAndItsRestoreOrDeleteClearsTheSelection()
      throws Exception {
    pref("language", "en");
    // A has 65000 ms, size 10 and a memo, and comes first; B is an .amr with no memo.
    TestApp.row("20240103120000", "r", "01011112222", "A", 65000, 10, "call_back later", "Trash", ".mp3");
    TestApp.row("20240102120000", "s", "01011112222", "B", 1000, 10, "", "Trash", ".amr");
    TestApp.row("20240101120000", "r", "01011112222", "C", 1000, 10, "", "Trash", ".mp3");
    File b = TestApp.recording("Record", "20240102120000_s_01011112222_B.amr", 1000, 10);
    imported();
    MainActivity main = TestApp.main();
    nav(main, R.id.nav_trash);

    sheet(main, 0, R.id.txt_details);
    // The details text lists number, time, raw size, date with seconds and AM/PM, type and memo;
    // 65000 ms gives 00:01:05 and the "r" type reads as an incoming call.
    assertEquals("Number : " + PhoneNumberUtils.formatNumber("01011112222")
            + "\nTime : 00:01:05\nSize : 10\nDate : 01/03/24 12:00:00 PM\nType : "
            + main.getString(R.string.app_incomingcall) + "\nMemo : call_back later",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // Row 1 is B, whose empty memo still leaves the label at the end.
    sheet(main, 1, R.id.txt_details);
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
        .endsWith("\nMemo : "));
    // Play opens the Record file by its file URI, with type audio/mp3 for this .mp3.
    sheet(main, 0, R.id.txt_play);
    Intent play = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals("file://" + new File(TestApp.dir("Record"), "20240103120000_r_01011112222_A.mp3"),
        play.getDataString());
    assertEquals("audio/mp3", play.getType());

    // Restoring A from the sheet clears the selection, so the title is the trash one and the
    // delete menu finds nothing checked.
    sheet(main, 0, R.id.txt_restore);
    TestApp.confirm();
    assertEquals(main.getString(R.string.navigation_menu_trash), main.toolbar.getTitle());
    shadowOf(main).clickMenuItem(R.id.action_delete);
    assertEquals(main.getString(R.string.app_select_empty), ShadowToast.getTextOfLatestToast());

    // With A restored, row 0 is now B; emptying it removes its row and its .amr file, leaving C at
    // the top.
    sheet(main, 0, R.id.txt_empty);
    TestApp.confirm();
    assertFalse(b.exists());
    assertEquals("A|Unregistered,C|Trash",
        TestApp.query("savecall.db", "select _name, _category from savecall order by _name"));
    // The first character of the first item identifies C.
    assertEquals("C", main.list.getAdapter().getItem(0).toString().substring(0, 1));
    assertEquals(main.getString(R.string.navigation_menu_trash), main.toolbar.getTitle());
  }

  @Test
  public void trashFabEmptiesEveryTrashedRowAndItsFileAndClearsTheSelection() throws Exception {
    // Each pass writes a row and a Record file from the same date, type, number and name, so rows
    // and files line up by index.
    File[] files = new File[3];
    String[] categories = {"Trash", "Trash", "Family"};
    for (int i = 0; i < 3; i++) {
      // N0 and N1 are trashed and N2 stays in Family.
      TestApp.row("2024010" + (i + 1) + "120000", "r", "010", "N" + i, 1000, 10, "", categories[i], ".mp3");
      files[i] = TestApp.recording("Record", "2024010" + (i + 1) + "120000_r_010_N" + i + ".mp3", 1000, 10);
    }
    imported();
    MainActivity main = TestApp.main();
    nav(main, R.id.nav_trash);
    // The trash-only button shows in the trash view.
    assertEquals(View.VISIBLE, main.fabTrash.getVisibility());
    main.list.getChildAt(0).performClick();
    main.list.getChildAt(1).performClick();

    // The button empties the trashed rows and their files, while the Family row and its file stay.
    main.fabTrash.performClick();
    TestApp.confirm();
    assertEquals("N2", TestApp.query("savecall.db", "select _name from savecall"));
    assertFalse(files[0].exists() || files[1].exists());
    assertTrue(files[2].exists());
    // txtText1 is expected to be shown once no rows remain in the trash.
    assertEquals(View.VISIBLE, main.txtText1.getVisibility());
    assertEquals(main.getString(R.string.content_trash_empty_complete), ShadowToast.getTextOfLatestToast());
    assertEquals(main.getString(R.string.navigation_menu_trash), main.toolbar.getTitle());
    // The selection was cleared too, so restore finds nothing checked.
    shadowOf(main).clickMenuItem(R.id.action_restore);
    assertEquals(main.getString(R.string.app_select_empty), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theRefreshFlagReloadsOnlyTheViewThatIsShown() throws Exception {
    TestApp.row("20240102120000", "r", "010", "A", 1000, 10, "", "Family", ".mp3");
    TestApp.row("20240101120000", "r", "010", "B", 1000, 10, "", "Trash", ".mp3");
    imported();
    // The controller is kept so the test can pause and resume the same activity instead of
    // starting a new one.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    TestApp.loaded(main);
    // Value "2" on the main list reloads it with A only, as B is in Trash.
    refresh(controller, "2");
    assertEquals("A", main.list.getAdapter().getItem(0));

    nav(main, R.id.nav_folder);
    // Row C is added after the folder view is shown; the refresh must pick it up, giving Family
    // and Friend one each and the Trash row none.
    TestApp.row("20240103120000", "r", "010", "C", 1000, 10, "", "Friend", ".mp3");
    refresh(controller, "1");
    assertEquals("0,0,0,1,0,1,0", counts(main));
    // The dial button stays hidden outside the main list.
    assertEquals(View.GONE, main.fab.getVisibility());

    nav(main, R.id.nav_trash);
    // In the trash view the trash button appears and the dial button stays hidden.
    refresh(controller, "1");
    assertEquals(View.VISIBLE, main.fabTrash.getVisibility());
    assertEquals(View.GONE, main.fab.getVisibility());
  }

  @Test
  public void searchOpensInfoInSearchModeAndRefreshClearsBothTablesAndImportsAgain()
      throws Exception {
    TestApp.recording("Record", "20240101120000_r_01011112222_Kim.mp3", 65000, 2048);
    write(new File(TestApp.dir("Filter"), "Park_01055556666"), "");
    MainActivity main = TestApp.main();

    // An empty search only shows a toast and starts nothing.
    search(main, "");
    assertEquals(main.getString(R.string.action_toolbar_search_empty), ShadowToast.getTextOfLatestToast());
    search(main, "Ki");
    Intent info = shadowOf(main).getNextStartedActivity();
    assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
    // The query goes to InfoActivity as the "search" extra with menu 2.
    assertEquals("Ki", info.getStringExtra("search"));
    assertEquals(2, info.getIntExtra("menu", -1));

    // The refresh menu, once confirmed, empties both tables, finishes Main and starts a new Main,
    // which imports Kim again from the folder.
    shadowOf(main).clickMenuItem(R.id.action_refresh);
    TestApp.confirm();
    assertEquals("0", TestApp.query("savecall.db", "select count(*) from savecall"));
    assertEquals("0", TestApp.query("filter.db", "select count(*) from filter"));
    assertTrue(main.isFinishing());
    Intent restart = shadowOf(main).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

    main = TestApp.start(MainActivity.class, restart);
    TestApp.loaded(main);
    assertEquals("Kim", main.list.getAdapter().getItem(0));
  }

  @Test
  public void autoDeleteRemovesRowsAndFilesOlderThanAMonthOrAWeekAtStart() throws Exception {
    // File names start with a 14-digit timestamp, so the recordings are dated 40, 10 and 0 days
    // back from now.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    String[] names = {"Dr.Old", "Mid", "New"};
    int[] daysAgo = {40, 10, 0};
    File[] files = new File[3];
    for (int i = 0; i < 3; i++) {
      Calendar day = Calendar.getInstance();
      day.add(Calendar.DAY_OF_MONTH, -daysAgo[i]);
      files[i] = TestApp.recording("Record", format.format(day.getTime()) + "_r_010_" + names[i] + ".mp3", 1000, 10);
    }
    // The first start, before any auto-delete setting, imports all three.
    TestApp.main();

    // "month" drops only the 40-day-old recording, both row and file, and shows a toast.
    pref("autodelete", "month");
    MainActivity main = TestApp.main();
    assertEquals(main.getString(R.string.settings_autodelete_msg), ShadowToast.getTextOfLatestToast());
    assertEquals("Mid,New", TestApp.query("savecall.db", "select _name from savecall order by _name"));
    assertFalse(files[0].exists());
    assertTrue(files[1].exists());

    // "week" then drops the 10-day-old one too, leaving New as the only row.
    pref("autodelete", "week");
    main = TestApp.main();
    assertEquals("New", TestApp.query("savecall.db", "select _name from savecall"));
    assertFalse(files[1].exists());
    assertTrue(files[2].exists());
    assertEquals("New", main.list.getAdapter().getItem(0));
  }

  @Test
  public void pinPromptOpensOnTheRightPinAsksAgainOnAWrongOneAndCancelCloses() throws Exception {
    // Same PIN setup as the Intro test, but here the prompt comes from Main.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pin", true).commit();
    app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("pin", "1234").commit();
    MainActivity main = TestApp.main();

    AlertDialog prompt = TestApp.enter("0000", DialogInterface.BUTTON_POSITIVE);
    // A wrong PIN shows Main's own failure text and opens a fresh prompt.
    assertEquals(main.getString(R.string.content_main_password_fail), ShadowToast.getTextOfLatestToast());
    assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    // The right PIN closes the prompt and leaves Main running.
    TestApp.enter("1234", DialogInterface.BUTTON_POSITIVE);
    assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    assertFalse(main.isFinishing());

    main = TestApp.main();
    // Cancel on the prompt of a new Main finishes it.
    TestApp.enter("", DialogInterface.BUTTON_NEGATIVE);
    assertTrue(main.isFinishing());
  }

  @Test
  public void drawerHeaderShowsTheModelAndTheLineNumberOrUnknown() throws Exception {
    // The permission is granted so the line number can appear in the header.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(phone).setLine1Number("+821012345678");
    MainActivity main = TestApp.main();
    View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    assertEquals(Build.MODEL, TestApp.text(header, R.id.txtDevice));
    // The +82 prefix is shown as a leading 0 and then formatted, after the fixed "Mobile : "
    // label.
    assertEquals("Mobile : " + PhoneNumberUtils.formatNumber("01012345678"), TestApp.text(header, R.id.txtNumber));

    // With no line number, the header falls back to the unknown string.
    shadowOf(phone).setLine1Number(null);
    main = TestApp.main();
    header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    assertEquals("Mobile : " + main.getString(R.string.app_unknown), TestApp.text(header, R.id.txtNumber));
  }

  @Test
  public void aDeniedPermissionToastsAndClosesAndAllGrantedLoads() throws Exception {
    TestApp.recording("Record", "20240101120000_r_01011112222_Kim.mp3", 65000, 2048);
    // The results passed to onRequestPermissionsResult below are what Main is checked against.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CALL_LOG);
    int g = PackageManager.PERMISSION_GRANTED;

    MainActivity main = TestApp.start(MainActivity.class, null);
    ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
    // Main asks for four permissions in one request.
    assertEquals(4, asked.requestedPermissions.length);
    // One denied entry among the four is enough for the toast and finish.
    main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {g, g, PackageManager.PERMISSION_DENIED, g});
    assertEquals(main.getString(R.string.app_permissions_msg), ShadowToast.getTextOfLatestToast());
    assertTrue(main.isFinishing());

    main = TestApp.start(MainActivity.class, null);
    asked = shadowOf(main).getLastRequestedPermission();
    // With all four granted, Main loads and lists Kim.
    main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {g, g, g, g});
    TestApp.loaded(main);
    assertEquals("Kim", main.list.getAdapter().getItem(0));
  }

  @Test
  public void dialFabDrawerAndMenuLinksOpenTheirScreens() throws Exception {
    MainActivity main = TestApp.main();
    // The dial button opens the dialer with no number.
    main.fab.performClick();
    Intent dial = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:", dial.getDataString());

    // Each drawer entry must start its own screen; the Integer cast is needed because the pairs
    // are held as Object.
    Object[][] links = {
        {R.id.nav_filter, FilterActivity.class}, {R.id.nav_analytics, AnalyticsActivity.class},
        {R.id.nav_settings, SettingsActivity.class}, {R.id.nav_help, HelpActivity.class}};
    for (Object[] link : links) {
      nav(main, (Integer) link[0]);
      assertEquals(((Class<?>) link[1]).getName(),
          shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
    shadowOf(main).clickMenuItem(R.id.action_settings);
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    shadowOf(main).clickMenuItem(R.id.action_help);
    assertEquals(HelpActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Stores a string in the default preferences; commit writes it at once, so the next start reads
   * it.
   */
  private void pref(String key, String value) {
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
  }

  /** Sets the flag another screen leaves and comes back to Main. */
  private void refresh(ActivityController<MainActivity> controller, String flag) throws Exception {
    app.getSharedPreferences("prefDB", Context.MODE_PRIVATE).edit().putString("refresh", flag).commit();
    // Pause then resume stands for the return to Main; TestApp.loaded then runs on the same
    // instance before the test reads it.
    controller.pause().resume();
    TestApp.loaded(controller.get());
  }

  /** Marks the first-run import as done, so rows made by the test are all there is. */
  private void imported() {
    app.getSharedPreferences("prefDB", Context.MODE_PRIVATE).edit().putString("initialization", "1").commit();
  }

  /**
   * Writes the text as UTF-8, replacing the file; an empty string makes an empty file, as the
   * filter import uses.
   */
  private static void write(File file, String text) throws Exception {
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes("UTF-8"));
    }
  }

  /**
   * Joins each visible row's txtCount with commas in row order, after TestApp.idle; the folder
   * view has seven rows, so seven values come back.
   */
  private static String counts(MainActivity main) {
    TestApp.idle();
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < main.list.getChildCount(); i++) {
      out.append(i > 0 ? "," : "").append(TestApp.text(main.list.getChildAt(i), R.id.txtCount));
    }
    return out.toString();
  }

  /**
   * Triggers the drawer item by id, as a tap would, then idles before the test reads the screen.
   */
  private static void nav(MainActivity main, int id) {
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    TestApp.idle();
  }

  /** Long-presses the row and taps the sheet's entry. */
  private static void sheet(MainActivity main, int position, int entry) {
    main.list.getChildAt(position).performLongClick();
    // The sheet is the latest dialog, the one the long press opened.
    ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    TestApp.idle();
  }

  /**
   * Opens the search prompt from the toolbar and submits the text with the positive button.
   */
  private static void search(MainActivity main, String text) {
    shadowOf(main).clickMenuItem(R.id.action_search);
    TestApp.enter(text, DialogInterface.BUTTON_POSITIVE);
  }
}
