/*
 * Shows the app's settings screen and keeps the summary of each list preference in step with its
 * stored value. It also wires up analytics, a Dropbox session, the two SQLite databases and an
 * optional PIN gate. onCreate sets these up in order: it mounts PrefsFragment, creates the static
 * tracker, Dropbox API and database handles, applies the saved language, and shows a PIN prompt
 * first if the "pin" checkbox is on. PrefsFragment reads and writes choices in the default shared
 * preferences, and keeps the PIN and the Dropbox token in the private "config" file. It uses the
 * static handles for its reset actions, and a language change or data wipe finishes this activity
 * and relaunches MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package net.ixrolix.savecall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Locale;

/**
 * The shared objects below are static because PrefsFragment is a static nested class and can reach
 * only static members of this activity. Each onCreate reassigns them, so they always hold what the
 * most recently created instance built.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Both are reassigned on every onCreate, so the tracker in use is always the one built by the
     * latest instance of this screen.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * The key and secret are combined into an AppKeyPair in onCreate to build the Dropbox session.
     * Both fields are public and mutable, so a change to them only takes effect if it happens
     * before onCreate runs.
     */
    public static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * PrefsFragment starts OAuth on this object in its click handler and finishes it in onResume.
     * Neither place checks for null, so it must be assigned before the fragment is created, which
     * onCreate guarantees.
     */
    public static DropboxAPI<AndroidAuthSession> mDBApi;
    public static String authCode = null;

    /**
     * PrefsFragment's two reset dialogs run their deletes on the two databases and then close both
     * the helpers and the databases. After that, they are reopened only when this activity is
     * created again.
     */
    public static DbHelper mDbHelper;
    public static SQLiteDatabase mDb;
    public static DbHelperFilter mDbHelperFilter;
    public static SQLiteDatabase mDbFilter;

    /**
     * The fragment is committed first, but its own onCreate and onResume run only after this
     * method returns. By then the analytics, Dropbox and database statics set below are already in
     * place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme provides no action bar, so the up arrow
        // is enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Replacing into android.R.id.content puts the preference list directly in the activity's
        // root content area without a layout file. commit only schedules the transaction, which is
        // why the statics assigned later in this method are ready before the fragment uses them.
        getFragmentManager().beginTransaction().replace(
                android.R.id.content,
                new PrefsFragment()).commit();
        // Paints the window's root view white, which is what shows behind the preference list.
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so queued hits are sent in batches about every 1800
        // s, that is, every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        // A new tracker is created on every onCreate. The screen name and flags below apply only
        // to this tracker.
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        // The screen name is attached to the hits this tracker sends.
        tracker.setScreenName("설정");
        tracker.enableExceptionReporting(true);                         // Enable exception reporting to analytics
        tracker.enableAdvertisingIdCollection(true);                    // Enable IDFA/AdId collection to analytics
        tracker.enableAutoActivityTracking(true);                       // Enable auto activity tracking to analytics

        // The session built here is not linked to an account yet. Linking starts when the Dropbox
        // checkbox is checked, and onResume of the fragment completes it.
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<>(session);

        // The static handles are opened here and used by the fragment's reset dialogs. They are
        // replaced each time this activity is created, and the ones they replace are closed.
        if (mDbHelper != null) {
            // Checking only mDbHelper is enough because both helpers are always assigned together
            // just below. On the very first creation both are null and nothing is closed.
            mDbHelper.close();
            mDbHelperFilter.close();
        }
        mDbHelper = new DbHelper(this);
        // getWritableDatabase opens savecall.db, creating the file and running DbHelper.onCreate
        // the first time, and DbHelper.onUpgrade if the stored version is lower than 1.
        mDb = mDbHelper.getWritableDatabase();

        mDbHelperFilter = new DbHelperFilter(this);
        mDbFilter = mDbHelperFilter.getWritableDatabase();

        // The locale is applied to this activity's resources before the title is read and before
        // the fragment builds its summaries. Those strings therefore resolve in the chosen
        // language.
        SetLanguage();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is read after SetLanguage so it uses the locale just applied.
            actionBar.setTitle(this.getString(R.string.navigation_menu_settings));
        }

        // PIN Mode Status
        boolean bGetPinSet = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("pin", false);
        // The boolean "pin" in the default preferences is only the on/off switch. The PIN text
        // itself is stored in the "config" file and checked by SetLoginAction.
        if (bGetPinSet) {
            SetLoginAction();
        }
    }


    // Select Language Setting
    public void SetLanguage(){

        // Language Select
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved choice, the device's language code is used. For example, a device in "ko"
        // takes the Korean branch, while any other language, or the stored value "default", falls
        // to the last branch.
        String sLanguage = prefs.getString("language", Locale.getDefault().getLanguage());

        // Setting Language
        if("ko".equals(sLanguage)) {
            // The Korean branch uses the Korean language together with the country KR.
            Locale ko = Locale.KOREA;
            Configuration config = new Configuration();
            config.locale = ko;
            // updateConfiguration changes the Resources of this activity in place, so getString
            // calls made afterwards return text for the new locale.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else if ("en".equals(sLanguage)) {
            Locale en = Locale.US;
            Configuration config = new Configuration();
            config.locale = en;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else {
            // Covers "default" and any unrecognised stored value by applying the JVM's default
            // locale.
            Locale ldefault = Locale.getDefault();
            Configuration config = new Configuration();
            config.locale = ldefault;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

    }


    // Show PIN Dialog
    public void SetLoginAction(){

        // Shows a blocking PIN prompt and compares the typed text with the "pin" string in the
        // private "config" file. A correct entry closes the prompt. A wrong one shows a toast and
        // opens a fresh prompt. Cancel or back finishes the activity, so the settings list is
        // reached only after the right PIN is entered.
        AlertDialog.Builder alertSetPin = new AlertDialog.Builder(this);
        alertSetPin.setTitle(this.getString(R.string.content_main_password_title));
        alertSetPin.setMessage(this.getString(R.string.content_main_password_sub));

        // Set EditText view to get user input
        final EditText input = new EditText(this);
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alertSetPin.setView(input);
        alertSetPin.setPositiveButton(getResources().getString(R.string.app_message_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                SharedPreferences pref = getSharedPreferences("config", Activity.MODE_PRIVATE);
                String strPIN = pref.getString("pin", "");
                // The comparison is an exact, case-sensitive string match against the saved value.
                if (value.equals(strPIN)) {
                    dialog.dismiss();
                } else {
                    // Every failed attempt builds a new dialog from scratch, so the user stays in
                    // the loop until a correct entry, cancel or back.
                    SetLoginAction();
                    Toast.makeText(getApplicationContext(), getString(R.string.content_main_password_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertSetPin.setNegativeButton(getResources().getString(R.string.app_message_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel closes the whole settings screen, not just the prompt.
                finish();
            }
        });
        alertSetPin.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back finishes the activity. Returning false lets the key event continue to the
                // dialog's own handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        AlertDialog dialog = alertSetPin.create();
        // Disabling outside touches leaves the buttons and the back key as the only ways to leave
        // the prompt, and each of them either lets the user in or closes the screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    // Activity Close
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Here it simply finishes,
        // returning to whatever screen opened settings.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // Preference Fragment Setting
    public static class PrefsFragment extends PreferenceFragment {
        /**
         * Inflates R.xml.settings and then repeats one pattern for each list preference: the
         * summary is set from the stored value, and a listener updates it whenever the value
         * changes. Stored values that match no branch leave the summary from the XML untouched.
         * The PIN, reset, remove-all and cloud items get click listeners instead.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every findPreference call below expects its key to exist in this resource with the
            // type it is cast to. A missing key or a different type would fail here at startup.
            addPreferencesFromResource(R.xml.settings);

            // Language
            final SharedPreferences prefsLanguage = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // When nothing is stored, the summary shows the default label, and SetLanguage then
            // falls back to the device language.
            String strLanguage = prefsLanguage.getString("language", "default");
            ListPreference prefLanguage = (ListPreference) findPreference("language");
            if ("default".equals(strLanguage)) {
                prefLanguage.setSummary(getString(R.string.settings_language_default));
            } else if ("en".equals(strLanguage)) {
                prefLanguage.setSummary(getString(R.string.settings_language_english));
            } else if ("ko".equals(strLanguage)) {
                prefLanguage.setSummary(getString(R.string.settings_language_korean));
            }

            // The locale is applied and MainActivity is relaunched inside the listener, but finish
            // and startActivity only schedule work. Returning true still lets the ListPreference
            // persist the new value before this screen is torn down.
            Preference.OnPreferenceChangeListener changeListenerLanguage = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Each branch follows the same steps: update the summary, apply the locale to
                    // the resources, finish this screen and relaunch MainActivity so it is rebuilt
                    // with strings in the new language.
                    if ("default".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_language_default));
                        Locale ldefault = Locale.getDefault();
                        Configuration config = new Configuration();
                        config.locale = ldefault;
                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // CLEAR_TOP removes any activities above an existing MainActivity in the
                        // task, so the user lands on MainActivity rather than back in settings.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if ("en".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_language_english));
                        Locale en = Locale.US;
                        Configuration config = new Configuration();
                        config.locale = en;
                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if ("ko".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_language_korean));
                        // Locale.KOREAN carries only the language code "ko", with no country.
                        Locale ko = Locale.KOREAN;
                        Configuration config = new Configuration();
                        config.locale = ko;
                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // Returns true even when the value matches no branch, so that value is still
                    // stored, just without a new summary.
                    return true;
                }
            };
            prefLanguage.setOnPreferenceChangeListener(changeListenerLanguage);


            // PIN Mode Setting
            Preference pPINNumber = findPreference("pin");
            // For a checkbox, the click listener runs after the box has toggled and saved its
            // state. The "pin" value read below is therefore the new state.
            pPINNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Boolean bPINNumber = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pin", false);

                    // A dialog opens only when the box has just been turned on. Turning it off
                    // needs no dialog, because SettingsActivity decides whether to ask for the PIN
                    // from this checkbox alone.
                    if (bPINNumber) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(getString(R.string.settings_pin));
                        alert.setMessage(getString(R.string.settings_pin_registration_summary));

                        final EditText input = new EditText(getActivity());
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        alert.setView(input);

                        alert.setPositiveButton(getResources().getString(R.string.settings_pin_registration), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = input.getText().toString();
                                // An empty entry is refused: the box is unchecked again, so the
                                // gate stays off, and no PIN is written.
                                if ("".equals(value)) {
                                    CheckBoxPreference prefCheckPIN = (CheckBoxPreference) findPreference("pin");
                                    prefCheckPIN.setChecked(false);
                                    Toast.makeText(getActivity(), getString(R.string.settings_pin_registration_not), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The PIN goes to the private "config" file, separate from the
                                    // checkbox in the default preferences, and replaces any PIN
                                    // saved before. SetLoginAction reads it from there.
                                    SharedPreferences pref = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("pin", value);
                                    editor.apply();
                                    Toast.makeText(getActivity(), getString(R.string.settings_pin_registration_success), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Cancelling unchecks the box, so it does not stay on after this dialog
                        // closes without a PIN being saved.
                        alert.setNegativeButton(getResources().getString(R.string.app_message_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                CheckBoxPreference prefCheckPIN = (CheckBoxPreference) findPreference("pin");
                                prefCheckPIN.setChecked(false);
                            }
                        });

                        // Back gets the same treatment as cancel: the box is unchecked. Returning
                        // false still lets the dialog close as usual.
                        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    CheckBoxPreference prefCheckPIN = (CheckBoxPreference) findPreference("pin");
                                    prefCheckPIN.setChecked(false);
                                }
                                return false;
                            }
                        });

                        AlertDialog dialog = alert.create();
                        // With outside touches disabled, the dialog can end only through a button
                        // or back, and each of those paths leaves the checkbox in a matching
                        // state.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                    }
                    // Returning true marks the click as handled, so no intent attached to the
                    // preference is started.
                    return true;
                }
            });

            // Audio Format Setting
            final SharedPreferences prefsFormat = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An unset value is shown as mp4, and the same four values are recognised both here
            // and in the change listener.
            String strFormat = prefsFormat.getString("format", "mp4");
            ListPreference prefFormat = (ListPreference) findPreference("format");
            if ("amr".equals(strFormat)) {
                prefFormat.setSummary(getString(R.string.settings_audioformat_amr));
            } else if ("mp3".equals(strFormat)) {
                prefFormat.setSummary(getString(R.string.settings_audioformat_mp3));
            } else if ("mp4".equals(strFormat)) {
                prefFormat.setSummary(getString(R.string.settings_audioformat_mp4));
            } else if ("3gp".equals(strFormat)) {
                prefFormat.setSummary(getString(R.string.settings_audioformat_3gp));
            }
            // Only the summary is updated here. Returning true lets the ListPreference store the
            // chosen value for whatever code reads "format".
            Preference.OnPreferenceChangeListener changeListenerFormat = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ("amr".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_audioformat_amr));
                    } else if ("mp3".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_audioformat_mp3));
                    } else if ("mp4".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_audioformat_mp4));
                    } else if ("3gp".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_audioformat_3gp));
                    }
                    return true;
                }

            };
            prefFormat.setOnPreferenceChangeListener(changeListenerFormat);

            // Audio Sound Quality Setting
            final SharedPreferences prefsQuality = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An unset value is shown as auto. Only auto, low and high have labels.
            String strQuality = prefsQuality.getString("quality", "auto");
            ListPreference prefQuality = (ListPreference) findPreference("quality");
            if ("auto".equals(strQuality)) {
                prefQuality.setSummary(getString(R.string.settings_quality_auto));
            } else if ("low".equals(strQuality)) {
                prefQuality.setSummary(getString(R.string.settings_quality_low));
            } else if ("high".equals(strQuality)) {
                prefQuality.setSummary(getString(R.string.settings_quality_high));
            }
            // Mirrors the startup branches above so the summary follows each new choice.
            Preference.OnPreferenceChangeListener changeListenerQuality = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ("auto".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_quality_auto));
                    } else if ("low".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_quality_low));
                    } else if ("high".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_quality_high));
                    }
                    return true;
                }

            };
            prefQuality.setOnPreferenceChangeListener(changeListenerQuality);


            // Audio Source Setting
            final SharedPreferences prefsSource = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An unset value is shown as the voice-call source.
            String strSource = prefsSource.getString("audiosource", "voicecall");
            ListPreference prefSource = (ListPreference) findPreference("audiosource");
            if ("default".equals(strSource)) {
                prefSource.setSummary(getString(R.string.settings_audiosource_default));
            } else if ("voicecall".equals(strSource)) {
                prefSource.setSummary(getString(R.string.settings_audiosource_voice_call));
            } else if ("voicecommunication".equals(strSource)) {
                prefSource.setSummary(getString(R.string.settings_audiosource_voice_communication));
            } else if ("mic".equals(strSource)) {
                prefSource.setSummary(getString(R.string.settings_audiosource_mic));
            }
            // Only the summary changes here. The stored string is what other code will read under
            // "audiosource".
            Preference.OnPreferenceChangeListener changeListenerSource = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ("default".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_audiosource_default));
                    } else if ("voicecall".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_audiosource_voice_call));
                    } else if ("voicecommunication".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_audiosource_voice_communication));
                    } else if ("mic".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_audiosource_mic));
                    }
                    return true;
                }

            };
            prefSource.setOnPreferenceChangeListener(changeListenerSource);


            // Call Recording Delay Setting
            final SharedPreferences prefsDelay = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Values are stored as the strings "0" to "5000" in steps of 1000, and each is shown
            // by the label with the matching digit, 0 to 5. An unset value is shown as "3000".
            String strDelay = prefsDelay.getString("recorddelay", "3000");
            ListPreference prefDelay = (ListPreference) findPreference("recorddelay");
            if ("0".equals(strDelay)) {
                prefDelay.setSummary(getString(R.string.settings_recorddelay_0));
            } else if ("1000".equals(strDelay)) {
                prefDelay.setSummary(getString(R.string.settings_recorddelay_1));
            } else if ("2000".equals(strDelay)) {
                prefDelay.setSummary(getString(R.string.settings_recorddelay_2));
            } else if ("3000".equals(strDelay)) {
                prefDelay.setSummary(getString(R.string.settings_recorddelay_3));
            } else if ("4000".equals(strDelay)) {
                prefDelay.setSummary(getString(R.string.settings_recorddelay_4));
            } else if ("5000".equals(strDelay)) {
                prefDelay.setSummary(getString(R.string.settings_recorddelay_5));
            }
            // Uses the same six string values as the startup check above, so any value outside
            // that set keeps its previous summary.
            Preference.OnPreferenceChangeListener changeListenerDelay = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ("0".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_recorddelay_0));
                    } else if ("1000".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_recorddelay_1));
                    } else if ("2000".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_recorddelay_2));
                    } else if ("3000".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_recorddelay_3));
                    } else if ("4000".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_recorddelay_4));
                    } else if ("5000".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_recorddelay_5));
                    }
                    return true;
                }
            };
            prefDelay.setOnPreferenceChangeListener(changeListenerDelay);

            // Call Record Type Setting
            final SharedPreferences prefsTarget = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An unset value is shown as all. The other recognised values are receive and send.
            String strTarget = prefsTarget.getString("recordtype", "all");
            ListPreference prefTarget = (ListPreference) findPreference("recordtype");
            if ("all".equals(strTarget)) {
                prefTarget.setSummary(getString(R.string.settings_recordtype_all));
            } else if ("receive".equals(strTarget)) {
                prefTarget.setSummary(getString(R.string.settings_recordtype_receive));
            } else if ("send".equals(strTarget)) {
                prefTarget.setSummary(getString(R.string.settings_recordtype_send));
            }
            Preference.OnPreferenceChangeListener changeListenerTarget = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ("all".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_recordtype_all));
                    } else if ("receive".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_recordtype_receive));
                    } else if ("send".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_recordtype_send));
                    }
                    return true;
                }
            };
            prefTarget.setOnPreferenceChangeListener(changeListenerTarget);


            // Call Retention Period Setting
            final SharedPreferences prefsRetentionPeriod = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An unset value is shown as disabled. Only week and month are the other recognised
            // values.
            String strRetentionPeriod = prefsRetentionPeriod.getString("autodelete", "disabled");
            ListPreference prefRetentionPeriod = (ListPreference) findPreference("autodelete");
            if ("disabled".equals(strRetentionPeriod)) {
                prefRetentionPeriod.setSummary(getString(R.string.settings_autodelete_disabled));
            } else if ("week".equals(strRetentionPeriod)) {
                prefRetentionPeriod.setSummary(getString(R.string.settings_autodelete_week));
            } else if ("month".equals(strRetentionPeriod)) {
                prefRetentionPeriod.setSummary(getString(R.string.settings_autodelete_month));
            }
            Preference.OnPreferenceChangeListener changeListenerRetentionPeriod = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ("disabled".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_autodelete_disabled));
                    } else if ("week".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_autodelete_week));
                    } else if ("month".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_autodelete_month));
                    }
                    return true;
                }
            };
            prefRetentionPeriod.setOnPreferenceChangeListener(changeListenerRetentionPeriod);


            // Call Logs Initialization Setting
            Preference preInitialization = findPreference("databaseload");
            // Clears both tables, resets the "initialization" entry in "prefDB" and restarts at
            // MainActivity. Unlike remove-all, it leaves the recording files on storage.
            preInitialization.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                    alert_confirm.setMessage(getString(R.string.settings_databaseload_msg)).setCancelable(false).setPositiveButton(getString(R.string.app_message_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Table Clear
                                    mDb.execSQL("delete from savecall");
                                    // Once closed, the static handles stay unusable until
                                    // SettingsActivity.onCreate opens new ones.
                                    mDbHelper.close();
                                    mDb.close();

                                    // Filter Table Clear
                                    mDbFilter.execSQL("delete from filter");
                                    mDbHelperFilter.close();
                                    mDbFilter.close();

                                    // Initialization
                                    SharedPreferences pref = getActivity().getSharedPreferences("prefDB", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    // Writes the string "0" to the "initialization" entry of
                                    // "prefDB", separate from the settings stored in the default
                                    // preferences.
                                    editor.putString("initialization", "0");
                                    editor.apply();

                                    // Finishing first and then relaunching MainActivity with
                                    // CLEAR_TOP leaves the user on MainActivity after the wipe.
                                    getActivity().finish();
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                }
                            }).setNegativeButton(getString(R.string.app_message_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing "no" only writes a debug log line. Nothing is
                                    // deleted.
                                    Log.d("debug", "onOptionsItemSelected");
                                }
                            });
                    AlertDialog alert = alert_confirm.create();
                    // Tapping outside the prompt dismisses it without any change.
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();

                    // Returning false lets the preference's default click handling continue,
                    // including starting any intent attached to it.
                    return false;

                }
            });


            // Call Logs Remove All Setting
            Preference preRemoveall = findPreference("removeall");
            // Does everything the initialization item does, and also deletes the files in the
            // SaveCall/Record and SaveCall/Share folders on external storage. A toast confirms
            // when it is done.
            preRemoveall.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                    alert_confirm.setMessage(getString(R.string.settings_removeall_msg)).setCancelable(false).setPositiveButton(getString(R.string.app_message_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Table Clear
                                    mDb.execSQL("delete from savecall");
                                    mDbHelper.close();
                                    mDb.close();

                                    // Filter Table Clear
                                    mDbFilter.execSQL("delete from filter");
                                    mDbHelperFilter.close();
                                    mDbFilter.close();

                                    // Call Record Files Deleted
                                    File folder_r = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Record");
                                    // listFiles returns null when the folder is missing or cannot
                                    // be read, so the loop is skipped. Only direct children are
                                    // visited.
                                    File[] files_r = folder_r.listFiles();
                                    if (files_r != null) {
                                        for (File file : files_r) {
                                            // File.delete returns false for a non-empty folder or
                                            // a file it cannot remove. Such entries are left as
                                            // they are, and only successful deletions are logged.
                                            if (file.delete()) {
                                                Log.d("debug", "Delete Record Files");
                                            }
                                        }
                                    }

                                    // Share Cache Files Deleted
                                    File folder_s = new File(Environment.getExternalStorageDirectory() + "/SaveCall/Share");
                                    File[] files_s = folder_s.listFiles();
                                    if (files_s != null) {
                                        for (File file : files_s) {
                                            if (file.delete()) {
                                                Log.d("debug", "Delete Share Files");
                                            }
                                        }
                                    }

                                    // Initialization
                                    SharedPreferences pref = getActivity().getSharedPreferences("prefDB", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("initialization", "0");
                                    editor.apply();

                                    // finish only schedules the close, so getActivity() is still
                                    // valid for the relaunch and the toast that follow.
                                    getActivity().finish();

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    Toast.makeText(getActivity(), getString(R.string.settings_removeall_msg_complete), Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton(getString(R.string.app_message_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("debug", "onOptionsItemSelected");
                                }
                            });

                    AlertDialog alert = alert_confirm.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();

                    return false;

                }
            });


            // Cloud Upload Setting
            final SharedPreferences prefsUpload = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An unset value is shown as all. Only wifi and all are recognised.
            String strUpload = prefsUpload.getString("upload", "all");
            ListPreference pref = (ListPreference) findPreference("upload");
            if ("wifi".equals(strUpload)) {
                pref.setSummary(getString(R.string.settings_cloud_upload_wifi));
            } else if ("all".equals(strUpload)) {
                pref.setSummary(getString(R.string.settings_cloud_upload_all));
            }
            // Only the summary follows the choice. Returning true lets the value be stored under
            // "upload".
            Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ("wifi".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_cloud_upload_wifi));
                    } else if ("all".equals(newValue)) {
                        preference.setSummary(getString(R.string.settings_cloud_upload_all));
                    }
                    return true;
                }
            };
            pref.setOnPreferenceChangeListener(changeListener);


            // Cloud Dropbox Setting
            Preference pDropbox = findPreference("dropbox");
            // The checkbox has already toggled when this runs. Turning it on starts Dropbox's
            // OAuth2 flow, which leaves this screen. Turning it off erases the saved token.
            pDropbox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Boolean bDropbox = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dropbox", false);
                    if (bDropbox) {
                        // The result is collected in onResume when the user comes back. If no
                        // token is saved by then, onResume unchecks the box again.
                        mDBApi.getSession().startOAuth2Authentication(getActivity());
                    } else {
                        SharedPreferences pref = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // An empty token means no linked account. onResume uses the same
                        // empty-string test to decide the checkbox state.
                        editor.putString("dropbox", "");
                        editor.apply();
                    }
                    return true;
                }
            });


            // Cloud Google Drive Setting
            Preference pGoogle = findPreference("google");
            // Checking the Google Drive box only shows an informational toast. onResume unchecks
            // it again every time.
            pGoogle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Boolean bGoogleDrive = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("google", false);
                    if(bGoogleDrive){
                        // Google Drive 안내 메세지 출력
                        Toast.makeText(getActivity(), getString(R.string.settings_cloud_googledrive_msg), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });

        }

        /**
         * Completes any pending Dropbox login, then sets both cloud checkboxes from stored state
         * rather than from their last clicks.
         */
        @Override
        public void onResume() {
            super.onResume();

            // Dropbox Cloud Setting Check
            if (mDBApi.getSession().authenticationSuccessful()) {
                try {
                    // Required to complete auth, sets the access token on the session
                    mDBApi.getSession().finishAuthentication();
                    // The token can be read only after finishAuthentication has set it on the
                    // session.
                    String accessToken = mDBApi.getSession().getOAuth2AccessToken();

                    // Saved Access Token
                    SharedPreferences pref = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // The token goes to the "config" file under "dropbox". The checkbox with the
                    // same key lives in the default preferences, which is a different file.
                    editor.putString("dropbox", accessToken);
                    editor.apply();

                } catch (IllegalStateException e) {
                    Log.d("debug", "onResume");
                }
            }

            // Access Token Check
            String token = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE).getString("dropbox", "");
            // The box is driven only by whether a token is stored: any non-empty token checks it,
            // and an empty string unchecks it.
            CheckBoxPreference prefCheckDropbox = (CheckBoxPreference) findPreference("dropbox");
            if ("".equals(token)) {
                prefCheckDropbox.setChecked(false);
            } else {
                prefCheckDropbox.setChecked(true);
            }

            // Google Drive Cloud Setting Check
            CheckBoxPreference prefCheckGoogleDrive = (CheckBoxPreference) findPreference("google");
            // The Google Drive box is always reset to unchecked, so it never stays on across
            // resumes.
            prefCheckGoogleDrive.setChecked(false);

        }

    }

    // Database Helper
    class DbHelper extends SQLiteOpenHelper {

        /**
         * This is an inner class, so it can be created only through a SettingsActivity instance,
         * which onCreate provides. The file name is savecall.db and the schema version is 1.
         */
        public DbHelper(Context context) {
            super(context, "savecall.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the database has no schema yet. Every column
            // except the autoincrement _id is text.
            db.execSQL("create table savecall(_id integer PRIMARY KEY autoincrement, _date text, _number text, _name text, _time text, _type text, _memo text, _category text, _format text);");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it, which discards every stored
            // row.
            db.execSQL("drop table if exists savecall");
            onCreate(db);
        }
    }

    // Filter Database Helper
    class DbHelperFilter extends SQLiteOpenHelper {

        public DbHelperFilter(Context context) {
            // Opens filter.db at schema version 1, managed separately from savecall.db.
            super(context, "filter.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            // Each filter row holds a number and a name, both as text, under an autoincrement _id.
            db.execSQL("create table filter(_id integer PRIMARY KEY autoincrement, _number text, _name text);");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Like DbHelper, an upgrade drops the filter table and recreates it empty.
            db.execSQL("drop table if exists filter");
            onCreate(db);
        }
    }


}
