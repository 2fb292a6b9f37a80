/*
 * Builds a help screen of three tappable lists and an email button, and fetches the installed and
 * store version strings in the background. onCreate registers an analytics tracker and applies the
 * saved language. It then fills the lists, whose item positions select actions in three click
 * listeners: opening WebViewActivity pages, a version-check dialog, sharing, and outside links.
 * SetProgressDialog runs GetVersionInfo on a worker thread under a spinner. That method stores the
 * installed version name and one scraped from the store page into static fields, which the version
 * dialog and the support email later read. Each tap also sends an analytics event.
 */
package net.ixrolix.savecall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class HelpActivity extends AppCompatActivity {
    /**
     * Static and replaced on each onCreate; the three list listeners send their events through
     * this tracker.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Written by GetVersionInfo on the worker thread and read by the email button and the version
     * dialog; both stay null until that method sets them.
     */
    public static String strCurrentVersion;
    public static String strLatestVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		analytics = GoogleAnalytics.getInstance(this);
        // Period in seconds per the analytics library, so queued hits go out every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.setScreenName("도움말");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
		
		SetLanguage();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_toolbar_arrow);
        // Fetched after SetLanguage, so the title and the list labels below resolve in the chosen
        // language.
        toolbar.setTitle(getString(R.string.action_toolbar_help));
        setSupportActionBar(toolbar);
        
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads four recording settings with fallbacks, so a user who never changed them
                // reports format mp4, quality auto, source voicecall and delay 3000.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String strFileFormat = prefs.getString("format","mp4");
                String strQuality = prefs.getString("quality","auto");
                String strSource = prefs.getString("audiosource","voicecall");
                String strRecordDelay = prefs.getString("recorddelay","3000");
            	
            	Intent it = new Intent(android.content.Intent.ACTION_SEND);
                it.setType("plain/text");
                String[] tos = {"support@mail.example"};
                it.putExtra(android.content.Intent.EXTRA_EMAIL, tos );
                it.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.content_help_subject));
                // The body appends the device model, the four settings and the installed version;
                // if the worker has not set strCurrentVersion yet, concatenation writes "null".
                it.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.content_help_text)
						+ "\n\ndevice : " + Build.MODEL
						+ "\nformat : " + strFileFormat
						+ "\nquality : " + strQuality
						+ "\nsource : " + strSource
						+ "\ndelay : " + strRecordDelay
						+ "\nversion : " + strCurrentVersion
						+ "\n\ncomment :");
                startActivity(it);
            }
        });
        
        // Item order here must match the case numbers in mItemClickListener: position 0 is the
        // notice, 1 the version check and 2 the FAQ. The other two lists follow the same rule with
        // their own listeners.
        ListView list = (ListView) findViewById(R.id.ListView);
        ArrayList<String> dataArr = new ArrayList<String>();
        dataArr.add(getString(R.string.content_help_notice));
        dataArr.add(getString(R.string.content_help_version));
        dataArr.add(getString(R.string.content_help_faq));
        ArrayAdapter<String> Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dataArr);
        list.setAdapter(Adapter);
        list.setOnItemClickListener(mItemClickListener);

        ListView list1 = (ListView) findViewById(R.id.ListView1);
        ArrayList<String> dataArr1 = new ArrayList<String>();
        dataArr1.add(getString(R.string.content_help_recommend));
        dataArr1.add(getString(R.string.content_help_facebook));
        dataArr1.add(getString(R.string.content_help_google));
        ArrayAdapter<String> Adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dataArr1);
        list1.setAdapter(Adapter1);
        list1.setOnItemClickListener(mItemClickListener1);

        ListView list2 = (ListView) findViewById(R.id.ListView2);
        ArrayList<String> dataArr2 = new ArrayList<String>();
        dataArr2.add(getString(R.string.content_help_license));
        dataArr2.add(getString(R.string.content_help_terms));
        dataArr2.add(getString(R.string.content_help_privacy));
        ArrayAdapter<String> Adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dataArr2);
        list2.setAdapter(Adapter2);
        list2.setOnItemClickListener(mItemClickListener2);

        // Started last, after the views exist; the version strings the dialog and email use are
        // filled only once its worker finishes.
        SetProgressDialog();
	}
	
	/**
	 * Same locale switch as used elsewhere: "ko" gives Korea, "en" gives US, anything else the
	 * device default. It must run before the getString calls in onCreate for them to use the
	 * chosen language.
	 */
	public void SetLanguage() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String sLanguage = prefs.getString("language",Locale.getDefault().getLanguage());

        if ("ko".equals(sLanguage)) {
            Locale LOCALE_KOREA = Locale.KOREA;
            Configuration config = new Configuration();
            config.locale = LOCALE_KOREA;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else if ("en".equals(sLanguage)) {
            Locale LOCALE_US = Locale.US;
            Configuration config = new Configuration();
            config.locale = LOCALE_US;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else {
            Locale LOCALE_DEFAULT = Locale.getDefault();
            Configuration config = new Configuration();
            config.locale = LOCALE_DEFAULT;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
            	finish();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Each case first sends an analytics event, then acts. Cases 0 and 2 open WebViewActivity with
	 * a title and a "raw" key; case 1 shows a dialog comparing the version strings.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			switch (position) {
				case 0:
					tracker.send(new HitBuilders.EventBuilder().setCategory("도움말").setAction("공지").setLabel("메뉴").build());
                    Intent intentWebNotice = new Intent(getApplicationContext(), WebViewActivity.class);
                    intentWebNotice.putExtra("title", getString(R.string.content_help_notice));
                    intentWebNotice.putExtra("raw","notice");
                    startActivity(intentWebNotice);
                    break;
				case 1:
					tracker.send(new HitBuilders.EventBuilder().setCategory("도움말").setAction("앱버전").setLabel("메뉴").build());
					AlertDialog.Builder alert = new AlertDialog.Builder(HelpActivity.this);
					alert.setPositiveButton(getString(R.string.app_message_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					// Both start at 0, so when a string fails to parse the comparison falls to the
					// "current" branch. For example, a null strLatestVersion becomes the text
					// "null", which fails to parse.
					int nCurrentVersion = 0, nLatestVersion = 0;
                    String strCompareCurrentVersion = String.valueOf(strCurrentVersion);
                    String strCompareLatestVersion = String.valueOf(strLatestVersion);

                    // Dots are removed so each version becomes one integer. For example, "1.2.3"
                    // gives 123 and "1.3.0" gives 130, so 123 < 130 reports a newer release.
                    strCompareCurrentVersion = strCompareCurrentVersion.replace(".", "");
                    strCompareLatestVersion = strCompareLatestVersion.replace(".", "");
                    try {
                        nCurrentVersion = Integer.parseInt(strCompareCurrentVersion);
                        nLatestVersion = Integer.parseInt(strCompareLatestVersion);
                    } catch (NumberFormatException e) {
                        // version unknown or not numeric: no update is reported
                    }

                    String strCompareSummary;
                    // Only a strictly smaller installed number shows the "new" message; equal or
                    // larger numbers show the "current" message.
                    if(nCurrentVersion < nLatestVersion){
                        alert.setTitle(getString(R.string.content_help_version));
                        strCompareSummary= getString(R.string.content_help_new);
                    }else {
                        alert.setTitle(getString(R.string.content_help_version));
                        strCompareSummary= getString(R.string.content_help_now);
                    }
                    // The dialog shows the raw strings, not the dot-stripped numbers, so an
                    // unknown version appears as the app_unknown text.
                    alert.setMessage(strCompareSummary + "\n\n" + getString(R.string.content_help_current) + " : " + strCurrentVersion + "\n" + getString(R.string.content_help_latest) + " : " + strLatestVersion);
					alert.show();
					break;
                case 2:
                    tracker.send(new HitBuilders.EventBuilder().setCategory("도움말").setAction("FAQ").setLabel("메뉴").build());
                    Intent intentWebFaq = new Intent(getApplicationContext(),WebViewActivity.class);
                    intentWebFaq.putExtra("title", getString(R.string.content_help_faq));
                    intentWebFaq.putExtra("raw","faq");
                    startActivity(intentWebFaq);
                    break;
			}
		}
	};

    /**
     * Position 0 shares a store link, 1 opens the Facebook page and 2 opens an outside page in the
     * default viewer.
     */
    AdapterView.OnItemClickListener mItemClickListener1 = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    tracker.send(new HitBuilders.EventBuilder().setCategory("도움말").setAction("추천").setLabel("메뉴").build());
                    Intent msg = new Intent(Intent.ACTION_SEND);
                    msg.addCategory(Intent.CATEGORY_DEFAULT);
                    msg.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The store link carries a referrer query whose percent-encoded value holds
                    // utm_source and utm_medium pairs.
                    msg.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=net.ixrolix.savecall" + "&referrer=utm_source%3Dhomepage.example%26utm_medium%3Dapp");
                    msg.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
                    msg.setType("text/plain");
                    // The chooser lets the user pick any app that accepts plain-text sends, titled
                    // with the recommend string.
                    startActivity(Intent.createChooser(msg, getString(R.string.content_help_recommend)));
                    break;
                case 1:
                    tracker.send(new HitBuilders.EventBuilder().setCategory("도움말").setAction("페이스북").setLabel("메뉴").build());
                    openFacebookApp();
                    break;
                case 2:
                    tracker.send(new HitBuilders.EventBuilder().setCategory("도움말").setAction("구글플러스").setLabel("메뉴").build());
                    Intent intentGooglePlus = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/+ExampleAppPage"));
                    startActivity(intentGooglePlus);
                    break;
            }
        }
    };

    private void openFacebookApp() {
        String facebookUrl = "www.facebook.com/100000000000001";
        String facebookID = "100000000000001";
        try
        {
            int versionCode = getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (!facebookID.isEmpty())
            {
                Uri uri = Uri.parse("fb://page/" + facebookID);
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
            }
            else if (versionCode >= 3002850 && !facebookUrl.isEmpty())
            {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
            }
            else
            {
                Intent intentFacebook = new Intent(getApplicationContext(),WebViewActivity.class);
                intentFacebook.putExtra("title", getString(R.string.content_help_facebook));
                intentFacebook.putExtra("raw","facebook");
                startActivity(intentFacebook);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Intent intentFacebook = new Intent(getApplicationContext(),WebViewActivity.class);
            intentFacebook.putExtra("title", getString(R.string.content_help_facebook));
            intentFacebook.putExtra("raw","facebook");
            startActivity(intentFacebook);
        }
    }

    /**
     * Positions 0, 1 and 2 open the license, terms and privacy pages in WebViewActivity, each
     * keyed by its own "raw" value.
     */
    AdapterView.OnItemClickListener mItemClickListener2 = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    tracker.send(new HitBuilders.EventBuilder().setCategory("도움말").setAction("라이선스").setLabel("메뉴").build());
                    Intent intentLicense = new Intent(getApplicationContext(),WebViewActivity.class);
                    intentLicense.putExtra("title", getString(R.string.content_help_license));
                    intentLicense.putExtra("raw","license");
                    startActivity(intentLicense);
                    break;
                case 1:
                    tracker.send(new HitBuilders.EventBuilder().setCategory("도움말").setAction("서비스약관").setLabel("메뉴").build());
                    Intent intentTerms = new Intent(getApplicationContext(),WebViewActivity.class);
                    intentTerms.putExtra("title", getString(R.string.content_help_terms));
                    intentTerms.putExtra("raw","terms");
                    startActivity(intentTerms);
                    break;
                case 2:
                    tracker.send(new HitBuilders.EventBuilder().setCategory("도움말").setAction("개인정보보호").setLabel("메뉴").build());
                    Intent intentPrivacy = new Intent(getApplicationContext(),WebViewActivity.class);
                    intentPrivacy.putExtra("title", getString(R.string.content_help_privacy));
                    intentPrivacy.putExtra("raw","privacy");
                    startActivity(intentPrivacy);
                    break;
            }
        }
    };

    /**
     * Shows a spinner, then runs the version lookup off the main thread, where Android forbids
     * network access. The spinner is dismissed once the lookup returns.
     */
    public void SetProgressDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(HelpActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.app_progress_loading));
        // Not cancelable, so the back key cannot close the spinner before the lookup ends.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread td = new Thread(new Runnable(){
            @Override
            public void run() {
                // Keeps the spinner up for at least 500 ms, plus however long the lookup takes.
                SystemClock.sleep(500);
                GetVersionInfo();
                progressDialog.dismiss();
            }
        });
        td.start();
    }

    /**
     * Fills strCurrentVersion from the app's own package info, then scrapes strLatestVersion from
     * the store page's HTML. Any lookup or network failure yields the app_unknown string for that
     * field.
     */
    public void GetVersionInfo() {
        //Get Current Version Info
        try {
			// The version name comes from the app's own package; if the lookup fails, the field
			// gets the app_unknown string.
			PackageInfo pi =  getPackageManager().getPackageInfo("net.ixrolix.savecall", PackageManager.GET_ACTIVITIES);
            strCurrentVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
            strCurrentVersion = getString(R.string.app_unknown);
		}

        //Get Latest Version Info
        URL mUrl;
        HttpURLConnection mConnection = null;
        BufferedReader mReader;
        int nStatusCode;
        // Starts empty, so a non-200 reply leaves nothing to search, indexOf returns -1, and the
        // unknown string is used.
        String mData = "";
        try {
            mUrl = new URL("https://play.google.com/store/apps/details?id=net.ixrolix.savecall");
            mConnection = (HttpURLConnection) mUrl.openConnection();
            if (mConnection != null) {
                // A connect attempt longer than 5 seconds throws and falls to the catch, which
                // sets the unknown string.
                mConnection.setConnectTimeout(5000);
                mConnection.setUseCaches(false);
                mConnection.setDoOutput(false);
                nStatusCode = mConnection.getResponseCode();
                if (nStatusCode == HttpURLConnection.HTTP_OK) {
                    mReader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                    // Lines are joined with no separators, so the token search runs over one
                    // continuous string.
                    while (true) {
                        String line = mReader.readLine();
                        if (line == null) {
                            break;
                        }
                        mData += line;
                    }
                    mReader.close();
                }
                mConnection.disconnect();
                // 정보 추출
                String startToken = "softwareVersion\">";
                String endToken = "<";
                // Finds the text just after the marker. For example, in …softwareVersion">  2.1.0
                // </div>…, the value starts after the quote and bracket.
                int index = mData.indexOf(startToken);
                if (index == -1) {
                    strLatestVersion = getString(R.string.app_unknown);
                } else {
                    // Takes a 100-character window; throws if fewer than 100 characters follow the
                    // token, and any exception gives the unknown string.
                    strLatestVersion = mData.substring(index + startToken.length(), index + startToken.length() + 100);
                    // Cuts at the first '<' and trims, so "  2.1.0  </div>…" becomes "2.1.0". A
                    // window with no '<' gives index -1, substring throws, and the catch sets the
                    // unknown string.
                    strLatestVersion = strLatestVersion.substring(0, strLatestVersion.indexOf(endToken)).trim();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            strLatestVersion = getString(R.string.app_unknown);
        } finally {
            // The connection is released on every path, including when an exception skipped the
            // disconnect inside the try.
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
    }
}
