/*
 * Lists the call recordings or filter entries stored as files in a SaveCall folder on external
 * storage, and lets the user play, move, delete, share, search or turn recordings into filter
 * entries. The "id" argument picks one of three modes, and the mode string is also the folder name
 * that GetLoadList and SetSearch read. Each load fills two lists that stay aligned by position:
 * the raw file names, and the display rows shown by MyDessertAdapter. Every action therefore finds
 * its file by list position. Tapping a row's badge starts multi-select: selected positions collect
 * in dataArrSelectListIndex, SetListSelect swaps the toolbar menu, and SetListReset restores it
 * once a bulk action has run on the selection.
 */
package net.ixrolix.savecall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Expects getArguments() to carry an int "id". Expects the host activity to have a view with id
 * toolbar, a FragmentDrawer at fragment_navigation_drawer and a drawer_layout, because onStart,
 * SetListSelect and SetListReset look these up by id and cast them without checking.
 */
public class ListFragment extends Fragment {

    /**
     * These fields are static, so every instance overwrites them in onCreateView and all instances
     * share the last tracker created. Every event hit in this class goes through tracker.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    MyDessertAdapter adapter;
    /**
     * Holds one display row per listed file, at the same index as that file's name in dataArrSD.
     * Both lists are filled with add(0, ...) in the same loop, so adding to or removing from one
     * without the other misaligns every later row.
     */
    ArrayList<MyDessert> arDessert;
    /**
     * Holds file names only, not full paths. Each action joins a name onto "/SaveCall/<mode>/" to
     * rebuild the path.
     */
    ArrayList<String> dataArrSD;
    /**
     * Holds the selected list positions as decimal strings, newest selection first. Entries are
     * compared with equals and read back with Integer.parseInt, so each must be exactly
     * String.valueOf(position). They are only valid until the next reload.
     */
    ArrayList<String> dataArrSelectListIndex;
    ListView list;
    TextView text1;
    TextView text2;
    /**
     * Mode tag: "Record", "Important" or "Filter". It is also used verbatim as the folder name
     * under SaveCall and passed to InfoActivity, so changing a tag changes every path built from
     * it.
     */
    public String strSelectMenu = "";
    /**
     * Counts the files accepted by the last GetLoadList or SetSearch. SetRefresh shows the
     * empty-state labels when it is zero, and SetSearch puts it in its result toast.
     */
    int nCounter = 0;
    /**
     * Selection count shown as the toolbar title in select mode. SetListSelect adds one for the
     * first pick, the badge handler adds or subtracts one for later picks, and SetListReset sets
     * it back to zero. Together these keep it equal to the size of dataArrSelectListIndex.
     */
    int nCheckCounter = 0;
    /**
     * Saved in onCreateOptionsMenu. SetListSelect and SetListReset clear and refill it directly,
     * so they need onCreateOptionsMenu to have run first.
     */
    private Menu m_Menu = null;
    /**
     * Rebound each time the main menu is inflated, both in onCreateOptionsMenu and in
     * SetListReset, because clearing the menu drops the previous action view.
     */
    public SearchView searchView;

    public ListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Sets up analytics, picks the mode from the arguments, creates the empty lists and the
     * adapter, and attaches the list's click listeners. The list stays empty until onStart calls
     * SetRefresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected never
        // run, and m_Menu would stay null.
        setHasOptionsMenu(true);

        //구글 애널리틱스
        analytics = GoogleAnalytics.getInstance(getActivity());
        // Queued hits are sent every 1800 seconds (30 minutes) instead of at the library's default
        // interval.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.setScreenName("리스트");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // 1 selects Record, 2 Important and 3 Filter. Any other value leaves strSelectMenu empty,
        // so none of the mode branches in this class apply.
        int id = getArguments().getInt("id");
        if (id == 1) {
            strSelectMenu = "Record";
        } else if (id == 2) {
            strSelectMenu = "Important";
        } else if (id == 3) {
            strSelectMenu = "Filter";
        }

        arDessert = new ArrayList<MyDessert>();
        dataArrSD = new ArrayList<String>();
        dataArrSelectListIndex = new ArrayList<String>();

        // The adapter keeps this same arDessert instance. Later clear and add calls on arDessert
        // therefore show up after notifyDataSetChanged, with no new adapter needed.
        adapter = new MyDessertAdapter(getActivity(), R.layout.activity_list, arDessert);

        list = (ListView) rootView.findViewById(R.id.listView);
        list.setAdapter(adapter);
        // A short tap opens the details or a filter-delete prompt, and a long press opens the
        // quick-action menu. Selection is handled by the badge inside each row, not by these
        // listeners.
        list.setOnItemClickListener(mItemClickListener);
        list.setOnItemLongClickListener(mItemLongClickListener);

        text1 = (TextView) rootView.findViewById(R.id.label1);
        text2 = (TextView) rootView.findViewById(R.id.label2);
        // text1 and text2 are the empty-state labels, and text2 gets a message for the current
        // mode. SetRefresh hides both when the folder has entries.
        text1.setText(getString(R.string.fragment_title));

        if ("Record".equals(strSelectMenu)) {
            text2.setText(getString(R.string.fragment_record));
        } else if ("Important".equals(strSelectMenu)) {
            text2.setText(getString(R.string.fragment_infortant));
        } else if ("Filter".equals(strSelectMenu)) {
            text2.setText(getString(R.string.fragment_filter));
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Filter mode gets menu_filter, which has no search box. The other modes get menu_main with a
     * search view, so SetSearch never runs in Filter mode and has no Filter parsing branch.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        m_Menu = menu;

        if (strSelectMenu.equals("Filter")) {
            inflater.inflate(R.menu.menu_filter, menu);
        } else {
            inflater.inflate(R.menu.menu_main, menu);

            //search
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();
            searchView.setQueryHint(getString(R.string.action_search));
            // Only submitting runs a search. Typing does nothing, so the list changes only when
            // the user confirms the query.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    //검색
                    SetSearch(s);

                    // Returning false lets SearchView continue its default submit handling after
                    // SetSearch has rebuilt the list.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            });
        }
    }

