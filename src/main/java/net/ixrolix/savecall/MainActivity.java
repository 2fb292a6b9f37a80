/*
 * Mirrors call-recording files stored under the external "SaveCall" folder into a SQLite table and
 * shows them in one ListView with three views: records grouped by name, category folder counts,
 * and a trash list with multi-select. The field nMenu (0, 1 or 2) records the current view and
 * decides which adapter, options menu and click behaviour apply. After the four runtime
 * permissions are granted, MyAsyncTask imports the Record, Important and Filter folders into the
 * databases once, guarded by the "initialization" pref, and then GetLoadDataList rebuilds the
 * lists for the chosen view. Each view keeps parallel lists indexed by list position, and every
 * deletion or restore must keep them aligned. Other screens signal changes through the "refresh"
 * pref, which onResume consumes. Each database operation opens its own helper and closes it again,
 * reusing the shared mDbHelper, mDb and mCursor fields.
 */
package net.ixrolix.savecall;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {

  /**
   * Static, so every instance of this activity shares the one tracker configured in onCreate; each
   * menu and navigation action sends an event through it.
   */
  public static GoogleAnalytics analytics;
  public static Tracker tracker;

  Toolbar toolbar;
  FloatingActionButton fab;
  FloatingActionButton fabTrash;
  ListView list;
  ImageView imgView;
  TextView txtText1;
  TextView txtText2;
  View NavigationViewHeader;

  /**
   * Record-view model: arDessert holds one row per distinct name, and dataArrName and
   * dataArrNumber are parallel to it by position, so a click position indexes all three.
   */
  MyDessertAdapter adapter;
  ArrayList<MyDessert> arDessert;
  ArrayList<String> dataArrName;
  ArrayList<String> dataArrNumber;

  /**
   * Holds exactly seven rows after each rebuild, always added in the order Business, Customer,
   * Education, Family, Favorites, Friend, Unregistered; mItemClickListener maps positions 0 to 6
   * back to those category keys in the same order.
   */
  MyDessertFolderAdapter adapterFolder;
  ArrayList<MyDessertFolder> arDessertFolder;

  /**
   * Trash-view model: arDessertTrash and the four dataArrTrash lists before Select are parallel by
   * position, while dataArrTrashSelect holds the selected positions as decimal strings such as
   * "3".
   */
  MyDessertTrashAdapter adapterTrash;
  ArrayList<MyDessertTrash> arDessertTrash;
  ArrayList<String> dataArrTrashName;
  ArrayList<String> dataArrTrashDate;
  ArrayList<String> dataArrTrashFileName;
  ArrayList<String> dataArrTrashDetails;
  ArrayList<String> dataArrTrashSelect;

  /**
   * Shared handles that each database operation reassigns, opens and closes within one call, so
   * none stays open between methods.
   */
  DbHelper mDbHelper;
  SQLiteDatabase mDb;
  Cursor mCursor;
  DbHelperFilter mDbHelperFilter;
  SQLiteDatabase mDbFilter;
  Cursor mCursorFilter;

  Context mContext;
  MyAsyncTask myAsyncTask;

  /**
   * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
   */
  private static final int MY_PERMISSION_REQUEST_STORAGE = 0;
  /**
   * Reset to false when the PIN dialog opens and set to true once the entered PIN matches.
   */
  boolean bLoginCheck = false;
  int value;

  /**
   * Current view: 0 records, 1 folders, 2 trash; onResume, the restore action and both list
   * listeners branch on it.
   */
  int nMenu = 0;
  /**
   * Number of rows the last "record" or "trash" pass of GetLoadDataList added; callers use zero to
   * show the empty placeholder instead of the list.
   */
  int nCount = 0;
  /**
   * Count of selected trash rows shown in the toolbar title; every path that clears
   * dataArrTrashSelect resets it to 0 so the two stay equal.
   */
  int nCheckCounter = 0;

  /**
   * Per-category row counts, reset and recounted by GetLoadDataList("folder") before the folder
   * rows are built from them.
   */
  int nBusiness = 0;
  int nCustomer = 0;
  int nEducation = 0;
  int nFamily = 0;
  int nFavorites = 0;
  int nFriend = 0;
  int nUnregistered = 0;

  /**
   * Set in onCreateOptionsMenu; onNavigationItemSelected clears and re-inflates it to swap the
   * toolbar actions per view, so it must not be used before the menu has been created.
   */
  private Menu m_Menu = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    mContext = getBaseContext();
    analytics = GoogleAnalytics.getInstance(this);
    // Analytics hits are batched locally and dispatched every 1800 seconds, that is every 30
    // minutes.
    analytics.setLocalDispatchPeriod(1800);
    tracker = analytics.newTracker("UA-XXXXXXXX-X");
    tracker.setScreenName("메인");
    tracker.enableExceptionReporting(true);
    tracker.enableAdvertisingIdCollection(true);
    tracker.enableAutoActivityTracking(true);

    FacebookSdk.sdkInitialize(getApplicationContext());
    // Applies the language pref before the getString calls below, so the titles and texts set from
    // code use the chosen locale.
    SetLanguage();

    toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(getString(R.string.navigation_menu_record));
    setSupportActionBar(toolbar);

    fab = findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A "tel:" URI with no number opens the dialer with an empty field rather than placing a
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        startActivity(intent);
      }
    });

    fabTrash = findViewById(R.id.fabTrash);
    fabTrash.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Confirmation for emptying the whole trash: the positive button deletes every trash file
        // and its table row, then clears the trash view.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.content_trash_empty_title))
            .setMessage(getString(R.string.content_trash_empty_all))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.content_trash_empty_title),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // The local nCount shadows the field, which this loop leaves unchanged; each
                    // entry's file is deleted by its rebuilt name and its row by _date, which
                    // serves as the row key, so all rows sharing that timestamp go too.
                    for (int nCount = 0; nCount < dataArrTrashFileName.size(); nCount++) {
                      File outfile =
                          new File(Environment.getExternalStorageDirectory() + "/SaveCall/Record/"
                              + dataArrTrashFileName.get(nCount));
                      if (outfile.delete()) {
                        Log.d("debug", "trash empty all file");
                      }
                      // A helper is opened and closed for each entry, so a failure partway leaves
                      // the earlier deletions committed.
                      mDbHelper = new DbHelper(MainActivity.this);
                      mDb = mDbHelper.getWritableDatabase();
                      mDb.execSQL(
                          "delete from savecall where _date = ?;",
                          new Object[] {dataArrTrashDate.get(nCount)});
                      mDbHelper.close();
                      mDb.close();
                    }

                    // The lists are cleared in place because adapterTrash holds a reference to
                    // arDessertTrash; assigning a new list would leave the adapter showing the old
                    // rows.
                    arDessertTrash.clear();
                    dataArrTrashName.clear();
                    dataArrTrashDate.clear();
                    dataArrTrashFileName.clear();
                    dataArrTrashDetails.clear();
                    dataArrTrashSelect.clear();
                    nCheckCounter = 0;
                    toolbar.setTitle(getString(R.string.navigation_menu_trash));
                    adapterTrash.notifyDataSetChanged();

                    // With the trash now empty, the placeholder image and texts replace the list
                    // and both buttons are hidden.
                    imgView.setVisibility(View.VISIBLE);
                    txtText1.setVisibility(View.VISIBLE);
                    txtText2.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                    fab.setVisibility(View.GONE);
                    fabTrash.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), getString(R.string.content_trash_empty_complete),
                        Toast.LENGTH_SHORT).show();
                  }
                })
            .setNegativeButton(getString(R.string.app_message_cancel),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                  }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
      }
    });

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // The toggle links the toolbar's home button to the drawer, and syncState draws the icon in
    // the drawer's current open or closed state.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
        R.string.navigation_drawer_open,
        R.string.navigation_drawer_close);
    drawer.setDrawerListener(toggle);
    toggle.syncState();

    NavigationView navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);
    // The header is inflated here and kept in a field because GetLoadDeviceInfo writes the device
    // model and phone number into it later.
    NavigationViewHeader = navigationView.inflateHeaderView(R.layout.nav_header_main);

    imgView = findViewById(R.id.ImageView);
    txtText1 = findViewById(R.id.TextView1);
    txtText2 = findViewById(R.id.TextView2);
    txtText1.setText(getString(R.string.content_unknown_record));
    txtText2.setText(getString(R.string.content_unknown_summary));

    // The record adapter is attached first; onNavigationItemSelected swaps the folder and trash
    // adapters into this same ListView.
    list = findViewById(R.id.ListView);
    arDessert = new ArrayList<>();
    dataArrName = new ArrayList<>();
    dataArrNumber = new ArrayList<>();
    adapter = new MyDessertAdapter(this, R.layout.custom_list_main, arDessert);
    list.setAdapter(adapter);
    // Both listeners are set once and branch on nMenu themselves, so they serve every adapter the
    // list is given.
    list.setOnItemClickListener(mItemClickListener);
    list.setOnItemLongClickListener(mItemLongClickListener);

    arDessertFolder = new ArrayList<>();
    // Built now but only attached when the folder view is chosen, or when onResume or the restore
    // action rebuild the folder list.
    adapterFolder = new MyDessertFolderAdapter(this, R.layout.custom_list_folder, arDessertFolder);

    arDessertTrash = new ArrayList<>();
    dataArrTrashName = new ArrayList<>();
    dataArrTrashDate = new ArrayList<>();
    dataArrTrashFileName = new ArrayList<>();
    dataArrTrashDetails = new ArrayList<>();
    dataArrTrashSelect = new ArrayList<>();
    adapterTrash = new MyDessertTrashAdapter(this, R.layout.custom_list_trash, arDessertTrash);

    // From API 23 the loading steps run only when all four permissions are already granted;
    // otherwise they are requested and onRequestPermissionsResult runs the same steps on success.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
          == PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG)
          == PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
          == PackageManager.PERMISSION_GRANTED) {
        GetLoadDeviceInfo();
        SetCreateDefault();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Unless "autodelete" is set to "week" or "month", the default here is the device language
        // code, which matches neither branch, so nothing is auto-deleted.
        String sAutoDelete =
            prefs.getString("autodelete", Locale.getDefault().getLanguage());
        if ("week".equals(sAutoDelete)) {
          SetAutoDelete("week");
        } else if ("month".equals(sAutoDelete)) {
          SetAutoDelete("month");
        }

        // The argument only has to be non-null for doInBackground to run the import check; its
        // value 100 is not read.
        myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute(100);
      } else {
        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
          Toast.makeText(this, "Need permission!", Toast.LENGTH_SHORT).show();
        }
        // Requested in this order, which is the order onRequestPermissionsResult checks the grant
        // results by index.
        requestPermissions(new String[] {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS
        }, MY_PERMISSION_REQUEST_STORAGE);
      }
    } else {
      // Below API 23 permissions are granted at install time, so the same start sequence runs
      // directly.
      GetLoadDeviceInfo();
      SetCreateDefault();

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      String sAutoDelete =
          prefs.getString("autodelete", Locale.getDefault().getLanguage());
      if ("week".equals(sAutoDelete)) {
        SetAutoDelete("week");
      } else if ("month".equals(sAutoDelete)) {
        SetAutoDelete("month");
      }

      myAsyncTask = new MyAsyncTask();
      myAsyncTask.execute(100);
    }

    // The boolean "pin" in the default prefs turns the PIN prompt on; the PIN itself is read from
    // the "config" prefs in SetLoginAction.
    boolean bGetPinSet =
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("pin", false);
    if (bGetPinSet) {
      SetLoginAction();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    AppEventsLogger.deactivateApp(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case MY_PERMISSION_REQUEST_STORAGE: {
        // Indexes follow the order of the permissions requested in onCreate. A denial of any one,
        // or an interrupted request that returns no results, closes the activity.
        if (grantResults.length == 4
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED
            && grantResults[2] == PackageManager.PERMISSION_GRANTED
            && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
          // Same start sequence as the granted path in onCreate, except that the auto-delete step
          // is not run here.
          GetLoadDeviceInfo();
          SetCreateDefault();

          myAsyncTask = new MyAsyncTask();
          myAsyncTask.execute(100);
        } else {
          Toast.makeText(MainActivity.this, getString(R.string.app_permissions_msg),
              Toast.LENGTH_SHORT).show();
          finish();
        }
        return;
      }
    }
  }

  @Override public void onResume() {
    super.onResume();
    AppEventsLogger.activateApp(this);

    // The "refresh" pref is a one-shot signal from other screens: "1" reloads the records view, and
    // "1" or "2" rebuilds the folder view's counts; the trash view leaves it. It is reset to "0"
    // after it is handled.
    SharedPreferences pref = getSharedPreferences("prefDB", MODE_PRIVATE);
    String strGetPrefDBSetting = pref.getString("refresh", "0");
    if ("1".equals(strGetPrefDBSetting) && nMenu == 0) {
      myAsyncTask = new MyAsyncTask();
      myAsyncTask.execute(100);

      SharedPreferences.Editor editor = pref.edit();
      editor.putString("refresh", "0");
      editor.apply();
    } else if (("1".equals(strGetPrefDBSetting) || "2".equals(strGetPrefDBSetting)) && nMenu == 1) {
      // Rebuilds the folder rows with fresh counts, using the same seven steps as the folder
      // branch of onNavigationItemSelected.
      list.setAdapter(adapterFolder);
      arDessertFolder.clear();
      GetLoadDataList("folder");

      MyDessertFolder myDessertBusiness =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_business),
              getString(R.string.content_folder_business), String.valueOf(nBusiness));
      // Adding at index size() appends, so the rows keep the order that mItemClickListener
      // expects.
      arDessertFolder.add(arDessertFolder.size(), myDessertBusiness);

      MyDessertFolder myDessertCustomer =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_customer),
              getString(R.string.content_folder_customer), String.valueOf(nCustomer));
      arDessertFolder.add(arDessertFolder.size(), myDessertCustomer);

      MyDessertFolder myDessertEducation =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_education),
              getString(R.string.content_folder_education), String.valueOf(nEducation));
      arDessertFolder.add(arDessertFolder.size(), myDessertEducation);

      MyDessertFolder myDessertFamily =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_family),
              getString(R.string.content_folder_family), String.valueOf(nFamily));
      arDessertFolder.add(arDessertFolder.size(), myDessertFamily);

      MyDessertFolder myDessertFavorites =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_favorites),
              getString(R.string.content_folder_favorites), String.valueOf(nFavorites));
      arDessertFolder.add(arDessertFolder.size(), myDessertFavorites);

      MyDessertFolder myDessertFriend =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_friend),
              getString(R.string.content_folder_friend), String.valueOf(nFriend));
      arDessertFolder.add(arDessertFolder.size(), myDessertFriend);

      MyDessertFolder myDessertUnregistered =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_unregistered),
              getString(R.string.content_folder_unregistered), String.valueOf(nUnregistered));
      arDessertFolder.add(arDessertFolder.size(), myDessertUnregistered);

      // The folder flag is consumed only when the folder view is active; in the trash view the
      // flag is left for a later resume.
      adapterFolder.notifyDataSetChanged();

      SharedPreferences.Editor editor = pref.edit();
      editor.putString("refresh", "0");
      editor.apply();
    }
  }

  @Override
  public void onBackPressed() {
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu is kept so the navigation handler can clear it and inflate the view-specific menu
    // resource into it.
    m_Menu = menu;
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean bReturn;
    if (item.getItemId() == R.id.action_search) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("노출")
          .setLabel("검색")
          .build());
      // Search dialog: a non-empty query opens InfoActivity with the text and menu 2, and an empty
      // one only shows a toast, leaving the dialog closed.
      AlertDialog.Builder builderMemo = new AlertDialog.Builder(MainActivity.this);
      builderMemo.setTitle(getString(R.string.action_toolbar_search));
      builderMemo.setMessage(getString(R.string.action_toolbar_search_sub));

      final EditText input = new EditText(this);
      builderMemo.setView(input);
      builderMemo.setPositiveButton(getResources().getString(R.string.action_toolbar_search),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              String value = input.getText().toString();
              if ("".equals(value)) {
                Toast.makeText(getBaseContext(), getString(R.string.action_toolbar_search_empty),
                    Toast.LENGTH_SHORT).show();
              } else {
                Intent intentInfo = new Intent(getApplicationContext(), InfoActivity.class);
                intentInfo.putExtra("search", value);
                intentInfo.putExtra("menu", 2);
                startActivity(intentInfo);
              }
            }
          });
      builderMemo.setNegativeButton(getResources().getString(R.string.app_message_cancel),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.dismiss();
            }
          });
      AlertDialog dialogMemo = builderMemo.create();
      dialogMemo.setCanceledOnTouchOutside(true);
      // Asks for the soft keyboard to show with the dialog so the query can be typed at once.
      dialogMemo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      dialogMemo.show();
      bReturn = true;
    } else if (item.getItemId() == R.id.action_restore) {
      // In the folder view, restore means resetting the category of every row in the table, Trash
      // rows included, to "Unregistered".
      if (nMenu == 1) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
            .setAction("복원")
            .setLabel("메뉴")
            .build());
        AlertDialog.Builder builderDelete = new AlertDialog.Builder(MainActivity.this);
        builderDelete.setTitle(getString(R.string.navigation_menu_folder))
            .setMessage(getString(R.string.content_folder_unregister_all))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.app_message_yes),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    mDbHelper = new DbHelper(getBaseContext());
                    mDb = mDbHelper.getWritableDatabase();
                    // The rows are walked one by one and each is updated by its _id; moveToNext
                    // before each read advances from the position before the first row.
                    mCursor = mDb.rawQuery(
                        "select _id, _date, _number, _name, _time, _size, _type, _memo, _category, _format "
                            + "text from savecall ORDER BY _date DESC", null);
                    if (mCursor.getCount() > 0) {
                      for (int i = 0; i < mCursor.getCount(); i++) {
                        mCursor.moveToNext();
                        mDb.execSQL("update savecall set _category = 'Unregistered' where _id = "
                            + String.valueOf(mCursor.getInt(0)) + ";");
                      }
                    }
                    mDbHelper.close();
                    mDb.close();
                    mCursor.close();

                    // The folder list is rebuilt afterwards, so all counts now fall under
                    // Unregistered.
                    list.setAdapter(adapterFolder);
                    arDessertFolder.clear();
                    GetLoadDataList("folder");

                    MyDessertFolder myDessertBusiness =
                        new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_business),
                            getString(R.string.content_folder_business),
                            String.valueOf(nBusiness));
                    arDessertFolder.add(arDessertFolder.size(), myDessertBusiness);

                    MyDessertFolder myDessertCustomer =
                        new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_customer),
                            getString(R.string.content_folder_customer),
                            String.valueOf(nCustomer));
                    arDessertFolder.add(arDessertFolder.size(), myDessertCustomer);

                    MyDessertFolder myDessertEducation =
                        new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_education),
                            getString(R.string.content_folder_education),
                            String.valueOf(nEducation));
                    arDessertFolder.add(arDessertFolder.size(), myDessertEducation);

                    MyDessertFolder myDessertFamily =
                        new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_family),
                            getString(R.string.content_folder_family),
                            String.valueOf(nFamily));
                    arDessertFolder.add(arDessertFolder.size(), myDessertFamily);

                    MyDessertFolder myDessertFavorites =
                        new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_favorites),
                            getString(R.string.content_folder_favorites),
                            String.valueOf(nFavorites));
                    arDessertFolder.add(arDessertFolder.size(), myDessertFavorites);

                    MyDessertFolder myDessertFriend =
                        new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_friend),
                            getString(R.string.content_folder_friend),
                            String.valueOf(nFriend));
                    arDessertFolder.add(arDessertFolder.size(), myDessertFriend);

                    MyDessertFolder myDessertUnregistered =
                        new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_unregistered),
                            getString(R.string.content_folder_unregistered),
                            String.valueOf(nUnregistered));
                    arDessertFolder.add(arDessertFolder.size(), myDessertUnregistered);

                    adapterFolder.notifyDataSetChanged();

                    Toast.makeText(getApplicationContext(), R.string.content_folder_unregister_complete,
                        Toast.LENGTH_SHORT).show();
                  }
                })
            .setNegativeButton(getString(R.string.app_message_no),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                  }
                });

        AlertDialog dialogDelete = builderDelete.create();
        dialogDelete.setCanceledOnTouchOutside(true);
        dialogDelete.show();
      } else if (nMenu == 2) {
        // The selection size is captured before the dialog opens; the positions it lists index the
        // trash parallel lists as they were when selected.
        final int nListIndex = dataArrTrashSelect.size();
        if (nListIndex == 0) {
          Toast.makeText(getApplicationContext(), R.string.app_select_empty, Toast.LENGTH_SHORT)
              .show();
        } else {
          AlertDialog.Builder builderDelete = new AlertDialog.Builder(MainActivity.this);
          builderDelete.setTitle(getString(R.string.content_trash_restore_title))
              .setMessage(getString(R.string.content_trash_restore_sub))
              .setCancelable(false)
              .setPositiveButton(getString(R.string.content_trash_restore_title),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      // Each selected position string is parsed back to an int and used to find
                      // that entry's _date, the key of the row moved back to Unregistered.
                      for (int n = 0; n < nListIndex; n++) {
                        String strSelectIndex = dataArrTrashSelect.get(n);
                        int nIndex = Integer.parseInt(strSelectIndex);
                        mDbHelper = new DbHelper(getBaseContext());
                        mDb = mDbHelper.getWritableDatabase();
                        mDb.execSQL("update savecall set _category = 'Unregistered' where _date = ?;",
                            new Object[] {dataArrTrashDate.get(nIndex)});
                        mDbHelper.close();
                        mDb.close();
                      }

                      // Setting "refresh" to "1" here is not consumed in the trash view, so it
                      // stays until a resume in the record or folder view reloads those lists.
                      SharedPreferences pref = getSharedPreferences("prefDB", MODE_PRIVATE);
                      SharedPreferences.Editor editor = pref.edit();
                      editor.putString("refresh", "1");
                      editor.apply();

                      // The trash lists are rebuilt from the table rather than having each index
                      // removed, since removing several positions one by one would shift the
                      // indexes still to be handled.
                      nCheckCounter = 0;
                      arDessertTrash.clear();
                      dataArrTrashDate.clear();
                      dataArrTrashName.clear();
                      dataArrTrashFileName.clear();
                      dataArrTrashDetails.clear();
                      dataArrTrashSelect.clear();
                      GetLoadDataList("trash");
                      adapterTrash.notifyDataSetChanged();

                      // An empty trash after the rebuild switches back to the placeholder.
                      if (dataArrTrashDate.size() == 0) {
                        imgView.setVisibility(View.VISIBLE);
                        txtText1.setVisibility(View.VISIBLE);
                        txtText2.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                        fab.setVisibility(View.GONE);
                        fabTrash.setVisibility(View.GONE);
                      }

                      toolbar.setTitle(getString(R.string.navigation_menu_trash));
                      Toast.makeText(getApplicationContext(), R.string.content_trash_restore_complete,
                          Toast.LENGTH_SHORT).show();
                    }
                  })
              .setNegativeButton(getString(R.string.app_message_cancel),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      dialog.cancel();
                    }
                  });

          AlertDialog dialogDelete = builderDelete.create();
          dialogDelete.setCanceledOnTouchOutside(true);
          dialogDelete.show();
        }
      }
      bReturn = true;
    } else if (item.getItemId() == R.id.action_delete) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("삭제")
          .setLabel("메뉴")
          .build());

      // Works from the trash selection list; with no row selected it only shows a toast.
      final int nListIndex = dataArrTrashSelect.size();
      if (nListIndex == 0) {
        Toast.makeText(getApplicationContext(), R.string.app_select_empty, Toast.LENGTH_SHORT)
            .show();
      } else {
        AlertDialog.Builder builderDelete = new AlertDialog.Builder(MainActivity.this);
        builderDelete.setTitle(getString(R.string.content_trash_empty_title))
            .setMessage(getString(R.string.content_trash_empty_sub))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.content_trash_empty_title),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    for (int n = 0; n < nListIndex; n++) {
                      String strSelectIndex = dataArrTrashSelect.get(n);
                      int nIndex = Integer.parseInt(strSelectIndex);
                      // The file name is taken from dataArrTrashFileName at the same index, which
                      // GetLoadDataList built as date_type_number_name plus format.
                      File outfile = new File(
                          Environment.getExternalStorageDirectory() + "/SaveCall/Record/" + dataArrTrashFileName.get(
                              nIndex));
                      if (outfile.delete()) {
                        Log.d("debug", "SetDelete");
                      }
                      mDbHelper = new DbHelper(MainActivity.this);
                      mDb = mDbHelper.getWritableDatabase();
                      // After the file, the row is removed by its _date, the same key the restore
                      // paths use.
                      mDb.execSQL(
                          "delete from savecall where _date = ?;",
                          new Object[] {dataArrTrashDate.get(nIndex)});
                      mDbHelper.close();
                      mDb.close();
                    }

                    // The record and folder views read the table, so the flag asks them to reload
                    // once they are active again.
                    SharedPreferences pref =
                        getSharedPreferences("prefDB", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("refresh", "1");
                    editor.apply();

                    // The trash lists are rebuilt from the table for the same reason as in
                    // restore: removing several indexes would shift those still pending.
                    nCheckCounter = 0;
                    arDessertTrash.clear();
                    dataArrTrashDate.clear();
                    dataArrTrashName.clear();
                    dataArrTrashFileName.clear();
                    dataArrTrashDetails.clear();
                    dataArrTrashSelect.clear();
                    GetLoadDataList("trash");
                    adapterTrash.notifyDataSetChanged();

                    if (dataArrTrashDate.size() == 0) {
                      imgView.setVisibility(View.VISIBLE);
                      txtText1.setVisibility(View.VISIBLE);
                      txtText2.setVisibility(View.VISIBLE);
                      list.setVisibility(View.GONE);
                      fab.setVisibility(View.GONE);
                      fabTrash.setVisibility(View.GONE);
                    }

                    toolbar.setTitle(getString(R.string.navigation_menu_trash));
                    Toast.makeText(getApplicationContext(), R.string.content_trash_empty_complete,
                        Toast.LENGTH_SHORT).show();
                  }
                })
            .setNegativeButton(getString(R.string.app_message_cancel),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                  }
                });

        AlertDialog dialogDelete = builderDelete.create();
        dialogDelete.setCanceledOnTouchOutside(true);
        dialogDelete.show();
      }
      bReturn = true;
    } else if (item.getItemId() == R.id.action_refresh) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("새로고침")
          .setLabel("메뉴")
          .build());
      // Full reload: after confirmation both tables are emptied and "initialization" is reset to
      // "0", so the next MyAsyncTask imports whatever files remain in the SaveCall folders again.
      AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
      alert_confirm.setMessage(getString(R.string.settings_databaseload_msg))
          .setCancelable(false)
          .setPositiveButton(getString(R.string.app_message_yes),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  mDbHelper = new DbHelper(MainActivity.this);
                  mDb = mDbHelper.getWritableDatabase();
                  mDb.execSQL("delete from savecall");
                  mDbHelper.close();
                  mDb.close();

                  mDbHelperFilter = new DbHelperFilter(MainActivity.this);
                  mDbFilter = mDbHelperFilter.getWritableDatabase();
                  mDbFilter.execSQL("delete from filter");
                  mDbHelperFilter.close();
                  mDbFilter.close();

                  SharedPreferences pref = getSharedPreferences("prefDB", MODE_PRIVATE);
                  SharedPreferences.Editor editor = pref.edit();
                  editor.putString("initialization", "0");
                  editor.apply();

                  // The activity finishes and a new instance starts with CLEAR_TOP, whose onCreate
                  // then runs the import from the beginning.
                  finish();
                  Intent intent = new Intent(getBaseContext(), MainActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                }
              })
          .setNegativeButton(getString(R.string.app_message_no),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  Log.d("debug", "onOptionsItemSelected");
                }
              });
      AlertDialog alert = alert_confirm.create();
      alert.setCanceledOnTouchOutside(true);
      alert.show();
      bReturn = true;
    } else if (item.getItemId() == R.id.action_settings) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("설정")
          .setLabel("메뉴")
          .build());
      Intent intentSettings = new Intent(this, SettingsActivity.class);
      startActivity(intentSettings);
      bReturn = true;
    } else if (item.getItemId() == R.id.action_help) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("도움말")
          .setLabel("메뉴")
          .build());
      Intent intentHelp = new Intent(this, HelpActivity.class);
      startActivity(intentHelp);
      bReturn = true;
    } else {
      bReturn = super.onOptionsItemSelected(item);
    }
    return bReturn;
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.nav_record) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("녹음")
          .setLabel("메뉴")
          .build());
      nMenu = 0;
      toolbar.setTitle(getString(R.string.navigation_menu_record));
      // Clearing and re-inflating m_Menu swaps the toolbar actions; it requires
      // onCreateOptionsMenu to have run, since m_Menu starts as null.
      m_Menu.clear();
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.main, m_Menu);

      // The placeholder is shown first; the record reload in MyAsyncTask hides it once rows exist.
      imgView.setVisibility(View.VISIBLE);
      txtText1.setVisibility(View.VISIBLE);
      txtText2.setVisibility(View.VISIBLE);
      txtText1.setText(getString(R.string.content_unknown_record));
      txtText2.setText(getString(R.string.content_unknown_summary));

      fab.setVisibility(View.VISIBLE);
      fabTrash.setVisibility(View.GONE);

      list.setAdapter(adapter);
      // The record list is rebuilt asynchronously, with onPostExecute clearing arDessert and its
      // parallel lists before refilling them.
      myAsyncTask = new MyAsyncTask();
      myAsyncTask.execute(100);
    } else if (item.getItemId() == R.id.nav_folder) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("폴더")
          .setLabel("메뉴")
          .build());
      nMenu = 1;
      toolbar.setTitle(getString(R.string.navigation_menu_folder));
      m_Menu.clear();
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.folder, m_Menu);

      imgView.setVisibility(View.GONE);
      txtText1.setVisibility(View.GONE);
      txtText2.setVisibility(View.GONE);
      list.setVisibility(View.VISIBLE);
      fab.setVisibility(View.GONE);
      fabTrash.setVisibility(View.GONE);

      list.setAdapter(adapterFolder);
      // GetLoadDataList("folder") only updates the counters, so the rows are cleared here and
      // re-added from the new counts below.
      arDessertFolder.clear();
      GetLoadDataList("folder");

      MyDessertFolder myDessertBusiness =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_business),
              getString(R.string.content_folder_business), String.valueOf(nBusiness));
      arDessertFolder.add(arDessertFolder.size(), myDessertBusiness);

      MyDessertFolder myDessertCustomer =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_customer),
              getString(R.string.content_folder_customer), String.valueOf(nCustomer));
      arDessertFolder.add(arDessertFolder.size(), myDessertCustomer);

      MyDessertFolder myDessertEducation =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_education),
              getString(R.string.content_folder_education), String.valueOf(nEducation));
      arDessertFolder.add(arDessertFolder.size(), myDessertEducation);

      MyDessertFolder myDessertFamily =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_family),
              getString(R.string.content_folder_family), String.valueOf(nFamily));
      arDessertFolder.add(arDessertFolder.size(), myDessertFamily);

      MyDessertFolder myDessertFavorites =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_favorites),
              getString(R.string.content_folder_favorites), String.valueOf(nFavorites));
      arDessertFolder.add(arDessertFolder.size(), myDessertFavorites);

      MyDessertFolder myDessertFriend =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_friend),
              getString(R.string.content_folder_friend), String.valueOf(nFriend));
      arDessertFolder.add(arDessertFolder.size(), myDessertFriend);

      MyDessertFolder myDessertUnregistered =
          new MyDessertFolder(getResources().getDrawable(R.drawable.ic_folder_unregistered),
              getString(R.string.content_folder_unregistered), String.valueOf(nUnregistered));
      arDessertFolder.add(arDessertFolder.size(), myDessertUnregistered);

      adapterFolder.notifyDataSetChanged();
    } else if (item.getItemId() == R.id.nav_trash) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("휴지통")
          .setLabel("메뉴")
          .build());
      nMenu = 2;
      // The selection is reset on entering the trash view, and the lists are cleared because
      // GetLoadDataList appends to them.
      nCheckCounter = 0;
      toolbar.setTitle(getString(R.string.navigation_menu_trash));
      m_Menu.clear();
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.trash, m_Menu);

      txtText1.setText(getString(R.string.content_unknown_trash));
      txtText2.setText(getString(R.string.content_unknown_summary));
      fab.setVisibility(View.GONE);

      list.setAdapter(adapterTrash);
      arDessertTrash.clear();
      dataArrTrashDate.clear();
      dataArrTrashName.clear();
      dataArrTrashFileName.clear();
      dataArrTrashDetails.clear();
      dataArrTrashSelect.clear();
      GetLoadDataList("trash");
      adapterTrash.notifyDataSetChanged();

      // nCount now holds the number of trash rows from the pass just run, which decides between
      // placeholder and list.
      if (nCount == 0) {
        imgView.setVisibility(View.VISIBLE);
        txtText1.setVisibility(View.VISIBLE);
        txtText2.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        fabTrash.setVisibility(View.GONE);
      } else {
        imgView.setVisibility(View.GONE);
        txtText1.setVisibility(View.GONE);
        txtText2.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        fabTrash.setVisibility(View.VISIBLE);
      }
    } else if (item.getItemId() == R.id.nav_filter) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("필터")
          .setLabel("메뉴")
          .build());
      // Filter, analytics, settings and help open other activities and leave nMenu and the current
      // list unchanged.
      Intent intentFilter = new Intent(this, FilterActivity.class);
      startActivity(intentFilter);
    } else if (item.getItemId() == R.id.nav_analytics) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("분석")
          .setLabel("메뉴")
          .build());
      Intent intentAnalytics = new Intent(this, AnalyticsActivity.class);
      startActivity(intentAnalytics);
    } else if (item.getItemId() == R.id.nav_settings) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("설정")
          .setLabel("메뉴")
          .build());
      Intent intentSettings = new Intent(this, SettingsActivity.class);
      startActivity(intentSettings);
    } else if (item.getItemId() == R.id.nav_help) {
      tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
          .setAction("도움말")
          .setLabel("메뉴")
          .build());
      Intent intentHelp = new Intent(this, HelpActivity.class);
      startActivity(intentHelp);
    }

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }

  /**
   * Deletes rows and files recorded before a cutoff: today minus 7 days for "week" or minus one
   * month for "month"; any other value keeps the cutoff at today.
   */
  public void SetAutoDelete(String strDay) {
    tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
        .setAction("정리")
        .setLabel("보관기간")
        .build());

    int nDeleteCount = 0;
    Calendar calendar = Calendar.getInstance();
    if ("week".equals(strDay)) {
      calendar.add(Calendar.DAY_OF_MONTH, -7);
    } else if ("month".equals(strDay)) {
      calendar.add(Calendar.MONTH, -1);
    }
    Date today = calendar.getTime();

    // Dates are compared as yyyyMMdd integers, which sort in the same order as the dates
    // themselves because year, month and day have fixed widths from most to least significant.
    SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    String strToday = date.format(today);
    int nAutoDelete = Integer.parseInt(strToday);

    mDbHelper = new DbHelper(this);
    mDb = mDbHelper.getWritableDatabase();
    mCursor = mDb.rawQuery("select _id, _date, _number, _name, _time, _size, _type, _memo, _category, _format "
        + "text from savecall ORDER BY _date DESC", null);
    if (mCursor.getCount() > 0) {
      for (int i = 0; i < mCursor.getCount(); i++) {
        mCursor.moveToNext();

        String strDBDate = mCursor.getString(1);
        String strDBNumber = mCursor.getString(2);
        String strDBName = mCursor.getString(3);
        String strDBType = mCursor.getString(6);
        String strDBFormat = mCursor.getString(9);

        // Only the first eight characters of _date, its day part, are compared, so a record from
        // the cutoff day itself is kept; _date must hold at least eight digits here.
        int nDBDate = Integer.parseInt(strDBDate.substring(0, 8));
        if (nDBDate < nAutoDelete) {
          // The row is removed first and then its file, whose name is rebuilt as
          // date_type_number_name followed by the stored format, which already includes its
          // leading dot.
          mDb.execSQL("delete from savecall where _date = ?;", new Object[] {strDBDate});
          File outfile = new File(Environment.getExternalStorageDirectory()
              + "/SaveCall/Record/"
              + strDBDate
              + "_"
              + strDBType
              + "_"
              + strDBNumber
              + "_"
              + strDBName
              + strDBFormat);
          if (outfile.delete()) {
            Log.d("debug", "SetAutoDelete delete file");
          }
          nDeleteCount += 1;
        }
      }
    }
    mDbHelper.close();
    mDb.close();
    mCursor.close();

    // The toast appears only when at least one record was removed.
    if (nDeleteCount != 0) {
      Toast.makeText(this, getString(R.string.settings_autodelete_msg), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Maps the "language" pref to a locale: "ko" to Korea, "en" to US, anything else to the device
   * default; it updates this activity's resources, so only strings resolved afterwards change.
   */
  public void SetLanguage() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    String sLanguage = prefs.getString("language", Locale.getDefault().getLanguage());
    Resources resources = this.getResources();
    Locale locale;
    Configuration config;
    if ("ko".equals(sLanguage)) {
      locale = Locale.KOREA;
      config = new Configuration();
      config.locale = locale;
      resources.updateConfiguration(config, resources.getDisplayMetrics());
    } else if ("en".equals(sLanguage)) {
      locale = Locale.US;
      config = new Configuration();
      config.locale = locale;
      resources.updateConfiguration(config, resources.getDisplayMetrics());
    } else {
      locale = Locale.getDefault();
      config = new Configuration();
      config.locale = locale;
      resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
  }

  /**
   * PIN gate: a matching entry closes the dialog, a wrong one opens a fresh dialog with a failure
   * toast, and cancel or the back key finishes the activity.
   */
  public void SetLoginAction() {
    tracker.send(new HitBuilders.EventBuilder().setCategory("클라이언트")
        .setAction("노출")
        .setLabel("암호입력")
        .build());

    bLoginCheck = false;
    AlertDialog.Builder alertSetPin = new AlertDialog.Builder(MainActivity.this);
    alertSetPin.setTitle(getString(R.string.content_main_password_title));
    alertSetPin.setMessage(getString(R.string.content_main_password_sub));

    final EditText input = new EditText(MainActivity.this);
    input.setInputType(
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    alertSetPin.setView(input);
    alertSetPin.setPositiveButton(getResources().getString(R.string.app_message_ok),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            String value = input.getText().toString();
            // The stored PIN lives in the "config" prefs, separate from the default prefs that
            // hold the "pin" on/off flag.
            String strPIN =
                getSharedPreferences("config", MODE_PRIVATE).getString("pin", "");
            if (value.equals(strPIN)) {
              bLoginCheck = true;
              dialog.dismiss();
            } else {
              SetLoginAction();
              Toast.makeText(getApplicationContext(), getString(R.string.content_main_password_fail),
                  Toast.LENGTH_SHORT).show();
            }
          }
        });
    alertSetPin.setNegativeButton(getResources().getString(R.string.app_message_cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            finish();
          }
        });
    alertSetPin.setOnKeyListener(new DialogInterface.OnKeyListener() {
      // Returns false so the key event still reaches the dialog's own handling after finish() has
      // been called.
      @Override public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
        }
        return false;
      }
    });
    AlertDialog dialog = alertSetPin.create();
    // Touching outside does not close the prompt, so the only ways out are the two buttons or
    // back.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  /**
   * Fills the drawer header with the device model and the line's phone number.
   */
  public void GetLoadDeviceInfo() {
    String strNumber, strPhoneNumber;

    TextView txtDeviceLayout = NavigationViewHeader.findViewById(R.id.txtDevice);
    txtDeviceLayout.setText(Build.MODEL);

    try {
      TelephonyManager telManager =
          (TelephonyManager) getApplicationContext().getSystemService(
              Context.TELEPHONY_SERVICE);
      // A null number or a missing permission throws inside this block, and the catch then shows
      // the unknown label instead.
      strNumber = telManager.getLine1Number();
      // Replaces the "+82" country prefix with "0" to give the domestic form before formatting.
      strNumber = strNumber.replace("+82", "0");
      strPhoneNumber = PhoneNumberUtils.formatNumber(strNumber);
    } catch (Exception e) {
      strPhoneNumber = getString(R.string.app_unknown);
    }
    strPhoneNumber = "Mobile : " + strPhoneNumber;
    TextView txtNumbers = NavigationViewHeader.findViewById(R.id.txtNumber);
    txtNumbers.setText(strPhoneNumber);
  }

  /**
   * Runs only when external storage is mounted; mkdir returns false when a folder already exists,
   * which is not treated as an error.
   */
  public void SetCreateDefault() {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File filePath = new File(Environment.getExternalStorageDirectory() + "/SaveCall");
      if (filePath.mkdir()) {
        Log.d("debug", "Create folder SaveCall");
      }

      File fileRecordPath = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Record");
      if (fileRecordPath.mkdir()) {
        Log.d("debug", "Create folder Record");
      }

      // An empty ".nomedia" file is created once so that media scanners skip the SaveCall folder
      // and its recordings.
      File nomediaFile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/.nomedia");
      if (!nomediaFile.exists()) {
        try {
          FileOutputStream fos = new FileOutputStream(nomediaFile);
          String msg = "";
          fos.write(msg.getBytes());
          fos.close();
        } catch (Exception e) {
          Log.d("debug", "Create file .nomedia");
        }
      }
    }
  }

  /**
   * Imports every file in SaveCall/<strFolder> as one savecall row, with duration, size, fields
   * parsed from the name and an optional memo; callers check the folder is a directory, since
   * listFiles returns null otherwise.
   */
  public void SetLoadDataList(String strFolder) {
    // Declared outside the loop; for the "Important" folder it becomes "Favorites" on the first
    // file and stays so for every later file of that folder.
    String strCategory = "Unregistered";
    File files =
        new File(Environment.getExternalStorageDirectory() + "/SaveCall/" + strFolder);
    for (File file : files.listFiles()) {
      String strFile = file.getName();
      String strDate = "";
      String strState = "";
      String strNumber = "";
      String strName = "";
      String strFormat = "";
      String strPlayTime = "0";

      // The ".nomedia" marker is skipped so it is not imported as a recording.
      if (!strFile.equals(".nomedia")) {
        try {
          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          retriever.setDataSource(Environment.getExternalStorageDirectory()
              + "/SaveCall/"
              + strFolder
              + "/"
              + strFile);
          // Stays "0" when the retriever fails or has no duration; SetConvertPlayTime later parses
          // this value as milliseconds.
          String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
          if (strDuration != null) {
            strPlayTime = strDuration;
          }
          retriever.release();
        } catch (Exception e) {
        }

        // A file that vanished meanwhile is recorded with size 0.
        Long lTargetSize = null;
        File oFile = new File(Environment.getExternalStorageDirectory()
            + "/SaveCall/"
            + strFolder
            + "/"
            + strFile);
        if (oFile.exists()) {
          lTargetSize = oFile.length();
        }
        if (lTargetSize == null) {
          lTargetSize = 0L;
        }
        String strFileSize = Long.toString(lTargetSize);

        // File names look like <date>_<type>_<number>_<name>.<format>
        StringTokenizer stringTokenizer = new StringTokenizer(strFile, "_");
        int nToken = 0;
        while (stringTokenizer.hasMoreElements()) {
          // Tokens past the fourth fall through the switch and are ignored. For example,
          // "X_r_123_abc.amr" gives date "X", type "r", number "123", name "abc" and format
          // ".amr".
          String str = stringTokenizer.nextElement().toString();
          switch (nToken) {
            case 0:
              strDate = strDate + str;
              break;
            case 1:
              strState = strState + str;
              break;
            case 2:
              strNumber = strNumber + str;
              break;
            case 3:
              strName = strName + str;
              // The last dot splits the name from the format, so "a.b.mp3" yields name "a.b"
              // and format ".mp3".
              String[] arr = strName.split("\\.(?=[^.]*$)");
              strName = arr[0];
              strFormat = "." + arr[1];
              break;
          }
          nToken++;
        }

        // Files from "Important" are filed under Favorites and moved into Record, so every
        // imported file ends up in the Record folder the rest of the code reads from.
        if ("Important".equals(strFolder)) {
          strCategory = "Favorites";
          String strRecordPath = Environment.getExternalStorageDirectory() + "/SaveCall/Record/" + strFile;
          String strImportantPath =
              Environment.getExternalStorageDirectory() + "/SaveCall/Important/" + strFile;

          try (FileInputStream inputStream = new FileInputStream(strImportantPath);
               FileOutputStream outputStream = new FileOutputStream(strRecordPath)) {

            // The copy uses a 1024-byte buffer and writes only the bytes each read returned, so
            // the last, partial chunk is not padded.
            byte[] buffer = new byte[1024];
            int bytesRead;

            BufferedInputStream bin = new BufferedInputStream(inputStream);
            BufferedOutputStream bout = new BufferedOutputStream(outputStream);

            while ((bytesRead = bin.read(buffer, 0, 1024)) != -1) {
              bout.write(buffer, 0, bytesRead);
            }

            bout.close();
            bin.close();
            outputStream.close();
            inputStream.close();

            // The source is deleted only once it has been copied.
            File outfile = new File(strImportantPath);
            if (outfile.delete()) {
              Log.d("debug", "delete");
            }
          } catch (Exception e) {
            Log.d("debug", "copy");
          }
        }

        // The memo's file name is the recording's full name with ".memo" appended, built from the
        // parsed parts.
        File memoFile =
            new File(Environment.getExternalStorageDirectory()
                + "/SaveCall/Memo/"
                + strDate
                + "_"
                + strState
                + "_"
                + strNumber
                + "_"
                + strName
                + strFormat
                + ".memo");

        String strMemo = "";
        String strTemp;
        FileInputStream fls;
        try {
          fls = new FileInputStream(memoFile);

          BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fls));
          while ((strTemp = bufferReader.readLine()) != null) {
            strMemo += strTemp;
          }
          bufferReader.close();
        } catch (Exception e) {
          // A missing or unreadable memo is stored as the default empty-memo text.
          strMemo = getString(R.string.content_info_memo_empty);
        }

        // The memo file is deleted after the attempt whether it was read or not, since its text
        // now lives in the table.
        if (memoFile.delete()) {
          Log.d("debug", "delete");
        }

        // One helper per file, so each inserted row is committed before the next file is read.
        mDbHelper = new DbHelper(MainActivity.this);
        mDb = mDbHelper.getWritableDatabase();
        mDb.execSQL("insert into savecall(_date, _number, _name, _time, _size, _type, _memo, _category, _format) values("
            + "?, ?, ?, ?, ?, ?, ?, ?, ?);", new Object[] {
            strDate, strNumber, strName, strPlayTime, strFileSize, strState, strMemo, strCategory,
            strFormat
        });
        mDbHelper.close();
        mDb.close();
      }
    }
  }

  /**
   * Imports each SaveCall/Filter file, named name_number, as a filter row; the number is stored
   * formatted and the file is deleted before its row is inserted.
   */
  public void SetLoadFilterList() {
    File files = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Filter");
    for (File file : files.listFiles()) {
      String strFile = file.getName();
      String strName = "";
      String strNumber = "";

      if (!strFile.equals(".nomedia")) {
        StringTokenizer stringTokenizer = new StringTokenizer(strFile, "_");
        int nToken = 0;
        while (stringTokenizer.hasMoreElements()) {
          String str = stringTokenizer.nextElement().toString();
          switch (nToken) {
            case 0:
              strName = strName + str;
              break;
            case 1:
              strNumber = strNumber + str;
              break;
          }
          nToken++;
        }

        // The path is rebuilt from the first two tokens, so it equals the original name only when
        // the name holds exactly one "_".
        File outfile = new File(Environment.getExternalStorageDirectory()
            + "/SaveCall/Filter/"
            + strName
            + "_"
            + strNumber);
        if (outfile.delete()) {
          Log.d("debug", "delete");
        }

        mDbHelperFilter = new DbHelperFilter(MainActivity.this);
        mDbFilter = mDbHelperFilter.getWritableDatabase();
        mDbFilter.execSQL("insert into filter(_number, _name) values(?, ?);",
            new Object[] {PhoneNumberUtils.formatNumber(strNumber), strName});
        mDbHelperFilter.close();
        mDbFilter.close();
      }
    }
  }

  /**
   * One pass over savecall: "record" adds one row per distinct name outside Trash, "folder" counts
   * rows per category, and "trash" fills the five trash lists; it resets the counters but appends
   * to the lists, so callers clear them first.
   */
  public void GetLoadDataList(String strNavigation) {
    String strConvertDate;
    String strCallType;
    nCount = 0;

    nBusiness = 0;
    nCustomer = 0;
    nEducation = 0;
    nFamily = 0;
    nFavorites = 0;
    nFriend = 0;
    nUnregistered = 0;

    mDbHelper = new DbHelper(this);
    mDb = mDbHelper.getWritableDatabase();
    // _date holds yyyyMMddHHmmss, so DESC on the text gives newest first, and the first row seen
    // for each name is its most recent call.
    mCursor = mDb.rawQuery("select _id, _date, _number, _name, _time, _size, _type, _memo, _category, _format "
        + "text from savecall ORDER BY _date DESC", null);
    if (mCursor.getCount() > 0) {
      for (int i = 0; i < mCursor.getCount(); i++) {
        mCursor.moveToNext();
        String strDate = mCursor.getString(1);
        String strNumber = mCursor.getString(2);
        String strName = mCursor.getString(3);
        String strTime = mCursor.getString(4);
        String strSize = mCursor.getString(5);
        String strType = mCursor.getString(6);
        String strMemo = mCursor.getString(7);
        String strCategory = mCursor.getString(8);
        String strFormat = mCursor.getString(9);

        if ("record".equals(strNavigation)) {
          try {
            // The stored timestamp is shown as a short date in the pref's language or the
            // device's; if parsing fails the raw _date is shown.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date d = format.parse(strDate);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String sLanguage = prefs.getString("language", Locale.getDefault().getLanguage());

            SimpleDateFormat serverFormat;
            if ("ko".equals(sLanguage)) {
              serverFormat = new SimpleDateFormat("yy.MM.dd", Locale.KOREAN);
            } else if ("en".equals(sLanguage)) {
              serverFormat = new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH);
            } else {
              String strDefaultLanguage = Locale.getDefault().getLanguage();
              if (strDefaultLanguage.equals("ko")) {
                serverFormat = new SimpleDateFormat("yy.MM.dd", Locale.KOREAN);
              } else {
                serverFormat = new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH);
              }
            }

            strDate = serverFormat.format(d);
          } catch (Exception e) {
            e.printStackTrace();
          }

          // Names already listed are skipped, so several numbers saved under one name share a row,
          // which keeps the number of the newest call.
          boolean bNameCheck = false;
          for (int nNameCheck = 0; nNameCheck < dataArrName.size(); nNameCheck++) {
            if (strName.equals(dataArrName.get(nNameCheck))) {
              bNameCheck = true;
              break;
            }
          }

          if (!bNameCheck) {
            if (!"Trash".equals(strCategory)) {
              MyDessert myDessert = new MyDessert(
                  new RoundedAvatarDrawable(getContactPhoto(strNumber)), strName,
                  PhoneNumberUtils.formatNumber(strNumber), strDate);
              arDessert.add(arDessert.size(), myDessert);

              dataArrName.add(strName);
              dataArrNumber.add(strNumber);
              nCount += 1;
            }
          }
        } else if (("folder".equals(strNavigation))) {
          // Categories outside these seven, such as Trash, are not counted.
          if ("Business".equals(strCategory)) {
            nBusiness += 1;
          } else if ("Customer".equals(strCategory)) {
            nCustomer += 1;
          } else if ("Education".equals(strCategory)) {
            nEducation += 1;
          } else if ("Customer".equals(strCategory)) {
            nCustomer += 1;
          } else if ("Family".equals(strCategory)) {
            nFamily += 1;
          } else if ("Favorites".equals(strCategory)) {
            nFavorites += 1;
          } else if ("Friend".equals(strCategory)) {
            nFriend += 1;
          } else if ("Unregistered".equals(strCategory)) {
            nUnregistered += 1;
          }
        } else if (("trash".equals(strNavigation))) {
          if ("Trash".equals(strCategory)) {
            // Stays null if parsing fails, and the trash row then has no date text.
            strConvertDate = null;
            try {
              Date dateTrash =
                  new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(strDate);

              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
              String sLanguage = prefs.getString("language", Locale.getDefault().getLanguage());

              SimpleDateFormat serverTrashFormat;
              if ("ko".equals(sLanguage)) {
                serverTrashFormat = new SimpleDateFormat("yy.MM.dd a hh:mm:ss", Locale.KOREAN);
              } else if ("en".equals(sLanguage)) {
                serverTrashFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a", Locale.ENGLISH);
              } else {
                String strDefaultLanguage = Locale.getDefault().getLanguage();
                if (strDefaultLanguage.equals("ko")) {
                  serverTrashFormat = new SimpleDateFormat("yy.MM.dd a hh:mm:ss", Locale.KOREAN);
                } else {
                  serverTrashFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a", Locale.ENGLISH);
                }
              }

              strConvertDate = serverTrashFormat.format(dateTrash);
            } catch (Exception e) {
              e.printStackTrace();
            }

            MyDessertTrash myDessertTrash =
                new MyDessertTrash(strName + "(" + PhoneNumberUtils.formatNumber(strNumber) + ")",
                    strConvertDate);
            arDessertTrash.add(myDessertTrash);
            dataArrTrashName.add(strName);
            // The raw _date, not the display form, is stored here because the restore and delete
            // paths use it as the row key.
            dataArrTrashDate.add(strDate);
            dataArrTrashFileName.add(
                strDate + "_" + strType + "_" + strNumber + "_" + strName + strFormat);

            // "s" maps to the outgoing label and "r" to the incoming one; any other type leaves
            // null, which the details string then shows as "null".
            strCallType = null;
            if ("s".equals(strType)) {
              strCallType = getResources().getString(R.string.app_outgoingcalls);
            } else if ("r".equals(strType)) {
              strCallType = getResources().getString(R.string.app_incomingcall);
            }
            // Details are joined with "_" and split again into six fields in LoadTrashMenuSheet, so
            // a "_" in the memo, the last field, stays in it.
            dataArrTrashDetails.add(PhoneNumberUtils.formatNumber(strNumber)
                + "_"
                + SetConvertPlayTime(strTime)
                + "_"
                + strSize
                + "_"
                + strConvertDate
                + "_"
                + strCallType
                + "_"
                + strMemo);
            nCount += 1;
          }
        }
      }
    }
    mDbHelper.close();
    mDb.close();
    mCursor.close();
  }

  /**
   * Finds the contact for a number through PhoneLookup and returns its photo; with no contact, no
   * photo or a null cursor the ic_list_none bitmap is returned.
   */
  public Bitmap getContactPhoto(String phoneNumber) {
    Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
    ContentResolver cr = getContentResolver();
    Cursor contact = cr.query(phoneUri, new String[] {
        Contacts._ID
    }, null, null, null);
    Options options = new Options();
    Bitmap bmpProfile = BitmapFactory.decodeResource(getResources(), R.drawable.ic_list_none, options);

    if (contact != null) {
      if (contact.moveToFirst()) {
        // Only the first matching contact is used; its id builds the contact URI from which the
        // photo stream is opened.
        long userId = contact.getLong(contact.getColumnIndex(Contacts._ID));
        Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, userId);
        if (photoUri != null) {
          InputStream input = Contacts.openContactPhotoInputStream(cr, photoUri);
          if (input != null) {
            bmpProfile = BitmapFactory.decodeStream(input);
            try {
              input.close();
            } catch (Exception e) {
              e.printStackTrace();
            }
            // The cursor is closed on the early return as well as after the if, so every path that
            // opened it closes it.
            contact.close();
            return bmpProfile;
          }
        }
      }
      contact.close();
    }
    return bmpProfile;
  }

  /**
   * Totals the non-trash rows for one name: the call count, summed duration in ms and summed size
   * in bytes, then shows them in the report sheet.
   */
  public void GetLoadGroup(String strName) {
    int nGroupCount = 0;
    long lPlayTime = 0;
    long lFileSize = 0;

    mDbHelper = new DbHelper(this);
    mDb = mDbHelper.getWritableDatabase();
    mCursor = mDb.rawQuery("select _id, _date, _number, _name, _time, _size, _type, _memo, _category, _format "
        + "text from savecall ORDER BY _date DESC", null);
    if (mCursor.getCount() > 0) {
      for (int i = 0; i < mCursor.getCount(); i++) {
        mCursor.moveToNext();
        String strDBName = mCursor.getString(3);
        String strDBTime = mCursor.getString(4);
        String strDBSize = mCursor.getString(5);
        String strDBCategory = mCursor.getString(8);

        if (strName.equals(strDBName)) {
          if (!"Trash".equals(strDBCategory)) {
            nGroupCount += 1;
            // For example rows with _time 90000 and 30000 sum to 120000 ms, which
            // SetConvertPlayTime shows as "00:02:00".
            lPlayTime += Long.parseLong(strDBTime);
            lFileSize += Long.parseLong(strDBSize);
          }
        }
      }
      mDbHelper.close();
      mDb.close();
      mCursor.close();
    }
    // Sizes are byte counts, formatted for display into a short unit such as kB or MB.
    LoadCustomReportSheet(strName, String.valueOf(nGroupCount),
        SetConvertPlayTime(Long.toString(lPlayTime)),
        Formatter.formatShortFileSize(getBaseContext(), lFileSize));
  }

  /**
   * Turns a millisecond string into "HH:MM:SS", dropping any part below a second: 3725400 ms is
   * 3725 s, giving 1 hour, 2 minutes and 5 seconds, so "01:02:05". Hours are not capped, so more
   * than 99 hours uses more digits.
   */
  public String SetConvertPlayTime(String strTime) {
    long duration = Long.parseLong(strTime) / 1000;
    long hours = duration / 3600;
    long minutes = (duration - hours * 3600) / 60;
    long seconds = duration - (hours * 3600 + minutes * 60);

    String strHours = String.format("%02d", hours);
    String strMinutes = String.format("%02d", minutes);
    String strSeconds = String.format("%02d", seconds);

    String strPlayTime = strHours + ":" + strMinutes + ":" + strSeconds;
    return strPlayTime;
  }

  /**
   * onPreExecute shows a progress dialog, doInBackground runs the one-time import off the main
   * thread, and onPostExecute rebuilds the record list on the main thread.
   */
  public class MyAsyncTask extends AsyncTask<Integer, Integer, Integer> {
    ProgressDialog progressDialog;

    @Override protected void onPreExecute() {
      super.onPreExecute();

      // The dialog is indeterminate with an empty title; onPostExecute dismisses it.
      progressDialog = ProgressDialog.show(MainActivity.this, "",
          MainActivity.this.getString(R.string.app_progress_loading), true);
    }

    @Override protected Integer doInBackground(Integer... values) {
      if (values != null) {
        SharedPreferences pref =
            getSharedPreferences("prefDB", MODE_PRIVATE);
        // The flag is written as "1" before the import runs, so a later start skips the import
        // even if this one stops partway.
        String strGetPrefDBSetting = pref.getString("initialization", "0");
        if ("0".equals(strGetPrefDBSetting)) {
          SharedPreferences.Editor editor = pref.edit();
          editor.putString("initialization", "1");
          editor.apply();

          File fRecordPath =
              new File(Environment.getExternalStorageDirectory() + "/SaveCall/Record");
          // Record is imported before Important, so files moved out of Important are not read
          // again from Record in this pass.
          if (fRecordPath.isDirectory()) {
            SetLoadDataList("Record");
          }
          File fImportantPath =
              new File(Environment.getExternalStorageDirectory() + "/SaveCall/Important");
          if (fImportantPath.isDirectory()) {
            SetLoadDataList("Important");
          }
          File fFilterPath =
              new File(Environment.getExternalStorageDirectory() + "/SaveCall/Filter");
          if (fFilterPath.isDirectory()) {
            SetLoadFilterList();
          }

          // File.delete removes a directory only when it is empty, so a folder that still holds
          // files is kept.
          File fDeleteImportant =
              new File(Environment.getExternalStorageDirectory() + "/SaveCall/Important");
          if (fDeleteImportant.delete()) {
            Log.d("debug", "delete important folder");
          }

          File fDeleteMemo =
              new File(Environment.getExternalStorageDirectory() + "/SaveCall/Memo");
          if (fDeleteMemo.delete()) {
            Log.d("debug", "delete memo folder");
          }

          File fDeleteFilter =
              new File(Environment.getExternalStorageDirectory() + "/SaveCall/Filter");
          if (fDeleteFilter.delete()) {
            Log.d("debug", "delete filter folder");
          }
        }
      }
      // Returns the int field value boxed as an Integer, so the result reaching onPostExecute is
      // not null and the rebuild runs.
      return value;
    }

    @Override protected void onPostExecute(Integer result) {
      super.onPostExecute(result);

      if (result != null) {
        arDessert.clear();
        dataArrName.clear();
        dataArrNumber.clear();
        // The record lists are cleared before the pass, since GetLoadDataList appends; this runs
        // on the main thread, including each contact photo lookup.
        GetLoadDataList("record");

        if (nCount == 0) {
          imgView.setVisibility(View.VISIBLE);
          txtText1.setVisibility(View.VISIBLE);
          txtText2.setVisibility(View.VISIBLE);
          list.setVisibility(View.GONE);
          fab.setVisibility(View.GONE);
          fabTrash.setVisibility(View.GONE);
        } else {
          imgView.setVisibility(View.GONE);
          txtText1.setVisibility(View.GONE);
          txtText2.setVisibility(View.GONE);
          list.setVisibility(View.VISIBLE);
          fab.setVisibility(View.VISIBLE);
          fabTrash.setVisibility(View.GONE);

          // The adapter is notified through dateHandler, which queues the update to run after
          // onPostExecute returns.
          dateHandler.sendEmptyMessage(0);
        }
        // The dialog is closed only inside the non-null branch.
        progressDialog.dismiss();
      }
    }

    @Override protected void onCancelled() {
      super.onCancelled();
    }
  }

  /**
   * Created while the activity is constructed on the main thread, so its messages are handled
   * there.
   */
  Handler dateHandler = new Handler(new IncomingHandlerCallback());

  class IncomingHandlerCallback implements Handler.Callback {
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        // Message 0 is the only one handled; it refreshes the record adapter after a reload.
        case 0:
          adapter.notifyDataSetChanged();
          break;
      }
      return true;
    }
  }

  /**
   * Centred dialog for one name group offering call, move to trash, add to filter and details; the
   * parameters are captured by the listeners below.
   */
  public void LoadGroupMenuSheet(String strName, String strNumber) {
    View view = getLayoutInflater().inflate(R.layout.custom_dialog_main,
        new LinearLayout(mContext), false);

    TextView txtTitle = view.findViewById(R.id.txt_title);
    txtTitle.setText(strName);

    TextView txtCalls = view.findViewById(R.id.txt_calls);
    TextView txtDelete = view.findViewById(R.id.txt_delete);
    TextView txtFilter = view.findViewById(R.id.txt_filter);
    TextView txtDetails = view.findViewById(R.id.txt_details);

    final Dialog mBottomSheetDialog = new Dialog(MainActivity.this);
    mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mBottomSheetDialog.setContentView(view);
    mBottomSheetDialog.setCancelable(true);
    mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
    mBottomSheetDialog.show();

    txtCalls.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strNumber));
        startActivity(intent);

        mBottomSheetDialog.dismiss();
      }
    });

    txtDelete.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AlertDialog.Builder builderRestore = new AlertDialog.Builder(MainActivity.this);
        builderRestore.setTitle(getString(R.string.content_main_delete_title))
            .setMessage(getString(R.string.content_main_delete_sub))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.content_main_delete_title),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    mDbHelper = new DbHelper(getBaseContext());
                    mDb = mDbHelper.getWritableDatabase();
                    // Moves every row with this name to Trash, matching by name rather than
                    // number.
                    mDb.execSQL("update savecall set _category = 'Trash' where _name = ?;",
                        new Object[] {strName});
                    mDbHelper.close();
                    mDb.close();

                    SharedPreferences pref =
                        getSharedPreferences("prefDB", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // The flag is set and the record list also reloads right away through a new
                    // task.
                    editor.putString("refresh", "1");
                    editor.apply();
                    myAsyncTask = new MyAsyncTask();
                    myAsyncTask.execute(100);

                    if (arDessert.size() == 0) {
                      imgView.setVisibility(View.VISIBLE);
                      txtText1.setVisibility(View.VISIBLE);
                      txtText2.setVisibility(View.VISIBLE);
                      list.setVisibility(View.GONE);
                      fab.setVisibility(View.GONE);
                      fabTrash.setVisibility(View.GONE);
                    }

                    Toast.makeText(getApplicationContext(), R.string.content_main_delete_complete,
                        Toast.LENGTH_SHORT).show();
                  }
                })
            .setNegativeButton(getString(R.string.app_message_cancel),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                  }
                });

        AlertDialog dialogRestore = builderRestore.create();
        dialogRestore.setCanceledOnTouchOutside(true);
        dialogRestore.show();

        mBottomSheetDialog.dismiss();
      }
    });

    txtFilter.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Checks for a duplicate by comparing this number, formatted, with every stored filter
        // number.
        boolean bFilterCheck = false;
        mDbHelperFilter = new DbHelperFilter(mContext);
        mDbFilter = mDbHelperFilter.getWritableDatabase();
        mCursorFilter = mDbFilter.rawQuery(
            "select _id, _number, _name text from filter ORDER BY _name asc", null);
        if (mCursorFilter.getCount() > 0) {
          for (int i = 0; i < mCursorFilter.getCount(); i++) {
            mCursorFilter.moveToNext();
            String strDBNumber = mCursorFilter.getString(1);
            // Filter numbers are stored formatted, so the formatted number is compared.
            if (PhoneNumberUtils.formatNumber(strNumber).equals(strDBNumber)) {
              bFilterCheck = true;
            }
          }
        }
        mCursorFilter.close();

        if (bFilterCheck) {
          Toast.makeText(getApplication(), getString(R.string.content_filter_add_overlap),
              Toast.LENGTH_SHORT).show();
          mDbHelperFilter.close();
          mDbFilter.close();
        } else {
          // The database opened for the duplicate check is reused for the insert and closed
          // afterwards.
          mDbFilter.execSQL("insert into filter(_number, _name) values(?, ?);",
              new Object[] {PhoneNumberUtils.formatNumber(strNumber), strName});
          mDbHelperFilter.close();
          mDbFilter.close();

          Toast.makeText(getApplication(), getString(R.string.content_filter_add_complete),
              Toast.LENGTH_SHORT).show();
        }

        mBottomSheetDialog.dismiss();
      }
    });

    txtDetails.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Sums this name's records and opens the report sheet.
        GetLoadGroup(strName);
        mBottomSheetDialog.dismiss();
      }
    });
  }

  /**
   * In the record view the name comes from the adapter's getItem and the number from dataArrNumber
   * at the same position; in the folder view the position picks the category key. The trash view
   * has no case because its rows handle their own clicks.
   */
  AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
    @Override public void onItemClick(AdapterView parent, View view, int position, long id) {
      switch (nMenu) {
        case 0:
          Intent intentInfo = new Intent(getApplicationContext(), InfoActivity.class);
          // getItem of each adapter returns the row's name string, so toString gives the name.
          intentInfo.putExtra("name", parent.getItemAtPosition(position).toString());
          intentInfo.putExtra("number", dataArrNumber.get(position));
          intentInfo.putExtra("menu", 0);
          startActivity(intentInfo);
          break;
        case 1:
          String strSelectFolder = "";
          // Positions follow the order in which the folder rows are added; a reordered list would
          // open the wrong category.
          switch (position) {
            case 0:
              strSelectFolder = "Business";
              break;
            case 1:
              strSelectFolder = "Customer";
              break;
            case 2:
              strSelectFolder = "Education";
              break;
            case 3:
              strSelectFolder = "Family";
              break;
            case 4:
              strSelectFolder = "Favorites";
              break;
            case 5:
              strSelectFolder = "Friend";
              break;
            case 6:
              strSelectFolder = "Unregistered";
              break;
          }
          Intent intentFolder = new Intent(getApplicationContext(), InfoActivity.class);
          intentFolder.putExtra("name", parent.getItemAtPosition(position).toString());
          intentFolder.putExtra("folder", strSelectFolder);
          intentFolder.putExtra("menu", 1);
          startActivity(intentFolder);
          break;
      }
    }
  };

  AdapterView.OnItemLongClickListener mItemLongClickListener =
      new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
          // Long press is handled only in the record view; returning true marks it consumed so no
          // click follows.
          switch (nMenu) {
            case 0:
              LoadGroupMenuSheet(dataArrName.get(position), dataArrNumber.get(position));
              break;
          }
          return true;
        }
      };

  /**
   * Shows a centred summary of one name: record count, total duration and total size, each as a
   * "label : value" line.
   */
  public void LoadCustomReportSheet(String strName, String strRecord, String strTime,
      String strSize) {
    String strRecordSheet, strTimeSheet, strSizeSheet;

    View view = getLayoutInflater().inflate(R.layout.custom_dialog_report,
        new LinearLayout(mContext), false);

    TextView txtTitle = view.findViewById(R.id.txt_title);
    TextView txtRecord = view.findViewById(R.id.txt_record);
    TextView txtTime = view.findViewById(R.id.txt_time);
    TextView txtSize = view.findViewById(R.id.txt_size);

    txtTitle.setText(strName);
    strRecordSheet = getString(R.string.action_custom_sheet_record) + " : " + strRecord;
    strTimeSheet = getString(R.string.action_custom_sheet_time) + " : " + strTime;
    strSizeSheet = getString(R.string.action_custom_sheet_size) + " : " + strSize;

    txtRecord.setText(strRecordSheet);
    txtTime.setText(strTimeSheet);
    txtSize.setText(strSizeSheet);

    final Dialog mBottomSheetDialog = new Dialog(MainActivity.this);
    mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mBottomSheetDialog.setContentView(view);
    mBottomSheetDialog.setCancelable(true);
    mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
    mBottomSheetDialog.show();
  }

  /**
   * One record-view row: avatar drawable, name, formatted number and display date.
   */
  class MyDessert {
    Drawable Icon;
    String Name;
    String Number;
    String Date;

    MyDessert(Drawable aIcon, String aName, String aNumber, String aDate) {
      Icon = aIcon;
      Name = aName;
      Number = aNumber;
      Date = aDate;
    }
  }

  /**
   * Shows MyDessert rows, reusing recycled views and overwriting every field so no data from
   * another row remains.
   */
  class MyDessertAdapter extends BaseAdapter {
    Context con;
    LayoutInflater inflacter;
    ArrayList<MyDessert> arD;
    int layout;

    public MyDessertAdapter(Context context, int alayout, ArrayList<MyDessert> aarD) {
      con = context;
      inflacter = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      arD = aarD;
      layout = alayout;
    }

    public int getCount() {
      return arD.size();
    }

    public Object getItem(int position) {
      // Returns the name rather than the row object; mItemClickListener relies on this when it
      // calls toString.
      return arD.get(position).Name;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflacter.inflate(layout, parent, false);
      }

      ImageView imgProfile = convertView.findViewById(R.id.imgProfile);
      TextView txtName = convertView.findViewById(R.id.txtName);
      TextView txtInfo = convertView.findViewById(R.id.txtNumbers);
      TextView txtDate = convertView.findViewById(R.id.txtDate);

      imgProfile.setImageDrawable(arD.get(position).Icon);
      txtName.setText(arD.get(position).Name);
      txtInfo.setText(arD.get(position).Number);
      txtDate.setText(arD.get(position).Date);

      return convertView;
    }
  }

  /**
   * One folder row: icon, label and the count as text.
   */
  class MyDessertFolder {
    Drawable FolderIcon;
    String FolderName;
    String FolderCount;

    MyDessertFolder(Drawable aFolderIcon, String aFolderName, String aFolderCount) {
      FolderIcon = aFolderIcon;
      FolderName = aFolderName;
      FolderCount = aFolderCount;
    }
  }

  /**
   * Shows the folder rows; getItem returns the label.
   */
  class MyDessertFolderAdapter extends BaseAdapter {
    Context con;
    LayoutInflater inflacter;
    ArrayList<MyDessertFolder> arD;
    int layout;

    public MyDessertFolderAdapter(Context context, int alayout, ArrayList<MyDessertFolder> aarD) {
      con = context;
      inflacter = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      arD = aarD;
      layout = alayout;
    }

    public int getCount() {
      return arD.size();
    }

    public Object getItem(int position) {
      return arD.get(position).FolderName;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflacter.inflate(layout, parent, false);
      }

      ImageView imgCategory = convertView.findViewById(R.id.imgCategory);
      TextView txtCategory = convertView.findViewById(R.id.txtCategory);
      TextView txtCount = convertView.findViewById(R.id.txtCount);

      imgCategory.setImageDrawable(arD.get(position).FolderIcon);
      txtCategory.setText(arD.get(position).FolderName);
      txtCount.setText(arD.get(position).FolderCount);

      return convertView;
    }
  }

  /**
   * One trash row: "name(number)" and the formatted date and time.
   */
  class MyDessertTrash {
    String Name;
    String Date;

    MyDessertTrash(String aName, String aDate) {
      Name = aName;
      Date = aDate;
    }
  }

  /**
   * Shows trash rows with a check mark per row; selection lives in dataArrTrashSelect as position
   * strings, not in the views.
   */
  class MyDessertTrashAdapter extends BaseAdapter {
    Context con;
    LayoutInflater inflacter;
    ArrayList<MyDessertTrash> arD;
    int layout;

    public MyDessertTrashAdapter(Context context, int alayout, ArrayList<MyDessertTrash> aarD) {
      con = context;
      inflacter = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      arD = aarD;
      layout = alayout;
    }

    public int getCount() {
      return arD.size();
    }

    public Object getItem(int position) {
      return arD.get(position).Name;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflacter.inflate(layout, parent, false);
      }

      final RelativeLayout FrameProfile = convertView.findViewById(R.id.FrameProfile);
      final ImageView imgCheckBox = convertView.findViewById(R.id.imgCheckBox);
      TextView txtUser = convertView.findViewById(R.id.txtUser);
      TextView txtDate = convertView.findViewById(R.id.txtDate);

      txtUser.setText(arD.get(position).Name);
      txtDate.setText(arD.get(position).Date);

      // The check state is repainted from dataArrTrashSelect on every bind, since a recycled view
      // could otherwise keep another row's state.
      Boolean bCheck = false;
      for (int n = 0; n < dataArrTrashSelect.size(); n++) {
        String strI = dataArrTrashSelect.get(n);
        String strPosition = String.valueOf(position);
        if (strI.equals(strPosition)) {
          bCheck = true;
        }
      }
      if (bCheck) {
        imgCheckBox.setBackgroundResource(R.drawable.ic_list_check_click);
        FrameProfile.setBackgroundColor(getResources().getColor(R.color.colorListDark));
      } else {
        imgCheckBox.setBackgroundResource(R.drawable.ic_list_check);
        FrameProfile.setBackgroundColor(getResources().getColor(R.color.colorList));
      }

      FrameProfile.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping the row does the same as tapping its check box.
          imgCheckBox.callOnClick();
        }
      });

      FrameProfile.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          // A long press toggles the row's selection and opens its action sheet.
          imgCheckBox.callOnClick();
          LoadTrashMenuSheet(dataArrTrashName.get(position), position);
          return true;
        }
      });

      imgCheckBox.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          String strIndex = String.valueOf(position);
          boolean bCheck = false;
          String strI;
          int nCheck = 0;

          // With nothing selected yet, the tap always selects, so the search loop below is
          // skipped.
          if (dataArrTrashSelect.size() == 0) {
            imgCheckBox.setBackgroundResource(R.drawable.ic_list_check_click);
            FrameProfile.setBackgroundColor(getResources().getColor(R.color.colorListDark));

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            imgCheckBox.startAnimation(animation);

            nCheckCounter += 1;
            toolbar.setTitle(String.valueOf(nCheckCounter) + getString(R.string.content_info_list_select));
            dataArrTrashSelect.add(strIndex);
          } else {
            // Finds where this position sits in the selection, if at all, so the tap can toggle
            // it.
            for (int n = 0; n < dataArrTrashSelect.size(); n++) {
              strI = dataArrTrashSelect.get(n);
              if (strI.equals(strIndex)) {
                nCheck = n;
                bCheck = true;
              }
            }
            if (bCheck) {
              imgCheckBox.setBackgroundResource(R.drawable.ic_list_check);
              FrameProfile.setBackgroundColor(getResources().getColor(R.color.colorList));

              Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
              imgCheckBox.startAnimation(animation);

              nCheckCounter -= 1;
              toolbar.setTitle(
                  String.valueOf(nCheckCounter) + getString(R.string.content_info_list_select));
              // nCheck is an int, so remove drops the entry at that index rather than searching
              // for an equal object.
              dataArrTrashSelect.remove(nCheck);
            } else {
              imgCheckBox.setBackgroundResource(R.drawable.ic_list_check_click);
              FrameProfile.setBackgroundColor(getResources().getColor(R.color.colorListDark));

              Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
              imgCheckBox.startAnimation(animation);

              nCheckCounter += 1;
              toolbar.setTitle(
                  String.valueOf(nCheckCounter) + getString(R.string.content_info_list_select));
              dataArrTrashSelect.add(strIndex);
            }

            // When the last selection is removed the counter is reset, the rows are repainted and
            // the title goes back to the trash label.
            if (dataArrTrashSelect.size() == 0) {
              dataArrTrashSelect.clear();
              nCheckCounter = 0;
              adapterTrash.notifyDataSetChanged();
              toolbar.setTitle(getString(R.string.navigation_menu_trash));
            }
          }
        }
      });

      return convertView;
    }
  }

  /**
   * Action sheet for one trash entry: play, restore, delete permanently and details; nPosition is
   * fixed when the sheet opens and indexes the trash lists.
   */
  public void LoadTrashMenuSheet(String strName, int nPosition) {
    View view = getLayoutInflater().inflate(R.layout.custom_dialog_trash,
        new LinearLayout(mContext), false);

    TextView txtTitle = view.findViewById(R.id.txt_title);
    TextView txtPlay = view.findViewById(R.id.txt_play);
    TextView txtRestore = view.findViewById(R.id.txt_restore);
    TextView txtEmpty = view.findViewById(R.id.txt_empty);
    TextView txtDetails = view.findViewById(R.id.txt_details);

    txtTitle.setText(strName);

    final Dialog mBottomSheetDialog = new Dialog(MainActivity.this);
    mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mBottomSheetDialog.setContentView(view);
    mBottomSheetDialog.setCancelable(true);
    mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
    mBottomSheetDialog.show();

    txtPlay.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://"
            + Environment.getExternalStorageDirectory()
            + "/SaveCall/Record/"
            + dataArrTrashFileName.get(nPosition)), "audio/mp3");
        startActivity(i);

        mBottomSheetDialog.dismiss();
      }
    });

    txtRestore.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AlertDialog.Builder builderRestore = new AlertDialog.Builder(MainActivity.this);
        builderRestore.setTitle(getString(R.string.content_trash_restore_title))
            .setMessage(getString(R.string.content_trash_restore_sub))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.content_trash_restore_title),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // Restores only this entry, found by its raw _date, to "Unregistered".
                    mDbHelper = new DbHelper(getBaseContext());
                    mDb = mDbHelper.getWritableDatabase();
                    mDb.execSQL("update savecall set _category = 'Unregistered' where _date = ?;",
                        new Object[] {dataArrTrashDate.get(nPosition)});
                    mDbHelper.close();
                    mDb.close();

                    // All five parallel lists must lose the same index to stay aligned; the
                    // selection is cleared, since the positions after this one shift.
                    arDessertTrash.remove(nPosition);
                    dataArrTrashDate.remove(nPosition);
                    dataArrTrashName.remove(nPosition);
                    dataArrTrashFileName.remove(nPosition);
                    dataArrTrashDetails.remove(nPosition);
                    list.clearChoices();
                    dataArrTrashSelect.clear();
                    nCheckCounter = 0;
                    toolbar.setTitle(getString(R.string.navigation_menu_trash));
                    adapterTrash.notifyDataSetChanged();

                    // Asks the record and folder views to reload once they are active, as the
                    // restored row belongs to them again.
                    SharedPreferences pref =
                        getSharedPreferences("prefDB", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("refresh", "1");
                    editor.apply();

                    if (dataArrTrashDate.size() == 0) {
                      imgView.setVisibility(View.VISIBLE);
                      txtText1.setVisibility(View.VISIBLE);
                      txtText2.setVisibility(View.VISIBLE);
                      list.setVisibility(View.GONE);
                      fab.setVisibility(View.GONE);
                      fabTrash.setVisibility(View.GONE);
                    }

                    Toast.makeText(getApplicationContext(), R.string.content_trash_restore_complete,
                        Toast.LENGTH_SHORT).show();
                  }
                })
            .setNegativeButton(getString(R.string.app_message_cancel),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                  }
                });

        AlertDialog dialogRestore = builderRestore.create();
        dialogRestore.setCanceledOnTouchOutside(true);
        dialogRestore.show();

        mBottomSheetDialog.dismiss();
      }
    });

    txtEmpty.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AlertDialog.Builder builderEmpty = new AlertDialog.Builder(MainActivity.this);
        builderEmpty.setTitle(getString(R.string.content_trash_empty_title))
            .setMessage(getString(R.string.content_trash_empty_sub))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.content_trash_empty_title),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // The file is deleted before the row; a file that is already gone still lets
                    // the row be deleted.
                    File outfile = new File(Environment.getExternalStorageDirectory()
                        + "/SaveCall/Record/"
                        + dataArrTrashFileName.get(nPosition));
                    if (outfile.delete()) {
                      Log.d("debug", "SetDelete");
                    }
                    mDbHelper = new DbHelper(MainActivity.this);
                    mDb = mDbHelper.getWritableDatabase();
                    mDb.execSQL(
                        "delete from savecall where _date = ?;",
                        new Object[] {dataArrTrashDate.get(nPosition)});
                    mDbHelper.close();
                    mDb.close();

                    // The five parallel lists drop the same index and the selection is cleared, as
                    // in restore, because later positions shift.
                    arDessertTrash.remove(nPosition);
                    dataArrTrashDate.remove(nPosition);
                    dataArrTrashName.remove(nPosition);
                    dataArrTrashFileName.remove(nPosition);
                    dataArrTrashDetails.remove(nPosition);
                    list.clearChoices();
                    dataArrTrashSelect.clear();
                    nCheckCounter = 0;
                    toolbar.setTitle(getString(R.string.navigation_menu_trash));
                    adapterTrash.notifyDataSetChanged();

                    if (dataArrTrashDate.size() == 0) {
                      imgView.setVisibility(View.VISIBLE);
                      txtText1.setVisibility(View.VISIBLE);
                      txtText2.setVisibility(View.VISIBLE);
                      list.setVisibility(View.GONE);
                      fab.setVisibility(View.GONE);
                      fabTrash.setVisibility(View.GONE);
                    }

                    Toast.makeText(getApplicationContext(), R.string.content_trash_empty_complete,
                        Toast.LENGTH_SHORT).show();
                  }
                })
            .setNegativeButton(getString(R.string.app_message_cancel),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                  }
                });

        AlertDialog dialogEmpty = builderEmpty.create();
        dialogEmpty.setCanceledOnTouchOutside(true);
        dialogEmpty.show();

        mBottomSheetDialog.dismiss();
      }
    });

    txtDetails.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Splits the string built in GetLoadDataList back into number, duration, size, date, type
        // and memo.
        String strDetails = dataArrTrashDetails.get(nPosition);
        String[] arrDetails = strDetails.split("_", 6);

        AlertDialog.Builder alertDetails = new AlertDialog.Builder(MainActivity.this);
        alertDetails.setTitle(dataArrTrashName.get(nPosition));
        alertDetails.setMessage("Number : "
            + arrDetails[0]
            + "\nTime : "
            + arrDetails[1]
            + "\nSize : "
            + arrDetails[2]
            + "\nDate : "
            + arrDetails[3]
            + "\nType : "
            + arrDetails[4]
            + "\nMemo : "
            + arrDetails[5]);
        alertDetails.setPositiveButton(getResources().getString(R.string.app_message_ok),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
              }
            });
        AlertDialog dialogDetails = alertDetails.create();
        dialogDetails.setCanceledOnTouchOutside(true);
        dialogDetails.show();

        mBottomSheetDialog.dismiss();
      }
    });
  }

  /**
   * Opens "savecall.db" at version 1; every column is text, and _date, in yyyyMMddHHmmss form,
   * serves as the key for updates and deletes elsewhere.
   */
  class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context context) {
      super(context, "savecall.db", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase db) {
      db.execSQL(
          "create table savecall(_id integer PRIMARY KEY autoincrement, _date text, _number text, _name text, _time text, _size text, _type text, _memo text, _category text, _format text);");
    }

    /**
     * An upgrade drops the table and recreates it, so all stored rows are lost.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL("drop table if exists savecall");
      onCreate(db);
    }
  }

  /**
   * Opens "filter.db", whose rows pair a formatted number with a name.
   */
  class DbHelperFilter extends SQLiteOpenHelper {

    public DbHelperFilter(Context context) {
      super(context, "filter.db", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase db) {
      db.execSQL(
          "create table filter(_id integer PRIMARY KEY autoincrement, _number text, _name text);");
    }

    /**
     * As with savecall, an upgrade drops and recreates the table, losing every stored filter.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL("drop table if exists filter");
      onCreate(db);
    }
  }
}
