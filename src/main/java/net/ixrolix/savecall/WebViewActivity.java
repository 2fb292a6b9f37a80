/*
 * Shows one web page inside the app, picked by a "raw" intent extra, under a toolbar whose title
 * comes from the "title" extra. onCreate sets up analytics tracking, applies the saved language,
 * builds the toolbar and then loads the page into the WebView. The inner client rewrites followed
 * http links to https and toggles the shared progress bar as each page starts and finishes. The
 * toolbar's back arrow closes the screen.
 */
package net.ixrolix.savecall;

import android.annotation.SuppressLint;
import android.content.Intent;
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

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends AppCompatActivity{

    public WebView mWebView;
    public ProgressBar progress;

    public static Tracker tracker;
    public static GoogleAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        // Google Analytics
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are queued locally and sent every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.setScreenName("웹브라우저");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // Stored language is applied to the resources only after the layout has already been
        // inflated.
        SetLanguage();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_toolbar_arrow);

        // 액션바 및 타이틀 설정
        Intent intentTitle = getIntent();
        // Outside the try block, so the intent must carry extras; with none, getExtras() returns
        // null and this line throws.
        String strTitle = intentTitle.getExtras().getString("title");
        toolbar.setTitle(strTitle);
        setSupportActionBar(toolbar);

        // Must be assigned before any page load, because the client's page callbacks use this
        // field.
        progress = (ProgressBar) findViewById(R.id.web_progress);

        try{
            // 웹뷰 설정
            mWebView = (WebView) findViewById(R.id.web_view);
            mWebView.setWebViewClient(new WebViewClientClass());
            mWebView.getSettings().setJavaScriptEnabled(true);

            // Intent 이용하여 페이지별 링크 처리
            Intent intentRaw = getIntent();
            // A value that matches none of the checks below loads nothing and leaves the WebView
            // empty; any exception in this block is only printed.
            String strRaw = intentRaw.getExtras().getString("raw");
            // This check stands apart from the chain below, but "notice" matches none of those
            // cases, so only one URL loads.
            if ("notice".equals(strRaw)) {
                mWebView.loadUrl("https://app-vendor.example/wp/notice");
            }
            if ("faq".equals(strRaw)) {
                mWebView.loadUrl("https://app-vendor.example/wp/faq-savecall");
            } else if ("license".equals(strRaw)) {
                mWebView.loadUrl("https://app-vendor.example/wp/license");
            } else if ("terms".equals(strRaw)) {
                mWebView.loadUrl("https://app-vendor.example/wp/terms-of-service");
            } else if ("privacy".equals(strRaw)) {
                mWebView.loadUrl("https://app-vendor.example/wp/privacy-policy");
            } else if ("facebook".equals(strRaw)) {
                mWebView.loadUrl("https://www.facebook.com/000000000000000");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 설정언어정보 확인 후 적용
    public void SetLanguage() {

        // 설정언어정보 가져오기
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the device language when none is saved. For example, saved "ko" gives
        // Locale.KOREA, while "fr" or an absent value on a French device takes the default-locale
        // branch.
        String sLanguage = prefs.getString("language", Locale.getDefault().getLanguage());

        // 현재 언어정보와 비교하여 설정한 언어로 변경
        if("ko".equals(sLanguage)) {
            Locale locale = Locale.KOREA;
            Configuration config = new Configuration();

            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        else if("en".equals(sLanguage)) {
            Locale locale = Locale.US;
            Configuration config = new Configuration();

            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        else {
            Locale locale = Locale.getDefault();
            Configuration config = new Configuration();

            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    /**
     * Only calls the superclass, so it behaves like the inherited finish().
     */
    @Override
    public void finish(){
        super.finish();
    }

    // 액션바 홈(뒤로가기) 버튼 클릭 시 화면 종료
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The toolbar's navigation icon reports this id because the toolbar was installed as
            // the action bar.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 웹뷰클라이언트
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 링크도 https로 열기
            view.loadUrl(url.replaceFirst("^http://", "https://"));
            return true;
        }

        /**
         * Runs at the start of every page load, including redirects and followed links.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 프로그레스바 보여주기
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String Url) {
            // 프로그레스바 감추기
            progress.setVisibility(View.GONE);
        }
    }

}