    /**
     * Dispatches toolbar actions, and each known action logs an analytics event first.
     * Selection-menu items call a bulk method on dataArrSelectListIndex and return false. Add,
     * settings, help and about return true, and unknown ids return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() == R.id.action_select_record_important) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("보관함이동")
                    .build());
            //레코더에서 보관함이동
            SetMoveFile();
            // SetMoveFile reads strSelectMenu to choose the direction, so the same call also
            // serves the cancel item in Important mode below.
            return false;

        } else if (item.getItemId() == R.id.action_select_record_filter) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("필터추가")
                    .build());
            //레코더에서 필터추가
            SetFilterAdd();
            return false;

        } else if (item.getItemId() == R.id.action_select_record_delete) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("녹음기록삭제")
                    .build());
            //레코더에서 녹음기록삭제
            SetDeleteFile();
            return false;

        } else if (item.getItemId() == R.id.action_select_important_cancel) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("보관취소")
                    .build());
            //보관함에서 보관취소
            SetMoveFile();
            return false;

        } else if (item.getItemId() == R.id.action_select_important_filter) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("필터추가")
                    .build());
            //보관함에서 필터추가
            SetFilterAdd();
            return false;

        } else if (item.getItemId() == R.id.action_select_important_delete) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("보관함삭제")
                    .build());
            //보관함에서 보관함삭제
            SetDeleteFile();
            return false;

        } else if (item.getItemId() == R.id.action_select_filter_delete) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("필터삭제")
                    .build());
            //필터함에서 필터삭제
            SetDeleteFile();
            return false;

        } else if (item.getItemId() == R.id.action_add) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("필터추가")
                    .build());

            // Index 0 opens the contact picker and index 1 opens manual entry; the switch below
            // relies on this order.
            CharSequence[] items = {
                    getResources().getString(R.string.action_filter_contact),
                    getResources().getString(R.string.action_filter_direct)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.action_filter))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int index) {
                            switch (index) {
                                case 0:
                                    //연락처
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                    // Request code 0 is not checked later: onActivityResult treats
                                    // any OK result as a picked contact and writes a filter file
                                    // from it.
                                    startActivityForResult(intent, 0);
                                    break;
                                case 1:
                                    //직접입력
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                    builder.setTitle(getString(R.string.action_filter));
                                    builder.setMessage(getString(R.string.filter_dialog_sub));
                                    builder.setCancelable(false);

                                    // The inner dialog needs its own inflater. Inflating into a
                                    // throwaway LinearLayout with attachToRoot false lets the
                                    // layout's root parameters resolve without attaching the view
                                    // anywhere.
                                    LayoutInflater inflater = getLayoutInflater(getArguments());
                                    final View filterView = inflater.inflate(R.layout.dialog_filter, new LinearLayout(getActivity()), false);

                                    builder.setView(filterView);

                                    builder.setNegativeButton(getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    builder.setPositiveButton(getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EditText et1 = (EditText) filterView.findViewById(R.id.editText1);
                                            EditText et2 = (EditText) filterView.findViewById(R.id.editText2);

                                            String strName = et1.getText().toString();
                                            String strNumber = et2.getText().toString();

                                            // Both fields must be non-empty. If either is empty,
                                            // only the hint toast appears, and the positive button
                                            // has already closed the dialog, so the user must
                                            // start again.
                                            if ("".equals(strName)) {
                                                Toast.makeText(getActivity(), getString(R.string.filter_dialog_sub), Toast.LENGTH_SHORT).show();
                                            } else if ("".equals(strNumber)) {
                                                Toast.makeText(getActivity(), getString(R.string.filter_dialog_sub), Toast.LENGTH_SHORT).show();
                                            } else {
                                                String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                                // The filter is stored as an empty file named
                                                // "<name>_<number>" in the Filter folder, and
                                                // GetLoadList splits that name on "_" back into name
                                                // and number. A part that contains "_" therefore
                                                // does not come back unchanged. Writing an empty
                                                // string creates the file, or empties an existing
                                                // file with the same name.
                                                File file = new File(sdCardPath + "/SaveCall/Filter/" + strName + "_" + strNumber);
                                                try {
                                                    FileOutputStream fos = new FileOutputStream(file);
                                                    String msg = "";
                                                    fos.write(msg.getBytes());
                                                    fos.close();
                                                    SetRefresh();
                                                } catch (Exception e) {
                                                    System.out.println("debug : onOptionsItemSelected");
                                                }
                                            }
                                        }
                                    });

                                    builder.create();
                                    builder.show();
                                    break;
                            }
                        }
                    });
            // Tapping outside closes the chooser without picking anything.
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } else if (item.getItemId() == R.id.action_settings) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("설정")
                    .build());

            // The theme chosen in settings is applied when onStart runs SetThemeLoad again on
            // return to this fragment.
            Intent intentSetting = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intentSetting);

        } else if (item.getItemId() == R.id.action_help) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("메인")
                    .setAction("메뉴클릭")
                    .setLabel("도움말")
                    .build());
            Intent intentHelp = new Intent(getActivity(), HelpActivity.class);
            startActivity(intentHelp);

        } else if (item.getItemId() == R.id.action_about) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("리스트")
                    .setAction("메뉴클릭")
                    .setLabel("정보")
                    .build());

            Intent intentAbout = new Intent(getActivity(), AboutActivity.class);
            startActivity(intentAbout);

        } else {
            // Returning false for unhandled ids lets the activity or other fragments handle the
            // item.
            return false;
        }

        return true;
    }

    /**
     * Reads the "theme" preference, defaulting to "default", and paints the toolbar with the
     * matching color. On Lollipop and later it also paints the status bar with that color's dark
     * variant. A value that matches no branch leaves the current colors unchanged. SetListReset
     * calls this to replace the selection colors.
     */
    public void SetThemeLoad() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String strGetTheme = prefs.getString("theme", "default");

        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        if ("default".equals(strGetTheme)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.main));
        } else if ("deeppurple".equals(strGetTheme)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.deeppurple));
        } else if ("indigo".equals(strGetTheme)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.indigo));
        } else if ("teal".equals(strGetTheme)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.teal));
        } else if ("deeporange".equals(strGetTheme)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.deeporange));
        } else if ("brown".equals(strGetTheme)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.brown));
        } else if ("blackgrey".equals(strGetTheme)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.blackgrey));
        } else if ("bluegrey".equals(strGetTheme)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.bluegrey));
        } else if ("black".equals(strGetTheme)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.black));
        }

        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, so both flags are set first. The call itself needs
        // Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if ("default".equals(strGetTheme)) {
                window.setStatusBarColor(getResources().getColor(R.color.mainDark));
            } else if ("deeppurple".equals(strGetTheme)) {
                window.setStatusBarColor(getResources().getColor(R.color.deeppurpleDark));
            } else if ("indigo".equals(strGetTheme)) {
                window.setStatusBarColor(getResources().getColor(R.color.indigoDark));
            } else if ("teal".equals(strGetTheme)) {
                window.setStatusBarColor(getResources().getColor(R.color.tealDark));
            } else if ("deeporange".equals(strGetTheme)) {
                window.setStatusBarColor(getResources().getColor(R.color.deeporangeDark));
            } else if ("brown".equals(strGetTheme)) {
                window.setStatusBarColor(getResources().getColor(R.color.brownDark));
            } else if ("blackgrey".equals(strGetTheme)) {
                window.setStatusBarColor(getResources().getColor(R.color.blackgreyDark));
            } else if ("bluegrey".equals(strGetTheme)) {
                window.setStatusBarColor(getResources().getColor(R.color.bluegreyDark));
            } else if ("black".equals(strGetTheme)) {
                window.setStatusBarColor(getResources().getColor(R.color.blackDark));
            }
        }
    }

    /**
     * Enters select mode: it swaps in the mode's selection menu, slides the toolbar in, shows a
     * back arrow wired to SetListReset, applies the selection colors and shows the count. The
     * badge handler calls it only for the first selection, before adding the position, so the
     * counter goes from 0 to 1 here.
     */
    public void SetListSelect() {
        // Clearing first stops the main menu items from staying next to the selection items.
        m_Menu.clear();

        MenuInflater inflater = getActivity().getMenuInflater();

        if ("Record".equals(strSelectMenu)) {
            inflater.inflate(R.menu.menu_select_record, m_Menu);
        } else if ("Important".equals(strSelectMenu)) {
            inflater.inflate(R.menu.menu_select_important, m_Menu);
        } else if ("Filter".equals(strSelectMenu)) {
            inflater.inflate(R.menu.menu_select_filter, m_Menu);
        }

        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_top);
        mToolbar.startAnimation(animation);

        // This back arrow takes over the toolbar's navigation click, so SetListReset must run the
        // drawer setup again to get the drawer toggle back.
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetListReset();
            }
        });

        mToolbar.setBackgroundColor(getResources().getColor(R.color.SelecteBackground));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.SelecteStateBackground));
        }

        nCheckCounter = nCheckCounter + 1;
        mToolbar.setTitle(String.valueOf(nCheckCounter));
    }

    /**
     * Leaves select mode. It empties the selection, redraws the rows so the badges lose their
     * checked look, and restores the drawer hookup, the main or filter menu, the title and the
     * theme colors. It does not reload files, so callers that changed the folder also call
     * SetRefresh.
     */
    public void SetListReset() {
        dataArrSelectListIndex.clear();
        nCheckCounter = 0;
        adapter.notifyDataSetChanged();

        m_Menu.clear();

        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        // Calls setUp again, as onStart does, because SetListSelect replaced the toolbar's
        // navigation listener with SetListReset.
        FragmentDrawer drawerFragment = (FragmentDrawer) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) getActivity().findViewById(R.id.drawer_layout), mToolbar);

        MenuInflater inflater = getActivity().getMenuInflater();

        // Same branch as in onCreateOptionsMenu. The search view must be bound again because
        // clearing the menu dropped the old one.
        if ("Filter".equals(strSelectMenu)) {
            inflater.inflate(R.menu.menu_filter, m_Menu);
        } else {
            inflater.inflate(R.menu.menu_main, m_Menu);

            //search
            MenuItem searchItem = m_Menu.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();
            searchView.setQueryHint(getString(R.string.action_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    //검색
                    SetSearch(s);

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            });
        }

        mToolbar.setNavigationIcon(R.mipmap.ic_toolbar_dehaze);
        if ("Record".equals(strSelectMenu)) {
            mToolbar.setTitle(getString(R.string.title_record));
        } else if ("Important".equals(strSelectMenu)) {
            mToolbar.setTitle(getString(R.string.title_important));
        } else if ("Filter".equals(strSelectMenu)) {
            mToolbar.setTitle(getString(R.string.title_filter));
        }

        // Brings back the theme colors that SetListSelect painted over.
        SetThemeLoad();
    }

    /**
     * Moves each selected file between the Record and Important folders by renaming it, keeping
     * its name; the mode decides the direction. Indices refer to dataArrSD as it was when the rows
     * were selected, so the loop must finish before SetRefresh rebuilds that list. Example: the
     * selection ["5","2"] in Record moves dataArrSD[5] and then dataArrSD[2] into Important.
     */
    public void SetMoveFile() {
        String strToastMakeText = "";
        // The size is read once; the loop never changes the selection list.
        int nListIndex = dataArrSelectListIndex.size();

        for (int n = 0; n < nListIndex; n++) {
            String strI = dataArrSelectListIndex.get(n);
            int nIndex = Integer.parseInt(strI);

            if (strSelectMenu.equals("Record")) {
                //중요
                File fromFile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Record/" + dataArrSD.get(nIndex));
                File toFile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Important/" + dataArrSD.get(nIndex));
                if (fromFile.renameTo(toFile)) {
                    System.out.println("debug : SetMoveFile");
                }

                // The toast text is only set inside the loop. With no selection, or in any mode
                // other than these two, it stays "".
                strToastMakeText = getString(R.string.msg_toast_important);

            } else if (strSelectMenu.equals("Important")) {
                //중요취소
                File fromFile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Important/" + dataArrSD.get(nIndex));
                File toFile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Record/" + dataArrSD.get(nIndex));
                if (fromFile.renameTo(toFile)) {
                    System.out.println("debug : SetMoveFile");
                }

                strToastMakeText = getString(R.string.msg_toast_keepcancel);
            }
        }

        // Cleared here. SetListReset clears it again and also resets the counter, the menu and the
        // toolbar.
        dataArrSelectListIndex.clear();

        // SetListReset restores the toolbar first, then SetRefresh reloads the folder so the moved
        // rows drop out of the list.
        SetListReset();
        SetRefresh();

        Toast.makeText(getActivity(), strToastMakeText, Toast.LENGTH_SHORT).show();
    }

    /**
     * For each selected recording, rebuilds "<name>_<number>" from the recording's file name and
     * writes an empty filter file with that name. Recording names are read as
     * date_state_number_name.ext split on "_", and tokens 0 and 1 are skipped. Example:
     * "D_S_5551234_Name.amr" gives number "5551234" after formatting and name "Name", so the file
     * is "Name_<formatted 5551234>".
     */
    public void SetFilterAdd() {
        int nListIndex = dataArrSelectListIndex.size();

        for (int n = 0; n < nListIndex; n++) {
            String strI = dataArrSelectListIndex.get(n);
            int nIndex = Integer.parseInt(strI);

            String strItem = dataArrSD.get(nIndex);
            StringTokenizer stringTokenizer = new StringTokenizer(strItem, "_");

            String strName = "";
            String strNumber = "";
            int nToken = 0;

            while (stringTokenizer.hasMoreElements()) {
                String str = stringTokenizer.nextElement().toString();

                switch (nToken) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        try {
                            strNumber = strNumber + str;
                            // formatNumber may add separators, so the filter file stores the
                            // number formatted the same way the list displays it. If formatting
                            // throws, the unknown-service string is stored instead.
                            strNumber = PhoneNumberUtils.formatNumber(strNumber);
                        } catch (Exception e) {
                            strNumber = getString(R.string.service_unknown);
                        }
                        break;
                    case 3:
                        strName = strName + str;
                        // Only the extension is removed, so the filter name is the plain contact
                        // name. Tokens after the fourth are ignored.
                        if (strName.matches(".*.mp4.*")) {
                            strName = strName.replace(".mp4", "");
                        } else if (strName.matches(".*.3gp.*")) {
                            strName = strName.replace(".3gp", "");
                        } else if (strName.matches(".*.amr.*")) {
                            strName = strName.replace(".amr", "");
                        }
                        break;
                }
                nToken = nToken + 1;
            }

            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // An existing filter with the same name is emptied and rewritten, so adding a
            // duplicate still leaves one entry.
            File file = new File(sdCardPath + "/SaveCall/Filter/" + strName + "_" + strNumber);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                String msg = "";
                fos.write(msg.getBytes());
                fos.close();
            } catch (Exception e) {
                System.out.println("debug : SetFilterAdd");
            }
        }

        // There is no SetRefresh here: the new files go to the Filter folder, so the current list
        // does not change. The method only leaves select mode.
        SetListReset();

        Toast.makeText(getActivity(), getString(R.string.msg_toast_filter), Toast.LENGTH_SHORT).show();
    }

    public void SetDeleteFile() {
        String strToastMakeText = "";
        int nListIndex = dataArrSelectListIndex.size();

        for (int n = 0; n < nListIndex; n++) {
            String strI = dataArrSelectListIndex.get(n);
            int nIndex = Integer.parseInt(strI);

            // The mode decides both the folder and the toast text; the three branches differ only
            // in path and message.
            if ("Record".equals(strSelectMenu)) {
                //녹음삭제
                File outfile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Record/" + dataArrSD.get(nIndex));
                if (outfile.delete()) {
                    System.out.println("debug : SetDeleteFile");
                }

                //메모삭제
                File outfileMemo = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Memo/" + dataArrSD.get(nIndex) + ".memo");
                if (outfileMemo.delete()) {
                    System.out.println("debug : SetDeleteFile");
                }

                strToastMakeText = getString(R.string.msg_toast_delete);

            } else if ("Important".equals(strSelectMenu)) {
                //보관삭제
                File outfile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Important/" + dataArrSD.get(nIndex));
                if (outfile.delete()) {
                    System.out.println("debug : SetDeleteFile");
                }

                //메모삭제
                File outfileMemo = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Memo/" + dataArrSD.get(nIndex) + ".memo");
                if (outfileMemo.delete()) {
                    System.out.println("debug : SetDeleteFile");
                }

                strToastMakeText = getString(R.string.msg_toast_delete);

            } else if ("Filter".equals(strSelectMenu)) {
                //필터삭제
                File outfile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Filter/" + dataArrSD.get(nIndex));
                if (outfile.delete()) {
                    System.out.println("debug : SetDeleteFile");
                }

                strToastMakeText = getString(R.string.msg_toast_delete_filter);
            }
        }

        // Clearing the selection before SetRefresh stops rebuilt rows from showing checked badges
        // at the old positions.
        dataArrSelectListIndex.clear();

        SetRefresh();
        SetListReset();

        Toast.makeText(getActivity(), strToastMakeText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs each time the fragment becomes visible, including on return from InfoActivity, settings
     * or a player. The toolbar, drawer, theme and list are all rebuilt then, so files changed
     * elsewhere appear without a manual refresh.
     */
    @Override
    public void onStart() {
        super.onStart();

        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_toolbar_dehaze);

        FragmentDrawer drawerFragment = (FragmentDrawer) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) getActivity().findViewById(R.id.drawer_layout), mToolbar);

        SetThemeLoad();

        SetRefresh();
    }

    /**
     * One display row. Date holds the recording time, or the file's modification time for filters.
     * Time holds the play length as "hh:mm:ss" for recordings and the filter_list label for filter
     * entries. Every loader sets Icon to ic_list_item.
     */
    class MyDessert {

        int Icon;
        String Name;
        String Number;
        String Date;
        String Time;

        MyDessert(int aIcon, String aName, String aNumber, String aDate, String aTime) {
            Icon = aIcon;
            Name = aName;
            Number = aNumber;
            Date = aDate;
            Time = aTime;
        }
    }

    /**
     * Adapter over arD, which is the fragment's arDessert. It also reads the fragment's dataArrSD
     * and dataArrSelectListIndex at the same position, so all three must come from the same load.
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

        /**
         * The row count comes from arD, so dataArrSD must hold at least as many names, since
         * getView indexes it at every position.
         */
        public int getCount() {
            return arD.size();
        }

        /**
         * Returns the row's display name, not the row object.
         */
        public Object getItem(int position) {
            return arD.get(position).Name;
        }

        /**
         * The position doubles as the id, so ids change after every reload.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row and sets up its badge as the select toggle. Views are recycled, so the
         * checked look is worked out again from dataArrSelectListIndex on every call instead of
         * being kept in the view.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflacter.inflate(layout, parent, false);
            }

            // Fetched here so the click handler below can update the title with the selection
            // count.
            final Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

            RelativeLayout FrameProfile = (RelativeLayout) convertView.findViewById(R.id.FrameProfile);
            final ImageView imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
            final TextView txtProfile = (TextView) convertView.findViewById(R.id.txtProfile);
            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
            TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);

            // Scans the selection strings; a match with String.valueOf(position) means this row is
            // selected.
            Boolean bCheck = false;
            for (int n = 0; n < dataArrSelectListIndex.size(); n++) {
                String strI = dataArrSelectListIndex.get(n);
                String strPosision = String.valueOf(position);

                if (strI.equals(strPosision)) {
                    bCheck = true;
                }
            }

            if (bCheck) {
                txtProfile.setVisibility(View.GONE);
                imgProfile.setBackgroundResource(R.drawable.ic_list_item_click);
            } else {
                txtProfile.setVisibility(View.VISIBLE);
                imgProfile.setBackgroundResource(R.drawable.ic_list_item);
            }

            //첫글자만 프로필처럼 사용
            String strItem = dataArrSD.get(position);
            // The badge letter comes from the stored file name, not from the display row.
            StringTokenizer stringTokenizer = new StringTokenizer(strItem, "_");

            String strName = "";
            String strState = "";
            int nToken = 0;

            while (stringTokenizer.hasMoreElements()) {
                String str = stringTokenizer.nextElement().toString();

                // Filter names are "<name>_<number>", so token 0 is the name. Recording names are
                // date_state_number_name.ext, so token 3 is the name and token 1 the state.
                if (strSelectMenu.equals("Filter")) {
                    switch (nToken) {
                        case 0:
                            strName = strName + str;
                            break;
                    }
                } else {
                    switch (nToken) {
                        case 0:
                            break;
                        case 1:
                            strState = strState + str;
                            break;
                        case 2:
                            break;
                        case 3:
                            strName = strName + str;
                            break;
                    }
                }

                nToken = nToken + 1;
            }

            // Only the first character is shown, so the extension left on token 3 does not matter
            // here. Example: "D_S_5551234_Name.amr" shows "N".
            char cProfile = strName.charAt(0);
            String strProfile = String.format("%s", cProfile);
            txtProfile.setText(strProfile);

            // Tapping anywhere in the badge frame works like tapping the badge image.
            FrameProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgProfile.callOnClick();
                }
            });

            //ListView 아이디 넘버
            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strIndex = String.valueOf(position);
                    Boolean bCheck = false;
                    int nCheck = 0;

                    // First selection: check this row, enter select mode, then record the
                    // position. SetListSelect adds one to the counter, which is why this branch
                    // does not change nCheckCounter.
                    if (dataArrSelectListIndex.size() == 0) {
                        txtProfile.setVisibility(View.GONE);
                        imgProfile.setBackgroundResource(R.drawable.ic_list_item_click);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                        imgProfile.startAnimation(animation);

                        SetListSelect();

                        dataArrSelectListIndex.add(0, strIndex);
                    } else {
                        // Finds where this position sits in the selection. nCheck only has meaning
                        // when bCheck is set.
                        for (int n = 0; n < dataArrSelectListIndex.size(); n++) {
                            String strI = dataArrSelectListIndex.get(n);

                            if (strI.equals(strIndex)) {
                                nCheck = n;
                                bCheck = true;
                            }
                        }

                        // If the row is already selected, uncheck it, lower the title count and
                        // remove it by index. Otherwise check it, raise the count and insert it at
                        // the front.
                        if (bCheck) {
                            txtProfile.setVisibility(View.VISIBLE);
                            imgProfile.setBackgroundResource(R.drawable.ic_list_item);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                            imgProfile.startAnimation(animation);

                            nCheckCounter = nCheckCounter - 1;
                            mToolbar.setTitle(String.valueOf(nCheckCounter));

                            dataArrSelectListIndex.remove(nCheck);
                        } else {
                            txtProfile.setVisibility(View.GONE);
                            imgProfile.setBackgroundResource(R.drawable.ic_list_item_click);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                            imgProfile.startAnimation(animation);

                            nCheckCounter = nCheckCounter + 1;
                            mToolbar.setTitle(String.valueOf(nCheckCounter));

                            dataArrSelectListIndex.add(0, strIndex);
                        }

                        // Unchecking the last row leaves select mode. Example: with rows 2 and 5
                        // selected (["5","2"], title 2), tapping row 5 gives ["2"] and title 1;
                        // tapping row 2 then gives [] and SetListReset runs.
                        if (dataArrSelectListIndex.size() == 0) {
                            SetListReset();
                        }
                    }
                }
            });

            // The texts come from the display row, while the checked look and badge letter above
            // came from dataArrSD; both use this position.
            txtName.setText(arD.get(position).Name);
            txtNumber.setText(arD.get(position).Number);
            txtDate.setText(arD.get(position).Date);
            txtTime.setText(arD.get(position).Time);

            return convertView;
        }

    }

    /**
     * Handles a short tap on a row. In Filter mode it asks whether to delete that filter file and
     * then reloads. In other modes it leaves select mode and opens InfoActivity with the mode tag
     * and the file name.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The file name is read now, for the tapped position, and kept for the dialog's OK
            // handler.
            String strFile = dataArrSD.get(position);

            if (strSelectMenu.equals("Filter")) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("리스트")
                        .setAction("아이템클릭")
                        .setLabel("필터삭제")
                        .build());

                //--삭제 메시지띄우기--//
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.filter_delete_title))
                        .setMessage(getString(R.string.filter_delete_sub))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.msg_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //SD카드데이터 지우기
                                        File outfile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Filter/" + strFile);
                                        if(outfile.delete()) {
                                            System.out.println("debug : OnItemClickListener");
                                        }

                                        // This is a full reload, unlike the long-press delete,
                                        // which removes the row in place.
                                        SetRefresh();

                                        Toast.makeText(getActivity(), getString(R.string.filter_delete_complete), Toast.LENGTH_SHORT).show();
                                    }
                                }
                        )
                        .setNegativeButton(getString(R.string.msg_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }
                        );

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("리스트")
                        .setAction("아이템클릭")
                        .setLabel("녹음정보")
                        .build());

                //리스트 초기화
                SetListReset();

                Intent intentInfo = new Intent(getActivity(), InfoActivity.class);
                intentInfo.putExtra("menu", strSelectMenu);
                intentInfo.putExtra("file", strFile);
                startActivity(intentInfo);
            }
        }
    };

    /**
     * Handles a long press. Filter rows get the same delete prompt as a short tap; recordings get
     * a menu of play, delete, call and share. Returning true marks the press as handled, so the
     * short-tap listener does not also fire.
     */
    AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Kept as final so the nested handlers act on the pressed file even if the list
            // reloads before they run.
            final String strFile = dataArrSD.get(position);

            if (strSelectMenu.equals("Filter")) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("리스트")
                        .setAction("빠른실행")
                        .setLabel("필터삭제")
                        .build());

                //--삭제 메시지띄우기--//
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.filter_delete_title))
                        .setMessage(getString(R.string.filter_delete_sub))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.msg_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //SD카드데이터 지우기
                                        File outfile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Filter/" + strFile);
                                        if(outfile.delete()) {
                                            System.out.println("debug : OnItemClickListener");
                                        }

                                        SetRefresh();

                                        Toast.makeText(getActivity(), getString(R.string.filter_delete_complete), Toast.LENGTH_SHORT).show();
                                    }
                                }
                        )
                        .setNegativeButton(getString(R.string.msg_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }
                        );

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {

                // The order matters: switch cases 0 to 3 below are play, delete, call and share.
                CharSequence[] items = {
                        getResources().getString(R.string.menu_play),
                        getResources().getString(R.string.menu_delete),
                        getResources().getString(R.string.menu_calls),
                        getResources().getString(R.string.menu_share)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.menu_title))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int index) {
                                switch (index) {
                                    case 0:
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("리스트")
                                                .setAction("빠른실행")
                                                .setLabel("재생")
                                                .build());
                                        //play
                                        Intent intentPlay = new Intent(Intent.ACTION_VIEW);
                                        // The folder in the path is the mode tag; only Record and
                                        // Important reach this branch. The type "audio/mp3" is
                                        // sent whatever the stored extension, and the app the
                                        // system picks decides whether it can open the file.
                                        intentPlay.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/SaveCall/" + strSelectMenu + "/" + strFile), "audio/mp3");
                                        startActivity(intentPlay);
                                        break;
                                    case 1:
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("리스트")
                                                .setAction("빠른실행")
                                                .setLabel("삭제")
                                                .build());
                                        //delete
                                        //--삭제 메시지띄우기--//
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(getResources().getString(R.string.delete_title))
                                                .setMessage(getResources().getString(R.string.delete_sub))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.msg_ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                //SD카드데이터 지우기
                                                                File outfile = new File(Environment.getExternalStorageDirectory() + "/SaveCall/" + strSelectMenu + "/" + strFile);
                                                                // Deletes the file and then its memo, as
                                                                // SetDeleteFile does for bulk deletes.
                                                                if(outfile.delete()) {
                                                                    System.out.println("debug : SetDelete");
                                                                }

                                                                //메모삭제
                                                                File outfileMemo = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Memo/" + strFile + ".memo");
                                                                if(outfileMemo.delete()) {
                                                                    System.out.println("debug : SetDelete");
                                                                }

                                                                // Removes the row from both parallel lists at the
                                                                // same position without a reload, keeping their
                                                                // indexes aligned. The row is found by the file
                                                                // long-pressed, since the list may have reloaded.
                                                                int nIndex = dataArrSD.indexOf(strFile);
                                                                arDessert.remove(nIndex);
                                                                dataArrSD.remove(nIndex);
                                                                list.clearChoices();
                                                                adapter.notifyDataSetChanged();

                                                                Toast.makeText(getActivity(), getResources().getString(R.string.msg_toast_delete), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                )
                                                .setNegativeButton(getResources().getString(R.string.msg_cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                dialog.cancel();
                                                            }
                                                        }
                                                );

                                        AlertDialog dialogDelete = builder.create();
                                        dialogDelete.setCanceledOnTouchOutside(true);
                                        dialogDelete.show();
                                        break;
                                    case 2:
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("리스트")
                                                .setAction("빠른실행")
                                                .setLabel("전화")
                                                .build());
                                        //calls
                                        StringTokenizer stringTokenizer = new StringTokenizer(strFile, "_");

                                        // Token 2 of date_state_number_name.ext is the number; the
                                        // other tokens are walked over but not used. The formatted
                                        // number goes straight into the tel: URI.
                                        String strNumber = "";
                                        int nToken = 0;

                                        while (stringTokenizer.hasMoreElements()) {
                                            String str = stringTokenizer.nextElement().toString();

                                            switch (nToken) {
                                                case 0:
                                                    break;
                                                case 1:
                                                    break;
                                                case 2:
                                                    strNumber = strNumber + str;
                                                    strNumber = PhoneNumberUtils.formatNumber(strNumber);
                                                    break;
                                                case 3:
                                                    break;
                                            }
                                            nToken = nToken + 1;
                                        }

                                        // ACTION_DIAL opens the dialer with the number filled in;
                                        // the user still has to place the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strNumber));
                                        startActivity(intent);
                                        break;
                                    case 3:
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("리스트")
                                                .setAction("빠른실행")
                                                .setLabel("공유")
                                                .build());
                                        //share
                                        String strConvertFile = strFile;
                                        // The share copy keeps the same bytes but gets an .mp3
                                        // name. ":" is swapped for "_". The source path keeps the
                                        // stored name.
                                        strConvertFile = strConvertFile.replace(".amr", ".mp3");
                                        strConvertFile = strConvertFile.replace(".mp4", ".mp3");
                                        strConvertFile = strConvertFile.replace(".3gp", ".mp3");
                                        strConvertFile = strConvertFile.replace(":", "_");

                                        // The copy is read from the stored name and written to the
                                        // Share folder under the renamed name. Example:
                                        // "D_S_5551234_Name.amr" is shared as
                                        // "D_S_5551234_Name.mp3", and any ":" in the name becomes
                                        // "_".
                                        String strSubPath = Environment.getExternalStorageDirectory() + "/SaveCall/" + strSelectMenu + "/" + strFile;
                                        String strSharePath = Environment.getExternalStorageDirectory() + "/SaveCall/Share/" + strConvertFile;

                                        // try-with-resources closes the raw streams even if
                                        // copying throws. bout.close() inside the block is what
                                        // flushes the buffered bytes to the copy.
                                        try (FileInputStream inputStream = new FileInputStream(strSubPath);
                                             FileOutputStream outputStream = new FileOutputStream(strSharePath)) {
                                            byte[] buffer;
                                            buffer = new byte[1024];

                                            BufferedInputStream bin = new BufferedInputStream(inputStream);
                                            BufferedOutputStream bout = new BufferedOutputStream(outputStream);

                                            int len = 0;

                                            // Copies in chunks of up to 1024 bytes until read
                                            // returns -1 at end of file. The last chunk can be
                                            // shorter, so only len bytes are written each time.
                                            while ((len = bin.read(buffer, 0, buffer.length)) != -1) {
                                                bout.write(buffer, 0, len);
                                            }

                                            bout.close();
                                            bin.close();
                                            outputStream.close();
                                            inputStream.close();
                                        } catch (Exception e) {
                                            // If the copy fails, a toast says so and nothing is
                                            // shared.
                                            System.out.println("debug : SetShare");
                                            Toast.makeText(getActivity(), getString(R.string.content_info_share_fail), Toast.LENGTH_SHORT).show();
                                            break;
                                        }

                                        // The stream extra points at the copy, not the original,
                                        // so the receiving app sees the .mp3 name. The subject and
                                        // text extras are used only by apps that read them.
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType("audio/mp3");
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.msg_share_send));
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + strSharePath));
                                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.msg_share)));
                                        break;
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            return true;
        }
    };

    /**
     * Sorts the array in place by lastModified, oldest first, comparing the decimal text of each
     * timestamp, and returns the same array. Any exception, including one from a null array, is
     * caught and the input is returned as it was. Example: times 100, 300 and 200 sort to 100,
     * 200, 300.
     */
    public File[] sortFileList(File[] aryFiles) {
        try {
            Arrays.sort(aryFiles, new Comparator<Object>() {
                public int compare(Object o1, Object o2) {
                    String s1 = "" + ((File) o1).lastModified();
                    String s2 = "" + ((File) o2).lastModified();
                    return s1.compareTo(s2);
                }
            });
        } catch (Exception e) {
            System.out.println("debug : sortFileList");
        }

        return aryFiles;
    }

    /**
     * Adds the current folder's files to dataArrSD and arDessert, newest first, and counts them in
     * nCounter. It does not clear the lists, so callers must clear them first, as SetRefresh does.
     * Any exception, including the one caused by listFiles returning null for a missing folder,
     * stops the load and keeps the rows read so far.
     */
    public void GetLoadList() {
        try {
            // Reset for each load, so it only counts entries added by this call.
            nCounter = 0;
            // The folder path ends with the mode tag, so each mode reads its own folder.
            File[] files = new File(Environment.getExternalStorageDirectory() + "/SaveCall/" + strSelectMenu).listFiles();

            // sortFileList returns oldest first, and each file is inserted at index 0 below, so
            // the finished lists are newest first. Example: sorted a(100), b(200), c(300) end up
            // as c, b, a.
            File[] list = sortFileList(files);

            for (File file : list) {
                String strFile = file.getName();

                // .nomedia is the Android marker that tells the media scanner to skip this folder;
                // it is not shown as an entry.
                if (!strFile.equals(".nomedia")) {
                    nCounter = nCounter + 1;

                    // Inserted at index 0 at the same time as the display row below, which keeps
                    // both lists aligned by position.
                    dataArrSD.add(0, strFile);

                    if (strSelectMenu.equals("Filter")) {
                        StringTokenizer stringTokenizer = new StringTokenizer(strFile, "_");

                        String strName = "";
                        String strNumber = "";
                        int nToken = 0;

                        while (stringTokenizer.hasMoreElements()) {
                            String str = stringTokenizer.nextElement().toString();

                            // Filter names are "<name>_<number>"; any further tokens are ignored.
                            switch (nToken) {
                                case 0:
                                    strName = strName + str;
                                    break;
                                case 1:
                                    strNumber = strNumber + str;
                                    break;
                            }
                            nToken = nToken + 1;
                        }

                        // A filter's name holds no recording time, so its modification time is
                        // shown instead, in the same "yyyy-MM-dd a hh:mm:ss" form that recordings
                        // use.
                        Calendar cc = new GregorianCalendar(); // Calendar 생성
                        cc.setTimeInMillis(file.lastModified()); // 파일 마지막 수정 시간

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());
                        String sResultDate = sdf.format(cc.getTime());

                        MyDessert myDessert = new MyDessert(R.drawable.ic_list_item, strName, strNumber, sResultDate, getString(R.string.filter_list));
                        arDessert.add(0, myDessert);
                    } else {
                        // The play length comes from the file's metadata. Example: a duration of
                        // 3725000 ms gives 3725 s, so hours 1, minutes (3725-3600)/60 = 2, seconds
                        // 3725-3720 = 5, shown as "01:02:05". If the file can't be read or has no
                        // duration, parsing throws and "00:00:00" is shown.
                        String strPlayTime;

                        try {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(Environment.getExternalStorageDirectory() + "/SaveCall/" + strSelectMenu + "/" + strFile);

                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            retriever.release();

                            long duration = Long.parseLong(time) / 1000;
                            long hours = duration / 3600;
                            long minutes = (duration - hours * 3600) / 60;
                            long seconds = duration - (hours * 3600 + minutes * 60);

                            String strHours = String.format("%02d", hours);
                            String strMinutes = String.format("%02d", minutes);
                            String strSeconds = String.format("%02d", seconds);

                            strPlayTime = strHours + ":" + strMinutes + ":" + strSeconds;
                        } catch (Exception e) {
                            strPlayTime = "00:00:00";
                        }

                        StringTokenizer stringTokenizer = new StringTokenizer(strFile, "_");

                        String strDate = "";
                        String strState = "";
                        String strNumber = "";
                        String strName = "";
                        String sResultDate = "";
                        int nToken = 0;

                        while (stringTokenizer.hasMoreElements()) {
                            String str = stringTokenizer.nextElement().toString();

                            // Token 0 is the date. A "yyyyMMddHHmmss" value without "-" is
                            // reformatted as "yyyy-MM-dd a hh:mm:ss"; a value that already
                            // contains "-" is shown as it is. If parsing fails, the raw token is
                            // kept.
                            switch (nToken) {
                                case 0:
                                    strDate = strDate + str;

                                    //구분자 없는 날짜 형식 변환
                                    if (!strDate.matches(".*-.*")) {
                                        SimpleDateFormat format;
                                        Date d;
                                        try {
                                            format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                            d = format.parse(strDate);
                                            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());
                                            strDate = serverFormat.format(d);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    sResultDate = strDate;
                                    break;
                                case 1:
                                    strState = strState + str;
                                    break;
                                case 2:
                                    try {
                                        strNumber = strNumber + str;
                                        strNumber = PhoneNumberUtils.formatNumber(strNumber);
                                    } catch (Exception e) {
                                        strNumber = getString(R.string.service_unknown);
                                    }
                                    break;
                                // Token 3 is the contact name with the extension; only the
                                // extension is removed.
                                case 3:
                                    strName = strName + str;
                                    if (strName.matches(".*.mp4.*")) {
                                        strName = strName.replace(".mp4", "");
                                    } else if (strName.matches(".*.3gp.*")) {
                                        strName = strName.replace(".3gp", "");
                                    } else if (strName.matches(".*.amr.*")) {
                                        strName = strName.replace(".amr", "");
                                    } else if (strName.matches(".*.mp3.*")) {
                                        strName = strName.replace(".mp3", "");
                                    }
                                    break;
                            }
                            nToken = nToken + 1;
                        }

                        // Date gets the reformatted token 0 and Time gets the play length worked
                        // out above.
                        MyDessert myDessert = new MyDessert(R.drawable.ic_list_item, strName, strNumber, sResultDate, strPlayTime);
                        arDessert.add(0, myDessert);
                    }
                }
            }
        } catch (Exception e) {
            // A partial load is kept, and SetRefresh then shows either the list or the empty
            // labels based on nCounter.
            System.out.println("debug : GetLoadList");
        }
    }

    /**
     * Rebuilds the whole list from disk: clears both lists, reloads, attaches the adapter again
     * and switches between the list and the empty labels. Callers run it after any change to the
     * folder. Example: a folder holding only .nomedia gives nCounter 0, so the list is hidden and
     * the labels are shown.
     */
    public void SetRefresh() {
        arDessert.clear();
        dataArrSD.clear();
        adapter.notifyDataSetChanged();

        GetLoadList();

        // Attaching the adapter again makes the ListView rebuild every row from the reloaded
        // lists.
        list.setAdapter(adapter);

        if (nCounter == 0) {
            list.setVisibility(View.GONE);
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the folder but keeps only files whose name contains the query, ignoring case, and
     * parses rows the same way as GetLoadList's recording branch. Pattern.quote makes regex
     * characters in the query match literally. Example: the query "name" matches
     * "D_S_5551234_Name.amr". With no matches, SetRefresh reloads the full list and a not-found
     * toast appears; otherwise a toast shows the count.
     */
    public void SetSearch(String strData) {
        try {
            arDessert.clear();
            dataArrSD.clear();
            adapter.notifyDataSetChanged();

            nCounter = 0;
            File[] files = new File(Environment.getExternalStorageDirectory() + "/SaveCall/" + strSelectMenu).listFiles();

            // Same ordering as GetLoadList: oldest first here, then reversed by the add(0, ...)
            // inserts.
            files = sortFileList(files);

            for (File file : files) {
                String strFile = file.getName();

                // .nomedia is skipped here too, as in GetLoadList.
                if (!strFile.equals(".nomedia") && strFile.matches("(?i).*" + Pattern.quote(strData) + ".*")) {
                    // Counts matches only; this total feeds the toast below.
                    nCounter = nCounter + 1;

                    dataArrSD.add(0, strFile);

                    String strPlayTime;

                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(Environment.getExternalStorageDirectory() + "/SaveCall/" + strSelectMenu + "/" + strFile);

                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();

                        long duration = Long.parseLong(time) / 1000;
                        long hours = duration / 3600;
                        long minutes = (duration - hours * 3600) / 60;
                        long seconds = duration - (hours * 3600 + minutes * 60);

                        String strHours = String.format("%02d", hours);
                        String strMinutes = String.format("%02d", minutes);
                        String strSeconds = String.format("%02d", seconds);

                        strPlayTime = strHours + ":" + strMinutes + ":" + strSeconds;
                    } catch (Exception e) {
                        strPlayTime = "00:00:00";
                    }

                    StringTokenizer stringTokenizer = new StringTokenizer(strFile, "_");

                    String strDate = "";
                    String strState = "";
                    String strNumber = "";
                    String strName = "";
                    String sResultDate = "";
                    int nToken = 0;

                    while (stringTokenizer.hasMoreElements()) {
                        String str = stringTokenizer.nextElement().toString();

                        switch (nToken) {
                            case 0:
                                try {
                                    strDate = strDate + str;

                                    //구분자 없는 날짜 형식 변환
                                    if (!strDate.matches(".*-.*")) {
                                        SimpleDateFormat format;
                                        Date d;
                                        try {
                                            format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                            d = format.parse(strDate);
                                            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());
                                            strDate = serverFormat.format(d);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    sResultDate = strDate;
                                } catch (Exception e) {
                                    // If anything in the date step throws, the unknown-service
                                    // string is shown as the date.
                                    sResultDate = getString(R.string.service_unknown);
                                }
                                break;
                            case 1:
                                strState = strState + str;
                                break;
                            case 2:
                                try {
                                    strNumber = strNumber + str;
                                    strNumber = PhoneNumberUtils.formatNumber(strNumber);
                                } catch (Exception e) {
                                    strNumber = getString(R.string.service_unknown);
                                }
                                break;
                            case 3:
                                strName = strName + str;
                                if (strName.matches(".*.mp4.*")) {
                                    strName = strName.replace(".mp4", "");
                                } else if (strName.matches(".*.3gp.*")) {
                                    strName = strName.replace(".3gp", "");
                                } else if (strName.matches(".*.amr.*")) {
                                    strName = strName.replace(".amr", "");
                                } else if (strName.matches(".*.mp3.*")) {
                                    strName = strName.replace(".mp3", "");
                                }
                                break;
                        }
                        nToken = nToken + 1;
                    }

                    MyDessert myDessert = new MyDessert(R.drawable.ic_list_item, strName, strNumber, sResultDate, strPlayTime);
                    arDessert.add(0, myDessert);
                }
            }

            // Attached again so the filtered lists are redrawn.
            list.setAdapter(adapter);

            // When nothing matched, the list would be empty, so SetRefresh brings the full folder
            // back instead.
            if (nCounter == 0) {
                SetRefresh();
                Toast.makeText(getActivity(), getString(R.string.search_result), Toast.LENGTH_SHORT).show();
            } else {
                String strCounter = String.valueOf(nCounter);
                Toast.makeText(getActivity(), strCounter + getString(R.string.search_find), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            System.out.println("debug : SetSearch");
        }
    }

    /**
     * Receives the contact picked through action_add, stores it as the filter file "<display
     * name>_<number>", then reloads. Any result other than RESULT_OK, such as a cancelled pick, is
     * ignored apart from the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String strName;
        String strNumber;

        Activity activity = getActivity();

        if (resultCode == Activity.RESULT_OK) {
            ContentResolver cr = activity.getContentResolver();

            // The picker was opened on phone data rows, so the returned URI can be queried
            // directly for DISPLAY_NAME and NUMBER. Columns 0 and 1 follow this projection's
            // order.
            Cursor cursor = cr.query(
                    data.getData(),
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    },
                    null, null, null
            );

            // Only the first row is read; the returned URI points at the single phone entry that
            // was picked.
            cursor.moveToFirst();

            //Get name
            strName = cursor.getString(0);

            //Get phone
            strNumber = cursor.getString(1);

            cursor.close();

            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The number is stored exactly as the contact holds it, unlike SetFilterAdd, which
            // formats it first.
            File file = new File(sdCardPath + "/SaveCall/Filter/" + strName + "_" + strNumber);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                String msg = "";
                fos.write(msg.getBytes());
                fos.close();

                SetRefresh();
            } catch (Exception e) {
                System.out.println("debug : onActivityResult");
            }
        }

        // The superclass call runs for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
