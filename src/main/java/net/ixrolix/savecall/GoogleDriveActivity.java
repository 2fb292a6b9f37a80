/*
 * Shows a web page inside a WebView under a toolbar, after registering an analytics tracker and
 * applying the saved language choice. onCreate sets up tracking, then the locale, the toolbar and
 * the view with JavaScript on, and loads a fixed https start page. The inner client keeps every
 * navigation in the same view and shows the progress bar while each page loads. The toolbar's back
 * arrow closes the screen.
 */
package net.ixrolix.savecall;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * The lint warning about enabling JavaScript is silenced because onCreate turns JavaScript on for
 * the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GoogleDriveActivity extends AppCompatActivity {
    /**
     * This screen's view and progress bar, used by its inner client class.
     */
    public WebView mWebView;
    public ProgressBar progress;
    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_AUTHORIZATION = 2;
    static final int CAPTURE_IMAGE = 3;
		
	/**
	 * Static, so each new instance replaces the analytics handle and tracker shared by all
	 * instances of this class.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
        analytics = GoogleAnalytics.getInstance(this);
        // The analytics library takes this period in seconds, so queued hits are sent every 30
        // minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.setScreenName("구글드라이브");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        SetLanguage();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_toolbar_arrow);
        toolbar.setTitle("Google Drive");
        setSupportActionBar(toolbar);

        progress = (ProgressBar)findViewById(R.id.web_progress);

        mWebView = (WebView) findViewById(R.id.web_view);
        // Without a client, the system would hand link loads to an outside browser; this client
        // also drives the progress bar.
        mWebView.setWebViewClient(new WebViewClientClass());
        mWebView.getSettings().setJavaScriptEnabled(true);

        String strUrl = "https://www.google.com";
        mWebView.loadUrl(strUrl);    
    }
	
	/**
	 * Reads the "language" preference, defaulting to the device language, and maps "ko" to Korea
	 * and "en" to US; any other value, e.g. "fr", reapplies the device default locale. Each branch
	 * replaces the resources' configuration with a new one that sets only the locale.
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
    public void finish() {
        super.finish();
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The navigation arrow set on the toolbar arrives here as android.R.id.home and closes
            // the screen.
            case android.R.id.home:
            	finish();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class WebViewClientClass extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same view, over https; returning true stops the system
            // from also handling it.
            view.loadUrl(url.replaceFirst("^http://", "https://"));
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown when each page starts and hidden when it finishes, so it is visible only while
            // a load is in progress.
            progress.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view,final String Url) {
            progress.setVisibility(View.GONE);
        }
    }
}
