/*
 * Lists call recordings from the savecall SQLite table for one contact, one category or one search
 * text, picked by the menu extra, and lets the user play, select, summarize, move to Trash,
 * annotate, refile and share them. GetLoadData walks the table newest first and appends one entry
 * per matching row to arDessert and to several parallel string lists, so one list position indexes
 * all of them alike. The selection lives in dataArrSelect as position strings, toggled by the
 * adapter's check images. The menu actions and the long-press sheet read that selection and the
 * lists, write changes keyed by _date, then either patch the lists or clear and reload them.
 */
package net.ixrolix.savecall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Handlers read the parallel lists by list position, so any code that adds or removes a row has to
 * keep arDessert, dataArrDate, dataArrTimestamp, dataArrPlayTime, dataArrMemo, dataArrReadMore and
 * dataArrImportant in step, or a position will point at different rows in different lists.
 */
public class InfoActivity extends AppCompatActivity {

    /**
     * Base context captured in onCreate; it serves as the context for the throwaway inflation
     * parents of the sheets and for loading the check-box fade animation.
     */
    Context mContext;

    FloatingActionButton fabPlay;

    /**
     * Draws arDessert; every path that changes the lists calls notifyDataSetChanged on it
     * afterwards so the ListView picks up the change.
     */
    MyDessertAdapter adapter;
    /**
     * One display entry per matching row, in the same order as the dataArr lists; the adapter
     * holds this same list object, so clearing and refilling it here is what the ListView shows.
     */
    ArrayList<MyDessert> arDessert;
    ListView list;

    Toolbar toolbar;

    /**
     * Empty-state image and texts, made visible by GetLoadData only when it matched no rows.
     */
    ImageView ImageView;
    TextView TextView1;
    TextView TextView2;

    /**
     * Filter values taken from the launching intent: the name drives mode 0 and is the toolbar
     * title in modes 0 and 1, the folder drives mode 1, and the search text drives mode 2 and is
     * its title.
     */
    String strSelectName;
    String strSelectNumber;
    String strSelectFolder;
    String strSelectSearch;
    /**
     * Mode from the menu extra: 0 keeps rows whose name equals strSelectName and skips Trash, 1
     * keeps rows whose category equals strSelectFolder, 2 keeps rows whose name or number contains
     * strSelectSearch. Any other value matches no rows, so the empty state shows.
     */
    int nMenu;

    /**
     * Rows matched by the last GetLoadData; zero switches the screen to its empty state.
     */
    int nCounter = 0;
    /**
     * Number of checked rows shown in the toolbar title; the check-box handler moves it with each
     * add or remove in dataArrSelect, and it is reset to zero wherever the selection is cleared.
     */
    int nCheckCounter = 0;

    /**
     * Checked rows as decimal position strings, compared against String.valueOf(position);
     * positions go stale once rows shift or reload, which is why the delete and folder paths clear
     * it.
     */
    ArrayList<String> dataArrSelect;
    /**
     * The _id of each listed row, appended in GetLoadData alongside the other lists.
     */
    ArrayList<String> dataArrID;
    /**
     * Raw stored _date of each row; every database update here uses it as the key that identifies
     * the row.
     */
    ArrayList<String> dataArrDate;
    /**
     * Per row, the recording's file name followed by "/Record"; splitting on "/" yields the file
     * name at index 0 and the folder under SaveCall at index 1.
     */
    ArrayList<String> dataArrTimestamp;
    /**
     * Raw _time text of each row, kept unformatted.
     */
    ArrayList<String> dataArrPlayTime;
    /**
     * Memo of each row; the memo dialog overwrites the entry in place so the details dialog, which
     * reads memos from here, shows the saved text.
     */
    ArrayList<String> dataArrMemo;
    /**
     * Underscore-joined name, formatted number, play time, size, display date, call type and memo;
     * split on "_" to title the action sheet and fill the details dialog.
     */
    ArrayList<String> dataArrReadMore;
    /**
     * The _category of each row; the folder dialog reads it to preselect the row's current folder.
     */
    ArrayList<String> dataArrImportant;

    /**
     * Helper, database and cursor are created and closed inside each operation rather than held
     * open between them.
     */
    SQLiteDatabase mDb;
    DbHelper mDbHelper;
    Cursor mCursor;

    /**
     * Running totals that GetLoadData resets to zero and adds to for matched rows; GetLoadInfo
     * works with separate local totals of the same names.
     */
    long lPlayTime;
    long lFileSize;

