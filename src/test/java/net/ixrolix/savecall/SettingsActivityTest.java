/*
 * Drives SettingsActivity under Robolectric the way a user would. Rows are tapped in its ListView,
 * list and PIN dialogs are answered through the latest AlertDialog, and pauses and resumes come
 * from an ActivityController. Results are read back from several places: the default
 * SharedPreferences, the private "config" and "prefDB" files, the savecall and filter databases,
 * files on external storage and the next started Intent. Each test first runs TestApp.prepare, and
 * each tap or button press drains the main looper so queued handlers have run before anything is
 * asserted.
 */
package net.ixrolix.savecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  /**
   * Robolectric's application; every SharedPreferences read here goes through it, so values
   * written before a start are the ones the activity finds.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    TestApp.prepare();
  }

  @Test
  public void listPreferencesShowTheStoredValueAndAChoiceUpdatesIt() {
    // key, stored value, its summary, entry chosen, the chosen value, its summary
    String[][] cases = {
        {"language", "en", "English"},
        {"format", "amr", "AMR", "1", "mp3", "MP3"},
        {"quality", "high", "High", "0", "auto", "Auto"},
        {"audiosource", "mic", "Microphone", "1", "voicecall", "Voice call"},
        {"recorddelay", "5000", "5 seconds", "0", "0", "None"},
        {"recordtype", "send", "Outgoing calls", "1", "receive", "Incoming calls"},
        {"autodelete", "week", "After a week", "2", "month", "After a month"},
        {"upload", "wifi", "Wi-Fi only", "1", "all", "Any network"}};
    for (String[] c : cases) {
      // commit writes synchronously, so every value is stored before the activity is built below.
      prefs().edit().putString(c[0], c[1]).commit();
    }
    // Started only after all values are written, so the first summary checks see stored values
    // rather than defaults.
    SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
    for (String[] c : cases) {
      assertEquals(c[2], pref(settings, c[0]).getSummary());
      if (c.length > 3) {
        // The fourth entry is the row index in the list dialog, so "1" taps the second choice.
        choose(settings, c[0], Integer.parseInt(c[3]));
        assertEquals(c[5], pref(settings, c[0]).getSummary());
        // Checking both the summary and the stored string fails a choice that updates only one of
        // them.
        assertEquals(c[4], prefs().getString(c[0], null));
      }
    }
  }

  @Test
  public void withNothingChosenQualityAndSourceShowTheDefaultsTheSupportMailReports() {
    // Nothing is written before this start, so these summaries come from the defaults alone.
    SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
    assertEquals("Auto", pref(settings, "quality").getSummary());
    assertEquals("Voice call", pref(settings, "audiosource").getSummary());
  }

  @Test
  public void choosingKoreanRestartsMainInKorean() throws Exception {
    // Opening settings from the drawer item and reusing main's next started Intent launches
    // settings as main would launch it.
    MainActivity main = TestApp.main();
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
        .performIdentifierAction(R.id.nav_settings, 0);
    SettingsActivity settings =
        TestApp.start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());

    // Row 2 of the language list is the choice the next line expects to store as "ko".
    choose(settings, "language", 2);

    assertEquals("ko", prefs().getString("language", null));
    assertTrue(settings.isFinishing());
    Intent restart = shadowOf(settings).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    // The bit mask only requires CLEAR_TOP to be set; other flags may be present as well.
    assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    MainActivity korean = TestApp.start(MainActivity.class, restart);
    // The title is read only after the background load has finished.
    TestApp.loaded(korean);
    assertEquals("녹음", korean.getSupportActionBar().getTitle());
  }

  @Test
  public void aRegisteredPinIsSavedAndAskedOnEntryUntilItIsRight() {
    SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
    // Tapping the pin row opens a prompt; enter types the code and presses its OK button.
    click(settings, "pin");
    TestApp.enter("1234", DialogInterface.BUTTON_POSITIVE);
    // The code is expected in the private "config" file, not in the default preferences.
    assertEquals("1234", config().getString("pin", null));
    assertTrue(box(settings, "pin").isChecked());

    // With a code stored, a fresh start is expected to open the prompt at once, which is answered
    // here with a wrong code.
    SettingsActivity again = TestApp.start(SettingsActivity.class, null);
    AlertDialog prompt = TestApp.enter("0000", DialogInterface.BUTTON_POSITIVE);
    assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
    // A wrong code must bring up a new prompt instance, so the latest dialog differs from the one
    // just answered.
    assertNotSame(prompt, dialog());
    assertTrue(dialog().isShowing());
    TestApp.enter("1234", DialogInterface.BUTTON_POSITIVE);
    assertFalse(dialog().isShowing());
    assertFalse(again.isFinishing());
  }

  @Test
  public void anEmptyPinOrCancelUnticksTheBox() {
    SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
    click(settings, "pin");
    // An empty entry counts as no PIN: a toast, an unticked box and no "pin" key saved.
    TestApp.enter("", DialogInterface.BUTTON_POSITIVE);
    assertEquals("No PIN was entered.", ShadowToast.getTextOfLatestToast());
    assertFalse(box(settings, "pin").isChecked());
    assertFalse(config().contains("pin"));

    click(settings, "pin");
    // The box is already ticked by the tap itself, before any code is typed, so Cancel has to
    // untick it.
    assertTrue(box(settings, "pin").isChecked());
    dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TestApp.idle();
    assertFalse(box(settings, "pin").isChecked());
    // The default of true makes this fail when the key is absent, so a stored false is required.
    assertFalse(prefs().getBoolean("pin", true));
  }

  @Test
  public void resetEmptiesTheTablesAndRemoveAllAlsoTheFiles() throws Exception {
    // Both keys get the same setup; only the file checks at the end differ between them.
    for (String key : new String[] {"databaseload", "removeall"}) {
      File record = TestApp.recording("Record", "20240101120000_r_010_Kim.mp3", 1000, 10);
      File share = TestApp.recording("Share", "Kim.mp3", 1000, 10);
      app.getSharedPreferences("prefDB", Context.MODE_PRIVATE).edit().putString("initialization", "1").commit();
      SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
      Object[] kim = {"010", "Kim"};
      // The inserts go through the activity's static database handles, which exist only after the
      // start above.
      SettingsActivity.mDb.execSQL("insert into savecall(_number, _name) values (?, ?)", kim);
      SettingsActivity.mDbFilter.execSQL("insert into filter(_number, _name) values (?, ?)", kim);

      click(settings, key);
      TestApp.confirm();

      assertEquals("0", TestApp.query("savecall.db", "select count(*) from savecall"));
      assertEquals("0", TestApp.query("filter.db", "select count(*) from filter"));
      assertEquals("0", app.getSharedPreferences("prefDB", Context.MODE_PRIVATE).getString("initialization", null));
      assertTrue(settings.isFinishing());
      assertEquals(MainActivity.class.getName(),
          shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
      // databaseload must leave both recordings in place, while removeall must delete both.
      boolean removeAll = key.equals("removeall");
      assertEquals(!removeAll, record.exists());
      assertEquals(!removeAll, share.exists());
    }
  }

  @Test
  public void dropboxSignInSavesTheTokenAndUntickingClearsIt() {
    // The controller is kept so the same instance can be paused and resumed after the tap.
    ActivityController<SettingsActivity> controller =
        Robolectric.buildActivity(SettingsActivity.class).setup();
    SettingsActivity settings = controller.get();
    click(settings, "dropbox");
    // Pause and resume stand for returning to the screen after sign-in; the token and the box are
    // checked only after that.
    controller.pause().resume();
    TestApp.idle();
    // The default of "" makes a missing token fail as well as an empty one.
    assertNotEquals("", config().getString("dropbox", ""));
    assertTrue(box(settings, "dropbox").isChecked());

    click(settings, "dropbox");
    controller.pause().resume();
    TestApp.idle();
    // The null default makes a missing key fail, so unticking must store an empty string.
    assertEquals("", config().getString("dropbox", null));
    assertFalse(box(settings, "dropbox").isChecked());
  }

  @Test
  public void googleDriveToastsAndIsUntickedOnResume() {
    ActivityController<SettingsActivity> controller =
        Robolectric.buildActivity(SettingsActivity.class).setup();
    click(controller.get(), "google");
    // The toast appears on the tap while the box stays ticked; the untick is expected only after
    // resume.
    assertEquals("Google Drive is not available yet.", ShadowToast.getTextOfLatestToast());
    assertTrue(box(controller.get(), "google").isChecked());
    controller.pause().resume();
    TestApp.idle();
    assertFalse(box(controller.get(), "google").isChecked());
  }

  private SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(app);
  }

  private SharedPreferences config() {
    return app.getSharedPreferences("config", Context.MODE_PRIVATE);
  }

  private static Preference pref(SettingsActivity settings, String key) {
    // The settings fragment is looked up in android.R.id.content; the cast fails if another
    // fragment sits there.
    return ((PreferenceFragment) settings.getFragmentManager()
        .findFragmentById(android.R.id.content)).findPreference(key);
  }

  private static CheckBoxPreference box(SettingsActivity settings, String key) {
    return (CheckBoxPreference) pref(settings, key);
  }

  /** Taps the preference's row in the settings list. */
  private static void click(SettingsActivity settings, String key) {
    ListView list = settings.findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Rows are matched by identity with the Preference object; if the key has no row, nothing is
      // tapped, but the looper is still drained.
      if (list.getAdapter().getItem(i) == pref(settings, key)) {
        list.performItemClick(null, i, i);
      }
    }
    TestApp.idle();
  }

  /** Taps the list preference and then its entry at index in the dialog. */
  private static void choose(SettingsActivity settings, String key, int index) {
    click(settings, key);
    // Taps the row at index in the list of the dialog that the previous tap opened.
    dialog().getListView().performItemClick(null, index, index);
    TestApp.idle();
  }

  private static AlertDialog dialog() {
    // Robolectric's most recently shown dialog, so each call sees whichever prompt opened last.
    return ShadowAlertDialog.getLatestAlertDialog();
  }
}
