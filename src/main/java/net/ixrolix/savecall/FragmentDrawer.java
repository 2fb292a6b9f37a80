package net.ixrolix.savecall;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

/**
 * The drawer of the older file-list design, which ListFragment sets up again on each start.
 */
public class FragmentDrawer extends Fragment {

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * A second call removes the earlier toggle, so the drawer keeps only one listener.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // A second call replaces the toggle, so the drawer keeps only one listener.
        if (mDrawerToggle != null) {
            drawerLayout.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the toggle icon to whether the drawer is open now.
        mDrawerToggle.syncState();
    }
}
