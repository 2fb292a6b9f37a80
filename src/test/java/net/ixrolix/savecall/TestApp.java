package net.ixrolix.savecall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Android's part in the tests: storage, permissions, recording files, rows and started screens. */
final class TestApp {
  /**
   * Granted to the test application in prepare.
   */
  static final String[] PERMISSIONS = {
      Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
      Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE
  };

  private TestApp() {
  }

  /** Mounted storage and every runtime permission granted, as on a phone set up for the app. */
  static void prepare() {
    // Storage is reported as mounted, so code that checks for it before reading or writing
    // SaveCall folders goes on.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    // In dry-run mode Google Analytics sends no hits from the tests.
    GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
  }

  /** SaveCall/<folder> on external storage, made if missing. */
  static File dir(String folder) {
    File dir = new File(Environment.getExternalStorageDirectory(), "SaveCall/" + folder);
    // The result is ignored, because mkdirs returns false when the folder already exists.
    dir.mkdirs();
    return dir;
  }

  /** A recording file of size bytes whose duration the media framework reports as ms. */
  static File recording(String folder, String name, long ms, int size) throws IOException {
    File file = new File(dir(folder), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // The file holds only zero bytes; the duration comes from the metadata registered below, not
      // from the content.
      out.write(new byte[size]);
    }
    // The duration is keyed by path, so the file must be read back through this same path.
    ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    return file;
  }

  /** A savecall row, as the import writes it, in a table at the version the app opens. */
  static void row(String date, String type, String number, String name, long ms, long size,
      String memo, String category, String format) {
    SQLiteDatabase db = RuntimeEnvironment.getApplication()
        .openOrCreateDatabase("savecall.db", 0, null);
    db.setVersion(1);
    // Created only if missing, so several rows can be added to the same table.
    db.execSQL("create table if not exists savecall(_id integer PRIMARY KEY autoincrement, _date text, _number text, _name text, _time text, _size text, _type text, _memo text, _category text, _format text);");
    ContentValues values = new ContentValues();
    values.put("_date", date);
    values.put("_type", type);
    values.put("_number", number);
    values.put("_name", name);
    // Duration and size are stored as text, as the table's columns are declared.
    values.put("_time", String.valueOf(ms));
    values.put("_size", String.valueOf(size));
    values.put("_memo", memo);
    values.put("_category", category);
    values.put("_format", format);
    db.insert("savecall", null, values);
    db.close();
  }

  /** Runs what the main thread has queued. */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The next screen the activity asked for, waiting for its own threads up to five seconds. */
  static Intent nextStarted(Activity activity) throws InterruptedException {
    // 100 rounds of 50 ms each give a wait of at most five seconds.
    for (int i = 0; i < 100; i++) {
      idle();
      Intent intent = shadowOf(activity).getNextStartedActivity();
      if (intent != null) {
        return intent;
      }
      Thread.sleep(50);
    }
    // Null means the activity asked for no screen within five seconds.
    return null;
  }

  static <T extends Activity> T start(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** MainActivity as the app starts it, once its background load has finished. */
  static MainActivity main() throws InterruptedException {
    MainActivity main = start(MainActivity.class, null);
    loaded(main);
    return main;
  }

  /** Waits for MainActivity's background load and shows its result. */
  static void loaded(MainActivity main) throws InterruptedException {
    // The task runs off the main thread, so the main looper is drained between sleeps until the
    // task reports FINISHED.
    for (int i = 0; i < 100 && main.myAsyncTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
      idle();
      Thread.sleep(50);
    }
    // A last drain runs whatever the finished task posted to the main thread.
    idle();
  }

  /** Types into the latest prompt's text box and presses its button; returns the prompt. */
  static AlertDialog enter(String text, int button) {
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(prompt).getView()).setText(text);
    prompt.getButton(button).performClick();
    idle();
    return prompt;
  }

  /** Presses the positive button of the latest alert. */
  static void confirm() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /** What a query on one of the app's databases gives: columns joined by "|", rows by ",". */
  static String query(String db, String sql, String... args) {
    // A database file that does not exist yet is created empty.
    SQLiteDatabase database = RuntimeEnvironment.getApplication().openOrCreateDatabase(db, 0, null);
    StringBuilder out = new StringBuilder();
    try (Cursor cursor = database.rawQuery(sql, args)) {
      while (cursor.moveToNext()) {
        out.append(out.length() > 0 ? "," : "");
        for (int i = 0; i < cursor.getColumnCount(); i++) {
          // Every column is read as a string, so a count(*) result comes back as "0".
          out.append(i > 0 ? "|" : "").append(cursor.getString(i));
        }
      }
    }
    database.close();
    return out.toString();
  }
}
