/*
 * Shows a list of name and number entries kept in a local SQLite table called filter. Entries can
 * be added by typing them or by picking a phone contact, and removed one at a time by long press
 * or together through multi-select and the toolbar delete action. GetLoadData reads the table
 * sorted by name into two parallel lists: arDessert, which the adapter renders, and dataArrNumber,
 * which holds the numbers by list position. dataArrSelect records the selected positions and
 * drives both the row highlighting and the delete handlers. After any delete, the lists are
 * cleared and rebuilt, because list positions shift once rows are removed.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import java.util.ArrayList;
import java.util.Locale;

public class FilterActivity extends AppCompatActivity {

    /**
     * Besides the screen name, the toolbar title also shows the selection count while rows are
     * checked.
     */
    Toolbar toolbar;
    /**
     * Base context, used as the inflation parent for the bottom sheet and for loading the checkbox
     * fade animation.
     */
    Context mContext;

    /**
     * The adapter holds this same list object, so any change here needs
     * adapter.notifyDataSetChanged() before it appears on screen.
     */
    ArrayList<MyDessert> arDessert;
    /**
     * The stored number for each list position, kept in the same order as arDessert; both delete
     * paths look up the number to delete by position here.
     */
    ArrayList<String> dataArrNumber;
    /**
     * Selected list positions stored as decimal strings such as "0" or "3", kept in click order
     * rather than position order.
     */
    ArrayList<String> dataArrSelect;
    MyDessertAdapter adapter;
    ListView list;

    /**
     * The helper, cursor and database are shared fields, but every method opens a fresh helper and
     * closes it before returning.
     */
    DbHelperFilter mDbHelperFilter;
    Cursor mCursorFilter;
    SQLiteDatabase mDbFilter;

    /**
     * Empty-state views, shown only when the table has no rows; the list is hidden at those times.
     */
    ImageView ImageView;
    TextView TextView1;
    TextView TextView2;

    /**
     * Static, so they are shared by every instance and reassigned on each onCreate.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Counts the rows loaded or added; GetLoadData resets it to zero and SetDBAdd increments it.
     */
    int nCount = 0;
    /**
     * Mirrors the size of dataArrSelect; it is raised and lowered alongside every add or remove
     * there, and reset to 0 whenever the selection is cleared.
     */
    int nCheckCounter = 0;

    /**
     * setContentView must come first so findViewById works. SetLanguage runs before the toolbar
     * title and empty-state strings are fetched, so those strings resolve in the chosen locale.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        mContext = this.getBaseContext();

        // Obtain the shared Tracker instance.
        analytics = GoogleAnalytics.getInstance(this);
        // Queued hits are dispatched every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        // Every menu event in onOptionsItemSelected is reported through this tracker.
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.setScreenName("필터");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // 언어설정
        SetLanguage();

        // Toolbar 설정
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_toolbar_arrow);
        toolbar.setTitle(getString(R.string.navigation_menu_filter));
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadCustomMenuSheet();
            }
        });

        // The lists are created before the adapter because the adapter keeps a reference to
        // arDessert itself, and the delete and selection code mutate these same objects later.
        arDessert = new ArrayList<MyDessert>();
        dataArrNumber = new ArrayList<String>();
        dataArrSelect = new ArrayList<String>();

        adapter = new MyDessertAdapter(this, R.layout.custom_list_filter, arDessert);
        list = (ListView) findViewById(R.id.ListView);
        list.setAdapter(adapter);

        ImageView = (ImageView) findViewById(R.id.ImageView);
        TextView1 = (TextView) findViewById(R.id.TextView1);
        TextView2 = (TextView) findViewById(R.id.TextView2);

        TextView1.setText(getString(R.string.content_filter_unknown1));
        TextView2.setText(getString(R.string.content_filter_unknown2));

        // 데이터 Loading
        GetLoadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }
    /**
     * Each handled item first sends an analytics event, then acts and returns true; unknown items
     * are passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = true;
        switch(item.getItemId()) {
            case android.R.id.home: // 화살표 버튼 클릭시 종료
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("필터")
                        .setAction("홈")
                        .setLabel("메뉴")
                        .build());
                finish();
                break;
            case R.id.action_delete: // 삭제 버튼
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("필터")
                        .setAction("삭제")
                        .setLabel("메뉴")
                        .build());
                // The selection size is captured as final so the dialog's click listener can use
                // it; a selection of zero shows a toast instead of the dialog.
                final int nListIndex = dataArrSelect.size();
                if (nListIndex == 0) {
                    Toast.makeText(getApplicationContext(), R.string.app_select_empty, Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.content_filter_delete_title))
                            .setMessage(getString(R.string.content_filter_delete_sub))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.content_filter_delete_title), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Each selected position is parsed back to an int and used to
                                    // pick its number from dataArrNumber, and every row holding
                                    // that number is deleted. For example, the selection ["2","0"]
                                    // deletes the numbers at positions 2 and then 0. A helper is
                                    // opened and closed for each entry.
                                    for (int n=0;n<nListIndex;n++) {
                                        final int nIndex = Integer.parseInt(dataArrSelect.get(n));
                                        mDbHelperFilter = new DbHelperFilter(FilterActivity.this);
                                        mDbFilter = mDbHelperFilter.getWritableDatabase();
                                        mDbFilter.execSQL("delete from filter where _number = ?;", new Object[]{dataArrNumber.get(nIndex)});
                                        mDbHelperFilter.close();
                                        mDbFilter.close();
                                    }
                                    // GetLoadData appends without clearing, so all three lists are
                                    // emptied first. The selection and title are reset because the
                                    // old positions no longer match the reloaded rows.
                                    toolbar.setTitle(getString(R.string.navigation_menu_filter));
                                    nCheckCounter = 0;
                                    dataArrNumber.clear();
                                    dataArrSelect.clear();
                                    arDessert.clear();
                                    GetLoadData();
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getBaseContext(), getString(R.string.content_filter_delete_complete), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(getString(R.string.app_message_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                break;
            case R.id.action_settings: // 환경설정 버튼
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("필터")
                        .setAction("설정")
                        .setLabel("메뉴")
                        .build());
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                startActivity(intentSettings);
                break;
            case R.id.action_help: // 도움말 버튼
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("필터")
                        .setAction("도움말")
                        .setLabel("메뉴")
                        .build());
                Intent intentHelp = new Intent(this, HelpActivity.class);
                startActivity(intentHelp);
                break;
            default:
                bReturn = super.onOptionsItemSelected(item);
        }
        return bReturn;
    }

    // 언어 설정
    public void SetLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String sLanguage = prefs.getString("language", Locale.getDefault().getLanguage());
        if("ko".equals(sLanguage)) {
            Locale ko = Locale.KOREA;
            Configuration config = new Configuration();
            config.locale = ko;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else if("en".equals(sLanguage)) {
            Locale en = Locale.US;
            Configuration config = new Configuration();
            config.locale = en;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else {
            Locale ldefault = Locale.getDefault();
            Configuration config = new Configuration();
            config.locale = ldefault;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    // 데이터 Loading
    public void GetLoadData() {
        nCount = 0;

        mDbHelperFilter = new DbHelperFilter(this);
        mDbFilter = mDbHelperFilter.getWritableDatabase();

        // The select list aliases _name as "text", but column index 2 still holds the name, and
        // index 1 holds the number.
        mCursorFilter = mDbFilter.rawQuery("select _id, _number, _name text from filter ORDER BY _name asc", null);

        if(mCursorFilter.getCount() > 0) {
            // The cursor starts before the first row, so calling moveToNext once per counted row
            // visits each row exactly once.
            for (int i=0;i<mCursorFilter.getCount();i++) {
                // 모든 레코드를 아이템 어레이리스트에 추가
                mCursorFilter.moveToNext();

                String strNumber = mCursorFilter.getString(1);
                String strName = mCursorFilter.getString(2);

                MyDessert myDessert = new MyDessert(strName, strNumber);
                // Inserting at index size() is the same as appending, so the list keeps the
                // query's name order.
                arDessert.add(arDessert.size(), myDessert);
                dataArrNumber.add(strNumber);

                nCount++;
            }

            // At least one row exists, so the list replaces the empty-state views.
            ImageView.setVisibility(View.GONE);
            TextView1.setVisibility(View.GONE);
            TextView2.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else { // 없을경우
            ImageView.setVisibility(View.VISIBLE);
            TextView1.setVisibility(View.VISIBLE);
            TextView2.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

        mDbHelperFilter.close();
        mDbFilter.close();
        mCursorFilter.close();
    }

    // 전화번호부에서 가져온 데이터 활용하기
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The projection fixes the column order, so the display name is column 0 and the
            // number is column 1.
            Cursor cursor = getContentResolver().query( data.getData(),
                    new String[] {
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    },
                    null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                String strName = cursor.getString(0);
                String strNumber = cursor.getString(1);
                cursor.close();

                // The number is formatted before saving so it matches the format of numbers
                // entered by hand, which are formatted the same way.
                SetDBAdd(strName, PhoneNumberUtils.formatNumber(strNumber));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 로컬 DB에 저장하기
    public void SetDBAdd(String strName, String strNumber) {
        boolean bFilterCheck = false;

        mDbHelperFilter = new DbHelperFilter(this);
        mDbFilter = mDbHelperFilter.getWritableDatabase();

        mCursorFilter = mDbFilter.rawQuery("select _id, _number, _name text from filter ORDER BY _name asc", null);

        // Duplicate detection compares the stored number against the already formatted number with
        // exact string equality; every path stores numbers formatted, so they compare alike.
        // The scan still reads every row after a match is found.
        if(mCursorFilter.getCount() > 0) {
            for (int i=0;i<mCursorFilter.getCount();i++) {
                // 이미 등록된 번호인지 확인
                mCursorFilter.moveToNext();

                String strDBNumber = mCursorFilter.getString(1);
                if(strNumber.equals(strDBNumber)) {
                    bFilterCheck = true;
                }
            }
        }
        // The cursor is closed before the insert, while the database stays open for the write that
        // follows.
        mCursorFilter.close();

        if(bFilterCheck) {
            Toast.makeText(getApplication(), getString(R.string.content_filter_add_overlap), Toast.LENGTH_SHORT).show();
            mDbHelperFilter.close();
            mDbFilter.close();
        } else {
            // Both values are bound as parameters, so quotes in a name are stored as typed.
            mDbFilter.execSQL("insert into filter(_number, _name) values(?, ?);", new Object[]{strNumber, strName});
            mDbHelperFilter.close();
            mDbFilter.close();

            // The new entry is appended at the end of the list rather than placed in name order;
            // it moves to its sorted place on the next GetLoadData.
            MyDessert myDessert = new MyDessert(strName, strNumber);
            arDessert.add(myDessert);
            dataArrNumber.add(strNumber);

            adapter.notifyDataSetChanged();
            nCount++;

            // The list may have been empty before this insert, so the empty-state views are hidden
            // here too.
            ImageView.setVisibility(View.GONE);
            TextView1.setVisibility(View.GONE);
            TextView2.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    // 하단메뉴 불러오기
    public void LoadCustomMenuSheet() {
        // A throwaway LinearLayout is passed as the parent, with attachToRoot false, so the root's
        // layout params are resolved without attaching it anywhere.
        View view = getLayoutInflater().inflate(R.layout.custom_dialog_filter, new LinearLayout(mContext), false);

        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        TextView txtAdd = (TextView) view.findViewById(R.id.txt_add);
        TextView txtContact = (TextView) view.findViewById(R.id.txt_contact);

        txtTitle.setText(getString(R.string.action_custom_sheet_new));

        final Dialog mBottomSheetDialog = new Dialog(this);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add dialog checks that both fields are non-empty. If either is empty, it
                // shows the same hint toast and saves nothing; otherwise the number is formatted
                // and passed to SetDBAdd.
                AlertDialog.Builder builder = new AlertDialog.Builder(FilterActivity.this);
                builder.setTitle(getString(R.string.content_filter_add));
                builder.setMessage(getString(R.string.content_filter_add_sub));
                builder.setCancelable(false);
                LayoutInflater inflater = getLayoutInflater();
                final View filterView = inflater.inflate(R.layout.custom_filter_add, new LinearLayout(FilterActivity.this), false);
                builder.setView(filterView);

                // negative 버튼 클릭시
                builder.setNegativeButton(getResources().getString(R.string.app_message_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBottomSheetDialog.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.action_custom_sheet_add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText et1 = (EditText) filterView.findViewById(R.id.editText1);
                        EditText et2 = (EditText) filterView.findViewById(R.id.editText2);
                        String strName = et1.getText().toString();
                        String strNumber = et2.getText().toString();

                        if("".equals(strName)) {
                            Toast.makeText(getApplication(), getString(R.string.content_filter_add_sub), Toast.LENGTH_SHORT).show();
                        } else if("".equals(strNumber)) {
                            Toast.makeText(getApplication(), getString(R.string.content_filter_add_sub), Toast.LENGTH_SHORT).show();
                        } else {
                            SetDBAdd(strName, PhoneNumberUtils.formatNumber(strNumber));
                        }
                    }
                });

                builder.create();
                builder.show();

                // The sheet closes as soon as the add dialog has been shown.
                mBottomSheetDialog.dismiss();
            }
        });
        txtContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking from Phone.CONTENT_URI returns the URI of one phone data row, which
                // onActivityResult then queries for the name and number.
                Intent intentContentUrl = new Intent( Intent.ACTION_PICK );
                intentContentUrl.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult( intentContentUrl, 0 );

                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * One row's display values: the name and the number, in the form shown in the list.
     */
    class MyDessert {
        String Name;
        String Number;

        MyDessert(String aName, String aNumber) {
            Name = aName;
            Number = aNumber;
        }
    }

    /**
     * Database file filter.db at schema version 1. An upgrade drops the table and recreates it,
     * discarding every stored entry.
     */
    class DbHelperFilter extends SQLiteOpenHelper {
        public DbHelperFilter(Context context) {
            super(context, "filter.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _number has no unique constraint, so duplicates are kept out only by the scan in
            // SetDBAdd.
            db.execSQL("create table filter(_id integer PRIMARY KEY autoincrement, _number text, _name text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists filter");
            onCreate(db);
        }
    }

    /**
     * Renders arD, which is the activity's arDessert. getItem returns only the name string, and
     * getItemId returns the position itself.
     */
    class MyDessertAdapter extends BaseAdapter {
        Context con;
        LayoutInflater inflacter;
        ArrayList<MyDessert> arD;
        int layout;

        public MyDessertAdapter(Context context, int alayout, ArrayList<MyDessert> aarD) {
            con = context;
            inflacter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        /**
         * Views are recycled, so the checked look is recomputed on every bind from dataArrSelect,
         * and listeners are rebound to capture this row's position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflacter.inflate(layout, parent, false);
            }

            final RelativeLayout FrameProfile = (RelativeLayout) convertView.findViewById(R.id.FrameProfile);
            final ImageView imgCheckBox = (ImageView) convertView.findViewById(R.id.imgCheckBox);
            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtInfo = (TextView) convertView.findViewById(R.id.txtNumbers);
            txtName.setText(arD.get(position).Name);
            txtInfo.setText(arD.get(position).Number);

            Boolean bCheck = false;
            // A row counts as selected when its position, written as a string, appears anywhere in
            // dataArrSelect.
            for (int n = 0; n < dataArrSelect.size(); n++) {
                String strI = dataArrSelect.get(n);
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

            // Tapping anywhere on the row behaves like tapping its checkbox.
            FrameProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgCheckBox.callOnClick();
                }
            });
            // A long press first toggles the row's selection, then offers to delete just this row.
            // If the dialog is cancelled, the toggled selection stays as it is.
            FrameProfile.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imgCheckBox.callOnClick();

                    AlertDialog.Builder builder = new AlertDialog.Builder(FilterActivity.this);
                    builder.setTitle(getString(R.string.content_filter_delete_title))
                            .setMessage(getString(R.string.content_filter_delete_sub))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.content_filter_delete_title), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mDbHelperFilter = new DbHelperFilter(FilterActivity.this);
                                    mDbFilter = mDbHelperFilter.getWritableDatabase();
                                    // Deletes every stored row whose number equals the one at this
                                    // position. The whole selection is then reset and the lists
                                    // are reloaded, as with the bulk delete.
                                    mDbFilter.execSQL("delete from filter where _number = ?;", new Object[]{dataArrNumber.get(position)});
                                    mDbHelperFilter.close();
                                    mDbFilter.close();

                                    toolbar.setTitle(getString(R.string.navigation_menu_filter));
                                    nCheckCounter = 0;
                                    dataArrNumber.clear();
                                    dataArrSelect.clear();
                                    arDessert.clear();
                                    GetLoadData();
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getBaseContext(), getString(R.string.content_filter_delete_complete), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(getString(R.string.app_message_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    return true;
                }
            });

            // Toggles this position in dataArrSelect and keeps nCheckCounter equal to its size.
            // The title shows the count followed by a suffix string. For example, with ["1"]
            // selected, tapping position 3 gives ["1","3"], a count of 2 and the title 2 plus the
            // suffix.
            imgCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strIndex = String.valueOf(position);
                    boolean bCheck = false;
                    int nCheck = 0;

                    // When nothing is selected yet, no search is needed; the row is simply marked
                    // and added.
                    if (dataArrSelect.size() == 0) {
                        imgCheckBox.setBackgroundResource(R.drawable.ic_list_check_click);
                        FrameProfile.setBackgroundColor(getResources().getColor(R.color.colorListDark));
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                        imgCheckBox.startAnimation(animation);

                        nCheckCounter = nCheckCounter + 1;
                        toolbar.setTitle(String.valueOf(nCheckCounter) + getString(R.string.content_info_list_select));
                        dataArrSelect.add(strIndex);
                    } else {
                        // Finds the index of this position within dataArrSelect, since removal
                        // must be done by index and not by list position.
                        for (int n = 0; n < dataArrSelect.size(); n++) {
                            String strI = dataArrSelect.get(n);
                            if (strI.equals(strIndex)) {
                                nCheck = n;
                                bCheck = true;
                            }
                        }

                        if (bCheck) { //체크해제
                            imgCheckBox.setBackgroundResource(R.drawable.ic_list_check);
                            FrameProfile.setBackgroundColor(getResources().getColor(R.color.colorList));
                            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                            imgCheckBox.startAnimation(animation);

                            nCheckCounter = nCheckCounter - 1;
                            toolbar.setTitle(String.valueOf(nCheckCounter) + getString(R.string.content_info_list_select));
                            dataArrSelect.remove(nCheck);
                        } else {
                            imgCheckBox.setBackgroundResource(R.drawable.ic_list_check_click);
                            FrameProfile.setBackgroundColor(getResources().getColor(R.color.colorListDark));
                            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                            imgCheckBox.startAnimation(animation);

                            nCheckCounter = nCheckCounter + 1;
                            toolbar.setTitle(String.valueOf(nCheckCounter) + getString(R.string.content_info_list_select));
                            dataArrSelect.add(strIndex);
                        }

                        // Reached only when the tap removed the last selection; the title returns
                        // to the screen name and the list is redrawn.
                        if (dataArrSelect.size() == 0) {
                            dataArrSelect.clear();
                            nCheckCounter = 0;
                            adapter.notifyDataSetChanged();
                            toolbar.setTitle(getString(R.string.navigation_menu_filter));
                        }
                    }
                }
            });

            return convertView;
        }
    }

}