    /**
     * Static, so shared by every instance of this activity and replaced each time onCreate runs.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;  // 클라이언트의 tracking ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        mContext = getBaseContext();

        // The local dispatch period is in seconds, so queued hits are sent every 1800 seconds,
        // that is every 30 minutes.
        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X"); // 클라이언트의 tracking ID 넣기
        tracker.setScreenName("리스트");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // Runs before the getString calls below, so the toolbar and empty-state texts set from
        // code resolve in the chosen language.
        SetLanguage();

        Intent intent = getIntent();

        // getExtras() must be non-null; each filter string needs to be present only for the mode
        // that calls equals or contains on it, and a missing menu extra reads as 0.
        strSelectName = intent.getExtras().getString("name");
        strSelectNumber = intent.getExtras().getString("number");
        strSelectFolder = intent.getExtras().getString("folder");
        strSelectSearch = intent.getExtras().getString("search");
        nMenu = intent.getExtras().getInt("menu");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_toolbar_arrow);
        // Modes 0 and 1 are titled with the contact name, mode 2 with the search text.
        if (nMenu == 0 || nMenu == 1) {
            toolbar.setTitle(strSelectName);
        } else if (nMenu == 2) {
            toolbar.setTitle(strSelectSearch);
        }
        setSupportActionBar(toolbar);

        fabPlay = findViewById(R.id.fab);
        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tracker.send(new HitBuilders.EventBuilder().setCategory("리스트").setAction("실행").setLabel("재생").build());

                // Plays the first row, which is the newest match because the query sorts by _date
                // descending; GetLoadData hides this button when nothing matched, so index 0
                // exists whenever it can be tapped.
                String[] arr = dataArrTimestamp.get(0).split("/");
                // Index 1 is the folder that GetLoadData appended after the slash, so the path
                // resolves to SaveCall/Record/ under external storage.
                String strPath = Environment.getExternalStorageDirectory() + "/SaveCall/" + arr[1] + "/";
                String strFileName = arr[0];

                Intent i = new Intent(Intent.ACTION_VIEW);
                // Hands the file URI to whichever app handles audio; the MIME type is always
                // audio/mp3 whatever the stored format is.
                i.setDataAndType(Uri.parse("file://" + strPath + strFileName), "audio/mp3");
                startActivity(i);

            }
        });

        ImageView = findViewById(R.id.ImageView);
        TextView1 = findViewById(R.id.TextView1);
        TextView2 = findViewById(R.id.TextView2);

        // Empty-state heading chosen by mode; any other mode leaves the layout's own text in
        // place.
        if (nMenu == 0) {
            TextView1.setText(getString(R.string.content_unknown_record));
        } else if (nMenu == 1) {
            TextView1.setText(getString(R.string.content_unknown_folder));
        } else if (nMenu == 2) {
            TextView1.setText(getString(R.string.content_unknown_search));
        }
        TextView2.setText(getString(R.string.content_unknown_summary));

        // Lists start empty before the adapter and GetLoadData touch them; the adapter keeps a
        // reference to arDessert rather than its own list.
        arDessert = new ArrayList<MyDessert>();
        dataArrSelect = new ArrayList<String>();
        dataArrID = new ArrayList<String>();
        dataArrDate = new ArrayList<String>();
        dataArrTimestamp = new ArrayList<String>();
        dataArrPlayTime = new ArrayList<String>();
        dataArrMemo = new ArrayList<String>();
        dataArrReadMore = new ArrayList<String>();
        dataArrImportant = new ArrayList<String>();

        // 커스텀 아답타 생성
        adapter = new MyDessertAdapter(this, R.layout.custom_list_info, arDessert);

        list = findViewById(R.id.ListView);
        list.setAdapter(adapter);
        // A short tap plays the row; a long press opens the per-row action sheet.
        list.setOnItemClickListener(mItemClickListener);
        list.setOnItemLongClickListener(mItemLongClickListener);

        // Called after every view is found because GetLoadData switches the list, play button and
        // empty-state views on or off.
        GetLoadData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled; ids not listed fall through to the superclass, whose
        // result is returned instead.
        boolean ret = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                tracker.send(new HitBuilders.EventBuilder().setCategory("리스트").setAction("홈").setLabel("메뉴").build());
                // The toolbar arrow closes this screen, returning to the activity beneath it.
                finish();
                break;
            case R.id.action_settings:
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                tracker.send(new HitBuilders.EventBuilder().setCategory("리스트").setAction("설정").setLabel("메뉴").build());
                startActivity(intentSettings);
                break;
            case R.id.action_info:
                tracker.send(new HitBuilders.EventBuilder().setCategory("리스트").setAction("정보").setLabel("메뉴").build());
                // Summarizes the checked rows; with nothing checked it only shows a toast.
                GetLoadInfo();
                break;
            case R.id.action_help:
                Intent intentHelp = new Intent(this, HelpActivity.class);
                tracker.send(new HitBuilders.EventBuilder().setCategory("리스트").setAction("도움말").setLabel("메뉴").build());
                startActivity(intentHelp);
                break;
            case R.id.action_delete:
                tracker.send(new HitBuilders.EventBuilder().setCategory("리스트").setAction("삭제").setLabel("메뉴").build());
                // Asks for confirmation before moving the checked rows to Trash.
                SetDeleteFile();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Reads the language preference and sets the resources configuration to Korean, US English or
     * the device locale; only resources looked up after this call reflect the change.
     */
    public void SetLanguage() {

        SharedPreferences prefLanguage = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset preference yields the device's own language code, which then goes through the
        // same ko and en checks.
        String sLanguage = prefLanguage.getString("language", Locale.getDefault().getLanguage());
        if ("ko".equals(sLanguage)) {
            Locale locale = Locale.KOREA;
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        } else if ("en".equals(sLanguage)) {
            Locale locale = Locale.US;
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        } else {
            Locale locale = Locale.getDefault();
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

    }

    /**
     * Appends one entry per matching row to arDessert and the parallel lists and recounts nCounter
     * and the totals, then switches between list and empty state. It never clears the lists
     * itself, so a caller reloading must empty them first or every row appears twice.
     */
    public void GetLoadData() {

        // Counters restart from zero on each load, even though the lists are only appended to.
        nCounter = 0;
        lPlayTime = 0;
        lFileSize = 0;

        mDbHelper = new DbHelper(this);
        mDb = mDbHelper.getWritableDatabase();

        // Descending text order on the fixed-width yyyyMMddHHmmss dates equals newest-first time
        // order. The word after _format acts as a column alias; columns are read by index 0 to 9
        // below, so it has no effect on the values.
        mCursor = mDb.rawQuery("select _id, _date, _number, _name, _time, _size, _type, _memo, _category, _format text from savecall ORDER BY _date DESC", null);

        String strDate, strNumber, strName, strTime, strSize, strType, strMemo, strCategory, strFormat, strTimestamp;
        int nID;

        // The cursor starts before its first row, so calling moveToNext once per pass of this
        // counted loop visits each row exactly once.
        if (mCursor.getCount() > 0) {
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToNext();
                nID = mCursor.getInt(0);
                strDate = mCursor.getString(1);
                strNumber = mCursor.getString(2);
                strName = mCursor.getString(3);
                strTime = mCursor.getString(4);
                strSize = mCursor.getString(5);
                strType = mCursor.getString(6);
                strMemo = mCursor.getString(7);
                strCategory = mCursor.getString(8);
                strFormat = mCursor.getString(9);

                Drawable Type;
                String Time;
                String Size;
                String Date;

                // Keeps the raw stored date before strDate is replaced by its display form; the
                // lists that key database updates and build file names need the raw one.
                strTimestamp = strDate;

                // The three cases repeat the same formatting and appending steps behind different
                // filter tests.
                switch (nMenu) {
                    case 0:
                        // Mode 0: exact name match, with rows filed under Trash left out.
                        if (strSelectName.equals(strName)) {
                            if (!"Trash".equals(strCategory)) {
                                try {
                                    // Stored dates parse with the yyyyMMddHHmmss pattern; if
                                    // parsing throws, the catch leaves strDate as the raw stored
                                    // text, and that raw text is what the row then displays.
                                    SimpleDateFormat dateType = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                    Date dt = dateType.parse(strDate);
                                    SimpleDateFormat dateForm = null;
                                    SharedPreferences prefLanguage = PreferenceManager.getDefaultSharedPreferences(this);
                                    String sLanguage = prefLanguage.getString("language", Locale.getDefault().getLanguage());
                                    // Korean gives a two-digit year with the AM/PM marker before
                                    // the time, English a month/day/year form with the marker
                                    // after; any other preference follows the device language to
                                    // one of those two.
                                    if ("ko".equals(sLanguage)) {
                                        dateForm = new SimpleDateFormat("yy.MM.dd a hh:mm:ss", Locale.KOREAN);
                                    } else if ("en".equals(sLanguage)) {
                                        dateForm = new SimpleDateFormat("MM/dd/yy, hh:mm:ss a", Locale.ENGLISH);
                                    } else {
                                        String strDefaultLanguage = Locale.getDefault().getLanguage();
                                        if (strDefaultLanguage.equals("ko")) {
                                            dateForm = new SimpleDateFormat("yy.MM.dd a hh:mm:ss", Locale.KOREAN);
                                        } else {
                                            dateForm = new SimpleDateFormat("MM/dd/yy, hh:mm:ss a", Locale.ENGLISH);
                                        }
                                    }
                                    strDate = dateForm.format(dt);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // s marks an outgoing call and r an incoming one; any other type
                                // gets the neutral icon.
                                if ("s".equals(strType)) {
                                    Type = getResources().getDrawable(R.drawable.ic_call_made);
                                } else if ("r".equals(strType)) {
                                    Type = getResources().getDrawable(R.drawable.ic_call_received);
                                } else {
                                    Type = getResources().getDrawable(R.drawable.ic_call_null);
                                }
                                Time = SetConvertPlayTime(strTime);
                                // _size is parsed as a byte count; non-numeric text throws
                                // NumberFormatException out of GetLoadData, ending the load.
                                Size = Formatter.formatShortFileSize(this, Long.parseLong(strSize));
                                Date = strDate;

                                nCounter = nCounter + 1;
                                // Play time accumulates as milliseconds, the same unit
                                // SetConvertPlayTime expects.
                                lPlayTime = lPlayTime + Long.parseLong(strTime);

                                MyDessert item = new MyDessert(Type, Time, Size, Date);
                                arDessert.add(item);
                                dataArrID.add(String.valueOf(nID));
                                // Builds the recording's file name from date, type, number and
                                // name joined by "_", with the format text appended directly; the
                                // "/Record" suffix supplies the folder that the play and share
                                // code split off.
                                dataArrTimestamp.add(strTimestamp + "_" + strType + "_" + strNumber + "_" + strName + strFormat + "/Record");
                                dataArrDate.add(strTimestamp);
                                dataArrPlayTime.add(strTime);
                                dataArrMemo.add(strMemo);
                                String strCallType = null;
                                if ("s".equals(strType)) {
                                    strCallType = getResources().getString(R.string.app_outgoingcalls);
                                } else if ("r".equals(strType)) {
                                    strCallType = getResources().getString(R.string.app_incomingcall);
                                }
                                // Field order is fixed: 0 name, 1 number formatted by
                                // PhoneNumberUtils, 2 play time, 3 size, 4 display date, 5 call
                                // type, 6 memo; the readers index the split result by these
                                // positions.
                                dataArrReadMore.add(strName + "_" + PhoneNumberUtils.formatNumber(strNumber) + "_" + SetConvertPlayTime(strTime) + "_" + Formatter.formatShortFileSize(this, Long.parseLong(strSize)) + "_" + strDate + "_" + strCallType + "_" + strMemo);
                                dataArrImportant.add(strCategory);

                            }
                        }
                        break;
                    case 1:
                        // Mode 1: rows whose category equals the folder; there is no Trash check
                        // here, so a folder of Trash lists trashed rows.
                        if (strSelectFolder.equals(strCategory)) {
                            try {
                                SimpleDateFormat dateType = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                Date dt = dateType.parse(strDate);
                                SimpleDateFormat dateForm = null;
                                SharedPreferences prefLanguage = PreferenceManager.getDefaultSharedPreferences(this);
                                String sLanguage = prefLanguage.getString("language", Locale.getDefault().getLanguage());
                                if ("ko".equals(sLanguage)) {
                                    dateForm = new SimpleDateFormat("yy.MM.dd a hh:mm:ss", Locale.KOREAN);
                                } else if ("en".equals(sLanguage)) {
                                    dateForm = new SimpleDateFormat("MM/dd/yy, hh:mm:ss a", Locale.ENGLISH);
                                } else {
                                    String strDefaultLanguage = Locale.getDefault().getLanguage();
                                    if (strDefaultLanguage.equals("ko")) {
                                        dateForm = new SimpleDateFormat("yy.MM.dd a hh:mm:ss", Locale.KOREAN);
                                    } else {
                                        dateForm = new SimpleDateFormat("MM/dd/yy, hh:mm:ss a", Locale.ENGLISH);
                                    }
                                }

                                strDate = dateForm.format(dt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if ("s".equals(strType)) {
                                Type = getResources().getDrawable(R.drawable.ic_call_made);
                            } else if ("r".equals(strType)) {
                                Type = getResources().getDrawable(R.drawable.ic_call_received);
                            } else {
                                Type = getResources().getDrawable(R.drawable.ic_call_null);
                            }
                            Time = SetConvertPlayTime(strTime);
                            Size = Formatter.formatShortFileSize(this, Long.parseLong(strSize));
                            Date = strDate;

                            nCounter = nCounter + 1;
                            lPlayTime = lPlayTime + Long.parseLong(strTime);
                            // Sizes are summed in this mode as well as play time.
                            lFileSize = lFileSize + Long.parseLong(strSize);

                            MyDessert item = new MyDessert(Type, Time, Size, Date);
                            arDessert.add(item);
                            dataArrID.add(String.valueOf(nID));
                            dataArrTimestamp.add(strTimestamp + "_" + strType + "_" + strNumber + "_" + strName + strFormat + "/Record");
                            dataArrDate.add(strTimestamp);
                            dataArrPlayTime.add(strTime);
                            dataArrMemo.add(strMemo);
                            String strCallType = null;
                            if ("s".equals(strType)) {
                                strCallType = getResources().getString(R.string.app_outgoingcalls);
                            } else if ("r".equals(strType)) {
                                strCallType = getResources().getString(R.string.app_incomingcall);
                            }
                            dataArrReadMore.add(strName + "_" + PhoneNumberUtils.formatNumber(strNumber) + "_" + SetConvertPlayTime(strTime) + "_" + Formatter.formatShortFileSize(this, Long.parseLong(strSize)) + "_" + strDate + "_" + strCallType + "_" + strMemo);
                            dataArrImportant.add(strCategory);
                        }
                        break;
                    case 2:
                        // Mode 2: substring match on name or number, case-sensitive as
                        // String.contains is.
                        if (strName.contains(strSelectSearch) || strNumber.contains(strSelectSearch)) {

                            try {
                                SimpleDateFormat dateType = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                Date dt = dateType.parse(strDate);
                                SimpleDateFormat dateForm = null;
                                SharedPreferences prefLanguage = PreferenceManager.getDefaultSharedPreferences(this);
                                String sLanguage = prefLanguage.getString("language", Locale.getDefault().getLanguage());
                                if ("ko".equals(sLanguage)) {
                                    dateForm = new SimpleDateFormat("yy.MM.dd a hh:mm:ss", Locale.KOREAN);
                                } else if ("en".equals(sLanguage)) {
                                    dateForm = new SimpleDateFormat("MM/dd/yy, hh:mm:ss a", Locale.ENGLISH);
                                } else {
                                    String strDefaultLanguage = Locale.getDefault().getLanguage();
                                    if (strDefaultLanguage.equals("ko")) {
                                        dateForm = new SimpleDateFormat("yy.MM.dd a hh:mm:ss", Locale.KOREAN);
                                    } else {
                                        dateForm = new SimpleDateFormat("MM/dd/yy, hh:mm:ss a", Locale.ENGLISH);
                                    }
                                }

                                strDate = dateForm.format(dt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if ("s".equals(strType)) {
                                Type = getResources().getDrawable(R.drawable.ic_call_made);
                            } else if ("r".equals(strType)) {
                                Type = getResources().getDrawable(R.drawable.ic_call_received);
                            } else {
                                Type = getResources().getDrawable(R.drawable.ic_call_null);
                            }
                            Time = SetConvertPlayTime(strTime);
                            Size = Formatter.formatShortFileSize(this, Long.parseLong(strSize));
                            Date = strDate;

                            nCounter = nCounter + 1;
                            lPlayTime = lPlayTime + Long.parseLong(strTime);
                            lFileSize = lFileSize + Long.parseLong(strSize);

                            MyDessert item = new MyDessert(Type, Time, Size, Date);
                            arDessert.add(item);
                            dataArrID.add(String.valueOf(nID));
                            dataArrTimestamp.add(strTimestamp + "_" + strType + "_" + strNumber + "_" + strName + strFormat + "/Record");
                            dataArrDate.add(strTimestamp);
                            dataArrPlayTime.add(strTime);
                            dataArrMemo.add(strMemo);
                            String strCallType = null;
                            if ("s".equals(strType)) {
                                strCallType = getResources().getString(R.string.app_outgoingcalls);
                            } else if ("r".equals(strType)) {
                                strCallType = getResources().getString(R.string.app_incomingcall);
                            }
                            dataArrReadMore.add(strName + "_" + PhoneNumberUtils.formatNumber(strNumber) + "_" + SetConvertPlayTime(strTime) + "_" + Formatter.formatShortFileSize(this, Long.parseLong(strSize)) + "_" + strDate + "_" + strCallType + "_" + strMemo);
                            dataArrImportant.add(strCategory);

                        }
                        break;
                }
            }
        }

        mDbHelper.close();
        mDb.close();
        mCursor.close();

        // No matches shows the empty-state image and texts and hides the list and play button; any
        // match does the reverse.
        if (nCounter == 0) {
            ImageView.setVisibility(View.VISIBLE);
            TextView1.setVisibility(View.VISIBLE);
            TextView2.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            fabPlay.setVisibility(View.GONE);
        } else {
            ImageView.setVisibility(View.GONE);
            TextView1.setVisibility(View.GONE);
            TextView2.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            fabPlay.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Turns a millisecond string into HH:MM:SS. Example: 3725000 gives 3725 seconds, 1 hour, (3725
     * - 3600) / 60 = 2 minutes and 3725 - 3720 = 5 seconds, so 01:02:05. Non-numeric input throws
     * NumberFormatException.
     */
    public String SetConvertPlayTime(String strTime) {
        String strPlayTime;

        long timeMiliSeconds = Long.parseLong(strTime);

        // Integer division drops leftover milliseconds, so 1999 becomes 1 second and prints as
        // 00:00:01.
        timeMiliSeconds = timeMiliSeconds / 1000;
        long nPlayUnitH = timeMiliSeconds / 3600;
        // Minutes and seconds are what remains after removing whole hours, then whole minutes.
        long nPlayUnitM = (timeMiliSeconds - (nPlayUnitH * 3600)) / 60;
        long nPlayUnitS = (timeMiliSeconds - (nPlayUnitH * 3600 + nPlayUnitM * 60));

        // %02d only pads to two digits, so 100 hours or more print in full, for example 360000
        // seconds as 100:00:00.
        String strPlayUnitH = String.format("%02d", nPlayUnitH);
        String strPlayUnitM = String.format("%02d", nPlayUnitM);
        String strPlayUnitS = String.format("%02d", nPlayUnitS);

        strPlayTime = strPlayUnitH + ":" + strPlayUnitM + ":" + strPlayUnitS;

        return strPlayTime;
    }

    /**
     * Reports count, total play time and total size of the checked rows by re-reading the whole
     * table and matching each row's _date against the dates at the selected positions, so every
     * stored row sharing a selected date is counted.
     */
    public void GetLoadInfo() {
        int nListIndex = dataArrSelect.size();
        if (nListIndex == 0) {
            Toast.makeText(getApplicationContext(), R.string.app_select_empty, Toast.LENGTH_SHORT).show();
        } else {

            int nItemCount = 0;
            // Locals shadow the fields, so the totals GetLoadData computed stay as they were.
            long lPlayTime = 0;
            long lFileSize = 0;

            mDbHelper = new DbHelper(this);
            mDb = mDbHelper.getWritableDatabase();

            mCursor = mDb.rawQuery("select _id, _date, _number, _name, _time, _size, _type, _memo, _category, _format text from savecall ORDER BY _date DESC", null);

            String strSelectDate, strDate, strTime, strSize;

            for (int nCursor = 0; nCursor < mCursor.getCount(); nCursor++) {
                boolean bSelectCheck = false;
                mCursor.moveToNext();
                strDate = mCursor.getString(1);
                strTime = mCursor.getString(4);
                strSize = mCursor.getString(5);
                // Scans all selected positions for each stored row; a match sets the flag without
                // leaving the loop, and the row still counts once however many selected positions
                // share its date.
                for (int i = 0; i < nListIndex; i++) {
                    int nIndex = Integer.parseInt(dataArrSelect.get(i));
                    strSelectDate = dataArrDate.get(nIndex);
                    if (strSelectDate.equals(strDate)) {
                        bSelectCheck = true;
                    }
                }
                if (bSelectCheck) {
                    nItemCount = nItemCount + 1;
                    lPlayTime = lPlayTime + Long.parseLong(strTime);
                    lFileSize = lFileSize + Long.parseLong(strSize);
                }
            }

            mDbHelper.close();
            mDb.close();
            mCursor.close();

            // Example: two selected rows of 65000 and 125000 milliseconds total 190000, shown as
            // 00:03:10; the title is the search text in mode 2 and the contact name otherwise.
            LoadCustomReportSheet(nMenu == 2 ? strSelectSearch : strSelectName, String.valueOf(nItemCount), SetConvertPlayTime(Long.toString(lPlayTime)), Formatter.formatShortFileSize(getBaseContext(), lFileSize));

        }
    }

    /**
     * After confirmation, sets _category to Trash for the row of each selected position; rows stay
     * in the table and recording files on storage are left alone.
     */
    public void SetDeleteFile() {
        // 삭제
        final int nListIndex = dataArrSelect.size();
        if (nListIndex == 0) {
            Toast.makeText(getApplicationContext(), R.string.app_select_empty, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builderDelete = new AlertDialog.Builder(this);
            builderDelete.setTitle(getString(R.string.content_info_delete_title))
                    .setMessage(getString(R.string.content_info_delete_sub))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.content_info_delete_title),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // A helper and database are opened and closed around each
                                    // single update.
                                    for (int n = 0; n < nListIndex; n++) {

                                        mDbHelper = new DbHelper(getBaseContext());
                                        mDb = mDbHelper.getWritableDatabase();

                                        // Selected positions map to dates through dataArrDate, so
                                        // this loop has to run before the lists are cleared below.
                                        mDb.execSQL("update savecall set _category = 'Trash'" + " where _date = " + dataArrDate.get(Integer.parseInt(dataArrSelect.get(n))) + ";");

                                        mDbHelper.close();
                                        mDb.close();

                                    }

                                    // Puts back the mode's title in place of the selection count.
                                    toolbar.setTitle(nMenu == 2 ? strSelectSearch : strSelectName);

                                    nCheckCounter = 0;
                                    // GetLoadData only appends, so the lists are emptied first.
                                    // After the reload, mode 0 drops the trashed rows, and mode 1
                                    // drops them unless the folder itself is Trash.
                                    arDessert.clear();
                                    dataArrSelect.clear();
                                    dataArrDate.clear();
                                    dataArrTimestamp.clear();
                                    dataArrPlayTime.clear();
                                    dataArrMemo.clear();
                                    dataArrReadMore.clear();
                                    dataArrImportant.clear();

                                    GetLoadData();
                                    adapter.notifyDataSetChanged();

                                    // Writes a change flag under refresh in the prefDB preferences
                                    // file: 1 after deletions, 2 after a folder change.
                                    SharedPreferences pref = getSharedPreferences("prefDB", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("refresh", "1");
                                    editor.apply();

                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.content_info_delete_complete), Toast.LENGTH_SHORT).show();

                                }
                            })
                    .setNegativeButton(getString(R.string.app_message_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialogDelete = builderDelete.create();
            dialogDelete.setCanceledOnTouchOutside(true);
            dialogDelete.show();
        }
    }

    /**
     * Shows a centered dialog of six actions for one row, titled with the name and formatted
     * number; every action handler captures the row's position and dismisses the sheet once it has
     * acted.
     */
    public void LoadCustomMenuSheet(String strName, String strNumber, final int position) {

        // The new LinearLayout only supplies layout parameters for inflation; attachToRoot false
        // keeps the view detached so the dialog can take it as content.
        View view = getLayoutInflater().inflate(R.layout.custom_dialog_info, new LinearLayout(mContext), false);

        TextView txtTitle = view.findViewById(R.id.txt_title);
        TextView txtPlay = view.findViewById(R.id.txt_play);
        TextView txtDelete = view.findViewById(R.id.txt_delete);
        TextView txtMemo = view.findViewById(R.id.txt_memo);
        TextView txtFolder = view.findViewById(R.id.txt_folder);
        TextView txtShare = view.findViewById(R.id.txt_share);
        TextView txtDetails = view.findViewById(R.id.txt_details);

        String strSheetTitle = strName + "(" + PhoneNumberUtils.formatNumber(strNumber) + ")";
        txtTitle.setText(strSheetTitle);

        final Dialog mBottomSheetDialog = new Dialog(this);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Width spans the screen while height wraps the content.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
        mBottomSheetDialog.show();

        txtPlay.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Same path as a short tap on the row, built from this row's file name and folder.
                String[] arr = dataArrTimestamp.get(position).split("/");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/SaveCall/" + arr[1] + "/" + arr[0]), "audio/mp3");
                startActivity(i);

                mBottomSheetDialog.dismiss();

            }
        });
        txtDelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                AlertDialog.Builder builderDelete = new AlertDialog.Builder(InfoActivity.this);
                builderDelete.setTitle(getString(R.string.content_info_delete_title))
                        .setMessage(getString(R.string.content_info_delete_sub))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.content_info_delete_title),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        mDbHelper = new DbHelper(getBaseContext());
                                        mDb = mDbHelper.getWritableDatabase();

                                        // Only this one row is updated; the lists are then edited
                                        // in place instead of reloaded.
                                        mDb.execSQL("update savecall set _category = 'Trash'" + " where _date = " + dataArrDate.get(position) + ";");

                                        mDbHelper.close();
                                        mDb.close();

                                        // Removing a row shifts every later position down by one,
                                        // so stored selection positions would point at other rows;
                                        // the selection is cleared below for that reason.
                                        arDessert.remove(position);
                                        dataArrDate.remove(position);
                                        dataArrTimestamp.remove(position);
                                        dataArrPlayTime.remove(position);
                                        dataArrMemo.remove(position);
                                        dataArrReadMore.remove(position);
                                        dataArrImportant.remove(position);

                                        list.clearChoices();
                                        dataArrSelect.clear();
                                        nCheckCounter = 0;
                                        toolbar.setTitle(nMenu == 2 ? strSelectSearch : strSelectName);
                                        adapter.notifyDataSetChanged();

                                        SharedPreferences pref = getSharedPreferences("prefDB", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString("refresh", "1");
                                        editor.apply();

                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.content_info_delete_complete), Toast.LENGTH_SHORT).show();

                                        // Closes the screen once the last listed row has been
                                        // removed.
                                        if (dataArrDate.size() == 0) {
                                            finish();
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.app_message_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialogDelete = builderDelete.create();
                dialogDelete.setCanceledOnTouchOutside(true);
                dialogDelete.show();

                mBottomSheetDialog.dismiss();

            }
        });
        txtMemo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                AlertDialog.Builder builderMemo = new AlertDialog.Builder(InfoActivity.this);
                builderMemo.setTitle(getResources().getString(R.string.content_info_memo_title));
                // The current memo appears as the dialog message while the input field starts
                // empty.
                builderMemo.setMessage(dataArrMemo.get(position));

                final EditText input = new EditText(InfoActivity.this);

                builderMemo.setView(input);

                builderMemo.setPositiveButton(getResources().getString(R.string.app_message_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = input.getText().toString();
                                // Empty input leaves the stored memo unchanged.
                                if (!value.equals("")) {
                                    mDbHelper = new DbHelper(getBaseContext());
                                    mDb = mDbHelper.getWritableDatabase();

                                    // The memo is passed as a bind argument, so quotes or other
                                    // SQL characters in it are stored literally.
                                    mDb.execSQL("update savecall set _memo = ? where _date = ?;", new Object[]{value, dataArrDate.get(position)});

                                    mDbHelper.close();
                                    mDb.close();

                                    // Updates the in-memory memo that the details dialog reads;
                                    // dataArrReadMore keeps the memo text it was built with.
                                    dataArrMemo.set(position, value);

                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.content_info_memo_complete), Toast.LENGTH_SHORT).show();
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
                // Opens the soft keyboard together with the dialog so typing can start at once.
                dialogMemo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialogMemo.show();

                mBottomSheetDialog.dismiss();

            }
        });
        txtFolder.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Index 6 (Unregistered) stays for a category that matches none of the names, such
                // as Trash.
                int nFolder = 6;
                // Tests whether the stored category is a substring of each literal, in order;
                // Family gives 3 and Friend gives 5.
                if ("Business".contains(dataArrImportant.get(position))) {
                    nFolder = 0;
                } else if ("Customer".contains(dataArrImportant.get(position))) {
                    nFolder = 1;
                } else if ("Education".contains(dataArrImportant.get(position))) {
                    nFolder = 2;
                } else if ("Family".contains(dataArrImportant.get(position))) {
                    nFolder = 3;
                } else if ("Favorites".contains(dataArrImportant.get(position))) {
                    nFolder = 4;
                } else if ("Friend".contains(dataArrImportant.get(position))) {
                    nFolder = 5;
                } else if ("Unregistered".contains(dataArrImportant.get(position))) {
                    nFolder = 6;
                }

                // The order of these labels must match the indices 0 to 6 used in the preselection
                // above and the switch below.
                CharSequence[] items = {
                        getString(R.string.content_folder_business),
                        getString(R.string.content_folder_customer),
                        getString(R.string.content_folder_education),
                        getString(R.string.content_folder_family),
                        getString(R.string.content_folder_favorites),
                        getString(R.string.content_folder_friend),
                        getString(R.string.content_folder_unregistered)
                };

                AlertDialog.Builder bFolder = new AlertDialog.Builder(InfoActivity.this);
                bFolder.setTitle(getString(R.string.action_custom_sheet_folder));
                // Tapping a choice applies it at once; there is no confirming button.
                bFolder.setSingleChoiceItems(items, nFolder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        mDbHelper = new DbHelper(getBaseContext());
                        mDb = mDbHelper.getWritableDatabase();
                        switch (item) {
                            case 0:
                                // Each case writes the category to the database and mirrors it
                                // into dataArrImportant.
                                mDb.execSQL("update savecall set _category = 'Business'" + " where _date = " + dataArrDate.get(position) + ";");
                                dataArrImportant.set(position, "Business");
                                break;
                            case 1:
                                mDb.execSQL("update savecall set _category = 'Customer'" + " where _date = " + dataArrDate.get(position) + ";");
                                dataArrImportant.set(position, "Customer");
                                break;
                            case 2:
                                mDb.execSQL("update savecall set _category = 'Education'" + " where _date = " + dataArrDate.get(position) + ";");
                                dataArrImportant.set(position, "Education");
                                break;
                            case 3:
                                mDb.execSQL("update savecall set _category = 'Family'" + " where _date = " + dataArrDate.get(position) + ";");
                                dataArrImportant.set(position, "Family");
                                break;
                            case 4:
                                mDb.execSQL("update savecall set _category = 'Favorites'" + " where _date = " + dataArrDate.get(position) + ";");
                                dataArrImportant.set(position, "Favorites");
                                break;
                            case 5:
                                mDb.execSQL("update savecall set _category = 'Friend'" + " where _date = " + dataArrDate.get(position) + ";");
                                dataArrImportant.set(position, "Friend");
                                break;
                            case 6:
                                mDb.execSQL("update savecall set _category = 'Unregistered'" + " where _date = " + dataArrDate.get(position) + ";");
                                dataArrImportant.set(position, "Unregistered");
                                break;
                        }
                        mDbHelper.close();
                        mDb.close();
                        Toast.makeText(getBaseContext(), getString(R.string.content_info_folder), Toast.LENGTH_SHORT).show();

                        dialog.dismiss();

                        toolbar.setTitle(nMenu == 2 ? strSelectSearch : strSelectName);

                        // Reloads because in mode 1 the row leaves the list once its new folder no
                        // longer equals strSelectFolder.
                        nCheckCounter = 0;
                        arDessert.clear();
                        dataArrSelect.clear();
                        dataArrDate.clear();
                        dataArrTimestamp.clear();
                        dataArrPlayTime.clear();
                        dataArrMemo.clear();
                        dataArrReadMore.clear();
                        dataArrImportant.clear();

                        GetLoadData();
                        adapter.notifyDataSetChanged();

                        SharedPreferences pref = getSharedPreferences("prefDB", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // The value 2 tells a folder change apart from the deletions, which write
                        // 1.
                        editor.putString("refresh", "2");
                        editor.apply();

                    }
                });
                bFolder.setNegativeButton(getResources().getString(R.string.app_message_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialogFolder = bFolder.create();
                dialogFolder.setCanceledOnTouchOutside(true);
                dialogFolder.show();

                mBottomSheetDialog.dismiss();

            }
        });
        txtShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Copies the recording into SaveCall/Share. The copy's name has .amr, .mp4 or .3gp
                // replaced by .mp3, and ":" replaced by "_". Only the name changes; the bytes are
                // copied as they are. If the copy fails, a toast says so and nothing is shared.
                String[] arrShare = dataArrTimestamp.get(position).split("/");
                String strShareFileName, strConvertFile;

                strShareFileName = arrShare[0];
                strConvertFile = strShareFileName;
                strConvertFile = strConvertFile.replace(".amr", ".mp3");
                strConvertFile = strConvertFile.replace(".mp4", ".mp3");
                strConvertFile = strConvertFile.replace(".3gp", ".mp3");
                strConvertFile = strConvertFile.replace(":", "_");

                // Source is the recording under its folder; the copy goes into SaveCall/Share,
                // which must already exist or opening the output stream throws and the catch shows
                // the failure toast.
                String strSubPath = Environment.getExternalStorageDirectory() + "/SaveCall" + "/" + arrShare[1] + "/" + strShareFileName;
                String strSharePath = Environment.getExternalStorageDirectory() + "/SaveCall/" + "Share" + "/" + strConvertFile;

                try (FileInputStream mFile = new FileInputStream(strSubPath);
                     FileOutputStream nFile = new FileOutputStream(strSharePath)) {

                    byte[] buf = new byte[1024];
                    int numRead = 0;

                    BufferedInputStream in = new BufferedInputStream(mFile);
                    BufferedOutputStream out = new BufferedOutputStream(nFile);

                    while (true) {
                        numRead = in.read(buf, 0, 1024);
                        if (numRead == -1) {
                            break;
                        }
                        out.write(buf, 0, numRead);
                    }

                    // Closing the buffered output flushes its last partial buffer;
                    // try-with-resources closes only the raw streams, so without this the tail of
                    // the copy would never reach the file.
                    out.close();
                    in.close();
                    nFile.close();
                    mFile.close();

                } catch (Exception e) {
                    Log.d("debug", "SetShare");
                    Toast.makeText(getBaseContext(), getString(R.string.content_info_share_fail), Toast.LENGTH_SHORT).show();
                    mBottomSheetDialog.dismiss();
                    return;
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("audio/mp3");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.content_info_share_send));
                // Attaches the copy in SaveCall/Share by file URI, with the app name as subject
                // and a fixed message as text.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + strSharePath));

                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.content_info_share_title)));

                mBottomSheetDialog.dismiss();

            }
        });
        txtDetails.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Indices 0 to 5 come from dataArrReadMore; the memo line reads dataArrMemo
                // instead, so memos saved since the load show their new text.
                String[] arrDetails = dataArrReadMore.get(position).split("_");

                AlertDialog.Builder alertDetails = new AlertDialog.Builder(InfoActivity.this);
                alertDetails.setTitle(arrDetails[0]);
                alertDetails.setMessage(
                        getString(R.string.action_details_number) + " : " + arrDetails[1] + "\n"
                                + getString(R.string.action_details_time) + " : " + arrDetails[2] + "\n"
                                + getString(R.string.action_details_size) + " : " + arrDetails[3] + "\n"
                                + getString(R.string.action_details_date) + " : " + arrDetails[4] + "\n"
                                + getString(R.string.action_details_type) + " : " + arrDetails[5] + "\n"
                                + getString(R.string.action_details_memo) + " : " + dataArrMemo.get(position));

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
     * Shows a title and three label : value lines for record count, play time and size in a
     * centered full-width dialog; the caller passes every value already formatted.
     */
    public void LoadCustomReportSheet(String strName, String strRecord, String strTime, String strSize) {

        View view = getLayoutInflater().inflate(R.layout.custom_dialog_report, new LinearLayout(mContext), false);

        TextView txtTitle = view.findViewById(R.id.txt_title);
        TextView txtRecord = view.findViewById(R.id.txt_record);
        TextView txtTime = view.findViewById(R.id.txt_time);
        TextView txtSize = view.findViewById(R.id.txt_size);

        txtTitle.setText(strName);

        String strRecordSheet = getString(R.string.action_custom_sheet_record) + " : " + strRecord;
        String strTimeSheet = getString(R.string.action_custom_sheet_time) + " : " + strTime;
        String strSizeSheet = getString(R.string.action_custom_sheet_size) + " : " + strSize;

        txtRecord.setText(strRecordSheet);
        txtTime.setText(strTimeSheet);
        txtSize.setText(strSizeSheet);

        Dialog mBottomSheetDialog = new Dialog(this);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
        mBottomSheetDialog.show();

    }

    // ----------------------------------------------------------------------------------------

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            String[] arr = dataArrTimestamp.get(position).split("/");

            String strPath = Environment.getExternalStorageDirectory() + "/SaveCall/" + arr[1] + "/";
            String strFileName = arr[0];

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + strPath + strFileName), "audio/mp3");
            startActivity(i);

        }
    };

    AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        // Returning true consumes the long press so the short-tap listener does not also play the
        // row.
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            String[] arrDetails = dataArrReadMore.get(position).split("_");
            LoadCustomMenuSheet(arrDetails[0], arrDetails[1], position);

            return true;

        }
    };

    /**
     * Binds arD, which is the activity's arDessert, to list rows and owns the check-box toggling
     * that maintains dataArrSelect, nCheckCounter and the toolbar title.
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
            // Returns the play-time text rather than the row object.
            return arD.get(position).Time;
        }

        public long getItemId(int position) {
            // The position itself serves as the id, matching how the handlers index the parallel
            // lists.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views; all text, icons and listeners are set again on every call
            // so nothing from the previous row carries over.
            if (convertView == null) {
                convertView = inflacter.inflate(layout, parent, false);
            }

            RelativeLayout FrameProfile = convertView.findViewById(R.id.FrameProfile);
            final ImageView imgCheckBox = convertView.findViewById(R.id.imgCheckBox);
            ImageView imgType = convertView.findViewById(R.id.imgType);
            TextView txtTime = convertView.findViewById(R.id.txtTime);
            TextView txtSize = convertView.findViewById(R.id.txtSize);
            TextView txtDate = convertView.findViewById(R.id.txtDate);

            imgType.setImageDrawable(arD.get(position).Type);
            txtTime.setText(arD.get(position).Time);
            txtSize.setText(arD.get(position).Size);
            txtDate.setText(arD.get(position).Date);

            // A row shows as checked when its position string is in dataArrSelect, so recycled
            // views redraw the right state.
            Boolean bCheck = false;
            for (int n = 0; n < dataArrSelect.size(); n++) {
                String strI = dataArrSelect.get(n);
                String strPosition = String.valueOf(position);
                if (strI.equals(strPosition)) {
                    bCheck = true;
                }
            }
            if (bCheck) {
                imgCheckBox.setBackgroundResource(R.drawable.ic_list_check_click);
            } else {
                imgCheckBox.setBackgroundResource(R.drawable.ic_list_check);
            }

            // A tap on the profile area behaves exactly like a tap on the check box.
            FrameProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgCheckBox.callOnClick();
                }
            });

            FrameProfile.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press also toggles this row's check before opening the action sheet.
                    imgCheckBox.callOnClick();

                    String[] arrDetails = dataArrReadMore.get(position).split("_");
                    LoadCustomMenuSheet(arrDetails[0], arrDetails[1], position);

                    return true;
                }
            });

            imgCheckBox.setOnClickListener(new View.OnClickListener() { // 이미지 클릭 했다가 다시 클릭 했을때 해제 하기 위해서
                @Override
                public void onClick(View v) {
                    // Toggles this position in dataArrSelect and moves nCheckCounter the same way,
                    // retitling the toolbar with the count.
                    String strIndex = String.valueOf(position);
                    boolean bCheck = false;
                    int nCheck = 0;

                    // With nothing selected yet, the position is simply added.
                    if (dataArrSelect.size() == 0) {
                        imgCheckBox.setBackgroundResource(R.drawable.ic_list_check_click);

                        Animation animation;
                        animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                        imgCheckBox.startAnimation(animation);

                        nCheckCounter = nCheckCounter + 1;
                        toolbar.setTitle(String.valueOf(nCheckCounter) + getString(R.string.content_info_list_select));

                        dataArrSelect.add(strIndex);
                    } else {

                        // Finds this position's index in dataArrSelect, if present, so it can be
                        // removed.
                        for (int n = 0; n < dataArrSelect.size(); n++) {
                            String strI = dataArrSelect.get(n);
                            if (strI.equals(strIndex)) {
                                nCheck = n;
                                bCheck = true;
                            }
                        }

                        if (bCheck) {
                            imgCheckBox.setBackgroundResource(R.drawable.ic_list_check);

                            Animation animation;
                            animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                            imgCheckBox.startAnimation(animation);

                            // Example: with 3 rows checked, unchecking one shows 2 followed by the
                            // selection suffix string.
                            nCheckCounter = nCheckCounter - 1;
                            toolbar.setTitle(String.valueOf(nCheckCounter) + getString(R.string.content_info_list_select));

                            dataArrSelect.remove(nCheck);
                        } else {
                            imgCheckBox.setBackgroundResource(R.drawable.ic_list_check_click);

                            Animation animation;
                            animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                            imgCheckBox.startAnimation(animation);

                            nCheckCounter = nCheckCounter + 1;
                            toolbar.setTitle(String.valueOf(nCheckCounter) + getString(R.string.content_info_list_select));

                            dataArrSelect.add(strIndex);
                        }

                        // When the last row is unchecked, the counter resets, rows redraw and the
                        // mode's title returns.
                        if (dataArrSelect.size() == 0) {
                            dataArrSelect.clear();
                            nCheckCounter = 0;
                            adapter.notifyDataSetChanged();

                            if (nMenu == 0 || nMenu == 1) {
                                toolbar.setTitle(strSelectName);
                            } else if (nMenu == 2) {
                                toolbar.setTitle(strSelectSearch);
                            }

                        }

                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Display values for one row: call-type icon, formatted play time, formatted size and display
     * date.
     */
    class MyDessert {
        Drawable Type;
        String Time;
        String Size;
        String Date;

        MyDessert(Drawable aType, String aTime, String aSize, String aDate) {
            Type = aType;
            Time = aTime;
            Size = aSize;
            Date = aDate;
        }
    }

    /**
     * Opens savecall.db at version 1; every column except _id is text, which is why time and size
     * are parsed with Long.parseLong wherever they are used.
     */
    class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, "savecall.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table savecall(" +
                    "_id integer PRIMARY KEY autoincrement, " +
                    "_date text, " +
                    "_number text, " +
                    "_name text, " +
                    "_time text, " +
                    "_size text, " +
                    "_type text, " +
                    "_memo text, " +
                    "_category text, " +
                    "_format text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version bump drops the table, losing every stored row, before onCreate recreates
            // it empty.
            db.execSQL("drop table if exists savecall");
            onCreate(db);
        }
    }

}
