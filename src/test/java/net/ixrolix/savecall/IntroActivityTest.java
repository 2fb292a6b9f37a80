/*
 * Drives IntroActivity under Robolectric in two runs. With no PIN set, it checks that the entry
 * screen builds the SaveCall folder tree, hands off to MainActivity and closes, and that Main then
 * lists the recording placed beforehand. With a PIN stored, it walks the prompt through a wrong
 * entry, the right one and a cancel.
 */
package net.ixrolix.savecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

  @Before
  public void setUp() {
    TestApp.prepare();
  }

  @Test
  public void startMakesTheFoldersAndOpensMainWithTheImportedRecording() throws Exception {
    // The name joins date, type letter, number and name with underscores; Main later shows the
    // last part, Kim, as the row.
    TestApp.recording("Record", "20240101120000_r_01012345678_Kim.mp3", 65000, 2048);

    // setup() runs create through resume, so the folder creation and the hand-off to Main have
    // already happened when get() returns.
    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    Intent next = TestApp.nextStarted(intro);

    File saveCall = new File(Environment.getExternalStorageDirectory(), "SaveCall");
    // All five subfolders must exist under SaveCall, with a .nomedia marker beside them.
    for (String folder : new String[] {"Record", "Important", "Filter", "Memo", "Share"}) {
      assertTrue(folder, new File(saveCall, folder).isDirectory());
    }
    assertTrue(new File(saveCall, ".nomedia").exists());
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(intro.isFinishing());

    // Main is started from the intent Intro sent, not a fresh one, so the list it shows comes from
    // that hand-off.
    MainActivity main = TestApp.start(MainActivity.class, next);
    TestApp.loaded(main);
    assertEquals(1, main.list.getAdapter().getCount());
    assertEquals("Kim", main.list.getAdapter().getItem(0));
  }

  @Test
  public void pinOpensMainOnTheRightPinAsksAgainOnAWrongOneAndCancelCloses() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // The PIN switch goes in the default preferences as a boolean, while the PIN value goes in the
    // private "config" file.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pin", true).commit();
    app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("pin", "1234").commit();

    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    // A wrong PIN shows the failure toast and a second prompt replaces the first, which is why the
    // latest dialog must differ from the one returned here.
    AlertDialog prompt = TestApp.enter("0000", DialogInterface.BUTTON_POSITIVE);
    assertEquals(intro.getString(R.string.intro_login_fail), ShadowToast.getTextOfLatestToast());
    assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    TestApp.enter("1234", DialogInterface.BUTTON_POSITIVE);
    assertEquals(MainActivity.class.getName(),
        TestApp.nextStarted(intro).getComponent().getClassName());

    // A fresh activity is needed for the cancel case because the first one already moved on to
    // Main; cancelling, even with empty text, finishes it.
    intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    TestApp.enter("", DialogInterface.BUTTON_NEGATIVE);
    assertTrue(intro.isFinishing());
  }
}
