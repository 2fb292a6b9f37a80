/*
 * Shows the about screen: the app name and the installed version name under a toolbar whose back
 * arrow closes the screen. It also starts a Google Analytics tracker for this screen on each
 * creation.
 */
package net.ixrolix.savecall;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AboutActivity extends AppCompatActivity {

    /**
     * Static, so each onCreate replaces the instance the previous one stored.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        analytics = GoogleAnalytics.getInstance(this);
        // Hits queued on the device are sent every 1800 seconds instead of at once.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.setScreenName("앱정보");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_toolbar_arrow);
        toolbar.setTitle(getString(R.string.action_about));
        setSupportActionBar(toolbar);

        TextView TextView1 = findViewById(R.id.TextView1);
        TextView TextView2 = findViewById(R.id.TextView2);
        TextView1.setText(getString(R.string.app_name));
        try {
            // The version name comes from this app's own package entry. If the lookup throws
            // NameNotFoundException, the app_unknown string is shown instead.
            TextView2.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            TextView2.setText(getString(R.string.app_unknown));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's navigation arrow, so it only finishes this activity.
        // Any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
