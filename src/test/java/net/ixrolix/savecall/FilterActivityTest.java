/*
 * Drives the number filter screen through its UI and checks both the list and the stored filter
 * table. Rows are written straight into filter.db before the activity opens. Additions go through
 * the FAB's sheet, either by hand through a dialog or from a faked contact picker. Deletions run
 * through the checked-row menu or a long press, each confirmed by TestApp.confirm. After each
 * action, stored() reads the table back as one ordered string.
 */
package net.ixrolix.savecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

  @Before
  public void setUp() {
    TestApp.prepare();
  }

  private static FilterActivity open() {
    return TestApp.start(FilterActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class));
  }

  /**
   * "if not exists" lets rows be written whether or not the activity has already created the file.
   * Setting version 1 marks the schema as current.
   */
  private static SQLiteDatabase db() {
    SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("filter.db", 0, null);
    db.execSQL("create table if not exists filter(_id integer PRIMARY KEY autoincrement, _number text, _name text);");
    db.setVersion(1);
    return db;
  }

  private static void filterRow(String name, String number) {
    SQLiteDatabase db = db();
    db.execSQL("insert into filter(_number, _name) values(?, ?);", new Object[] {number, name});
    db.close();
  }

  /** Every stored row as "name number", by name. */
  private static String stored() {
    SQLiteDatabase db = db();
    StringBuilder rows = new StringBuilder();
    // Ordered by name, with ';' closing each row. The whole table compares as one string, so an
    // extra or missing row also fails the assertion.
    try (Cursor c = db.rawQuery("select _name, _number from filter order by _name", null)) {
      while (c.moveToNext()) {
        rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(';');
      }
    }
    db.close();
    return rows.toString();
  }

  /** The FAB's sheet, then the given item of it. */
  private static void sheet(FilterActivity filter, int item) {
    filter.findViewById(R.id.fab).performClick();
    // The FAB opens a dialog; the item is clicked inside the most recently shown one.
    ShadowDialog.getLatestDialog().findViewById(item).performClick();
  }

  private static void addByHand(FilterActivity filter, String name, String number) {
    sheet(filter, R.id.txt_add);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) dialog.findViewById(R.id.editText1)).setText(name);
    ((EditText) dialog.findViewById(R.id.editText2)).setText(number);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the main-looper work posted by the positive button, so the list and the database are
    // updated before the caller asserts.
    TestApp.idle();
  }

  private static View row(FilterActivity filter, int pos) {
    // getChildAt only sees rows currently laid out, so pos must be a visible row. The click target
    // is the row's FrameProfile view.
    return filter.list.getChildAt(pos).findViewById(R.id.FrameProfile);
  }

  @Test
  public void listsTheFilterByNameOrShowsTheEmptyState() {
    FilterActivity empty = open();
    assertEquals(View.GONE, empty.list.getVisibility());
    assertEquals(View.VISIBLE, empty.findViewById(R.id.TextView1).getVisibility());

    // Inserted as Park then Choi, but listed Choi first, so the list follows the name order rather
    // than the insert order.
    filterRow("Park", "010-2222-2222");
    filterRow("Choi", "010-1111-1111");
    FilterActivity filter = open();
    assertEquals(View.VISIBLE, filter.list.getVisibility());
    assertEquals(View.GONE, filter.findViewById(R.id.TextView1).getVisibility());
    assertEquals("Choi", filter.list.getAdapter().getItem(0));
    assertEquals("Park", filter.list.getAdapter().getItem(1));
  }

  @Test
  public void addingByHandStoresTheFormattedNumber() {
    FilterActivity filter = open();
    addByHand(filter, "Lee", "01099998888");
    // The raw digits are stored in PhoneNumberUtils.formatNumber form, not as they were typed.
    assertEquals("Lee " + PhoneNumberUtils.formatNumber("01099998888") + ";", stored());
    assertEquals(1, filter.list.getAdapter().getCount());
    assertEquals(View.VISIBLE, filter.list.getVisibility());
  }

  @Test
  public void anEmptyNameOrNumberOrADuplicateNumberToastsAndStoresNothing() {
    filterRow("Lee", PhoneNumberUtils.formatNumber("01099998888"));
    FilterActivity filter = open();
    addByHand(filter, "", "01012345678");
    assertEquals("Enter a name and a number.", ShadowToast.getTextOfLatestToast());
    // Resetting the toasts makes the next assertion fail unless the empty number raises a new
    // toast of its own.
    ShadowToast.reset();
    addByHand(filter, "Kim", "");
    assertEquals("Enter a name and a number.", ShadowToast.getTextOfLatestToast());
    // The typed digits are unformatted while the stored number is formatted. The duplicate check
    // therefore compares numbers after formatting, whatever the name.
    addByHand(filter, "Lee2", "01099998888");
    assertEquals("This number is already in the filter.", ShadowToast.getTextOfLatestToast());
    assertEquals("Lee " + PhoneNumberUtils.formatNumber("01099998888") + ";", stored());
    assertEquals(1, filter.list.getAdapter().getCount());
  }

  @Test
  public void aNumberImportedAtFirstRunIsADuplicateWhenAddedByHand() throws Exception {
    // A file named name_number in the Filter folder is imported as a row when MainActivity starts.
    // This one becomes the name Robocall with the number 0707654321 in formatted form.
    new File(TestApp.dir("Filter"), "Robocall_0707654321").createNewFile();
    TestApp.main();
    addByHand(open(), "Robocall2", "0707654321");
    assertEquals("This number is already in the filter.", ShadowToast.getTextOfLatestToast());
    assertEquals("Robocall " + PhoneNumberUtils.formatNumber("0707654321") + ";", stored());
  }

  @Test
  public void aContactPickedFromThePickerIsAdded() {
    ShadowContentResolver.registerProviderInternal("contacts.test", new ContentProvider() {
      @Override public boolean onCreate() { return true; }
      @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
        // Values are placed by position into whatever columns were asked for. The test holds only
        // when the activity's projection lists the name first and the number second.
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[] {"Han", "01055556666"});
        return cursor;
      }
      @Override public String getType(Uri uri) { return null; }
      @Override public Uri insert(Uri uri, ContentValues v) { return null; }
      @Override public int delete(Uri uri, String s, String[] a) { return 0; }
      @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    });
    FilterActivity filter = open();
    sheet(filter, R.id.txt_contact);
    Intent pick = shadowOf(filter).getNextStartedActivity();
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());

    // Delivers the picker's result as if the user chose the row at this URI. The fake provider
    // answers any query on it.
    shadowOf(filter).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://contacts.test/phones/1")));
    assertEquals("Han " + PhoneNumberUtils.formatNumber("01055556666") + ";", stored());
    assertEquals("Han", filter.list.getAdapter().getItem(0));
  }

  @Test
  public void checkedRowsAreDeletedByTheMenuOnlyWhenSomeAreChecked() {
    filterRow("Choi", "010-1111-1111");
    filterRow("Park", "010-2222-2222");
    filterRow("Yoon", "010-3333-3333");
    FilterActivity filter = open();
    // With nothing checked, delete only toasts and opens no confirmation dialog.
    shadowOf(filter).clickMenuItem(R.id.action_delete);
    assertEquals("Nothing is selected.", ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());

    // Checking positions 0 and 2 (Choi and Yoon) sets the toolbar title to the count. After
    // confirmation only Park remains.
    row(filter, 0).performClick();
    row(filter, 2).performClick();
    assertEquals("2 selected", filter.toolbar.getTitle());
    shadowOf(filter).clickMenuItem(R.id.action_delete);
    TestApp.confirm();
    assertEquals("Park 010-2222-2222;", stored());
    assertEquals(1, filter.list.getAdapter().getCount());
  }

  @Test
  public void aLongPressDeletesOneRowAndTheMenuOpensSettingsAndHelp() {
    filterRow("Choi", "010-1111-1111");
    filterRow("Park", "010-2222-2222");
    FilterActivity filter = open();
    // A long press on position 1 deletes just that row after confirmation; the check state is not
    // needed.
    row(filter, 1).performLongClick();
    TestApp.confirm();
    assertEquals("Choi 010-1111-1111;", stored());
    assertEquals("Choi", filter.list.getAdapter().getItem(0));

    shadowOf(filter).clickMenuItem(R.id.action_settings);
    assertEquals(SettingsActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
    shadowOf(filter).clickMenuItem(R.id.action_help);
    assertEquals(HelpActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
  }
}
