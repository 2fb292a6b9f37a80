/*
 * Builds a five-line summary of the recordings table: the row count, the incoming and outgoing
 * counts, the total duration and the total size. The language preference is applied to the
 * resources before any label is read. A single aggregate query runs through a local helper, and
 * the connection is closed before the lines go into a plain ListView. The toolbar arrow finishes
 * the screen.
 */
package net.ixrolix.savecall;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Call statistics over the savecall table, rows in Trash left out.
 */
public class AnalyticsActivity extends AppCompatActivity {

    /**
     * Static and reassigned on every onCreate; these are separate from AboutActivity's fields of
     * the same names.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);

        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.setScreenName("분석");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // 언어 설정: "ko" and "en" force a locale, any other value uses the device default.
        String sLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString("language", Locale.getDefault().getLanguage());
        Configuration config = new Configuration();
        config.locale = "ko".equals(sLanguage) ? Locale.KOREA : "en".equals(sLanguage) ? Locale.US : Locale.getDefault();
        // The layout was inflated above with the old configuration. The toolbar title and the list
        // labels are read with getString afterwards, so they follow the chosen language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_toolbar_arrow);
        toolbar.setTitle(getString(R.string.navigation_menu_analytics));
        setSupportActionBar(toolbar);

        // Opens savecall.db at version 1. The table is created only when the file has no schema
        // yet.
        DbHelper mDbHelper = new DbHelper(this);
        SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
        // _time is in milliseconds and _size in bytes; sums over no rows read as 0.
        Cursor mCursor = mDb.rawQuery("select count(*), total(_type = ?), total(_type = ?), total(_time), total(_size) from savecall where _category != ?",
                new String[]{"r", "s", "Trash"});
        // An aggregate query without GROUP BY always returns exactly one row, so moveToFirst
        // succeeds even on an empty table.
        mCursor.moveToFirst();
        // total() returns a real number; getLong truncates it. Leftover milliseconds are dropped
        // here, so 3665999 ms gives 3665 s.
        long lSeconds = mCursor.getLong(3) / 1000;

        ArrayList<String> dataArr = new ArrayList<String>();
        dataArr.add(getString(R.string.action_custom_sheet_record) + " : " + mCursor.getLong(0));
        // _type = ? is 1 for a match and 0 otherwise, so summing it counts the "r" rows here and
        // the "s" rows on the next line.
        dataArr.add(getString(R.string.app_incomingcall) + " : " + mCursor.getLong(1));
        dataArr.add(getString(R.string.app_outgoingcalls) + " : " + mCursor.getLong(2));
        // Hours are not wrapped at 24. For example, 3665 s gives 3665/3600 = 1, 65/60 = 1 and
        // 65%60 = 5, shown as "01:01:05", while 90000 s shows as "25:00:00".
        dataArr.add(getString(R.string.action_custom_sheet_time) + " : " + String.format("%02d:%02d:%02d", lSeconds / 3600, lSeconds % 3600 / 60, lSeconds % 60));
        // formatShortFileSize picks the unit and rounding. A size of 0 still produces a valid
        // string, which the empty-table test relies on.
        dataArr.add(getString(R.string.action_custom_sheet_size) + " : " + Formatter.formatShortFileSize(this, mCursor.getLong(4)));
        // The values are all copied into strings above, so the cursor and the database can be
        // closed before the adapter exists.
        mCursor.close();
        mDbHelper.close();

        ListView list = findViewById(R.id.ListView);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dataArr));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The schema must match the one that writes the recordings. Every column except _id is text,
     * and total() converts the stored numeric text when summing.
     */
    class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, "savecall.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table savecall(_id integer PRIMARY KEY autoincrement, _date text, _number text, _name text, _time text, _size text, _type text, _memo text, _category text, _format text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops the table with all its rows and rebuilds it empty.
            db.execSQL("drop table if exists savecall");
            onCreate(db);
        }
    }
}
