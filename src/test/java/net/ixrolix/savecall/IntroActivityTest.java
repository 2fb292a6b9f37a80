package net.ixrolix.savecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

  @Before
  public void setUp() {
    TestApp.prepare();
  }

  @Test
  public void startMakesTheFoldersAndOpensMainWithTheImportedRecording() throws Exception {
    TestApp.recording("Record", "20240101120000_r_01012345678_Kim.mp3", 65000, 2048);

    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    Intent next = TestApp.nextStarted(intro);

    File saveCall = new File(Environment.getExternalStorageDirectory(), "SaveCall");
    for (String folder : new String[] {"Record", "Important", "Filter", "Memo", "Share"}) {
      assertTrue(folder, new File(saveCall, folder).isDirectory());
    }
    assertTrue(new File(saveCall, ".nomedia").exists());
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(intro.isFinishing());

    MainActivity main = TestApp.start(MainActivity.class, next);
    TestApp.loaded(main);
    assertEquals(1, main.list.getAdapter().getCount());
    assertEquals("Kim", main.list.getAdapter().getItem(0));
  }
}
