/*
 * Builds the drawer's contents as a ListView of the saved navigation feed's items, shown through
 * the host activity's NavigationAdapter, and checks the entry at the activity's current navigation
 * position. setUp links the fragment to its DrawerLayout and creates the ActionBarDrawerToggle.
 * Until then the toggle is null, and the configuration and options-menu hooks pass everything on.
 * A tapped entry is checked, the drawer closes, and the host hears the item and its position
 * through NavigationDrawerCallbacks.
 */
package com.valreren.android.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.navigation.NavigationFeed;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.utilities.GlobalUtilities;

/**
 * The navigation drawer of the Default theme: lists the saved navigation feed's entries and
 * reports a tapped entry, with its position, to the host activity. The action bar's home button
 * opens and closes it.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity to hear which drawer entry was picked.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(Asset asset, int position);
    }

    /**
     * Stays null when the host does not implement NavigationDrawerCallbacks, and picks are then
     * not reported.
     */
    private NavigationDrawerCallbacks mCallbacks = null;
    private ActionBarDrawerToggle mDrawerToggle = null;
    private DrawerLayout mDrawerLayout = null;
    private ListView mDrawerListView = null;
    private View mFragmentContainerView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NavigationDrawerCallbacks) {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the drawer toggle see the home button
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The list is built in code rather than inflated, and single choice mode keeps one entry
        // checked.
        mDrawerListView = new ListView(activity);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The drawer covers the content, so it takes the theme's background
        TypedValue background = new TypedValue();
        // resolveRefs=true follows references, and the type test then accepts only a plain color,
        // because for any other type data is not an ARGB value.
        if (activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)
                && background.type >= TypedValue.TYPE_FIRST_COLOR_INT && background.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            mDrawerListView.setBackgroundColor(background.data);
        }

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // Without a BaseFragmentActivity host there is no adapter, so the list stays empty.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
            // NavigationAdapter is an inner class, so it is created through the host instance.
            BaseFragmentActivity.NavigationAdapter adapter = baseActivity.new NavigationAdapter(activity);
            NavigationFeed navigationFeed = GlobalUtilities.getNavigationFeed();
            if (navigationFeed != null && navigationFeed.getFeedItems() != null) {
                adapter.addAll(navigationFeed.getFeedItems());
            }
            mDrawerListView.setAdapter(adapter);

            int position = baseActivity.getNavigationPosition();
            // A position of -1, or one at or past the feed's end, checks nothing.
            if (position >= 0 && position < adapter.getCount()) {
                mDrawerListView.setItemChecked(position, true);
            }
        }

        return mDrawerListView;
    }

    /**
     * Hooks the drawer to the activity's layout and action bar.
     *
     * @param fragmentId   the id of this fragment in the layout
     * @param drawerLayout the DrawerLayout that holds it
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        DebugLog.v(" +++ setUp({0}, {1}) --- ", fragmentId, drawerLayout);

        // Kept so selectItem can close this exact drawer view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // With no layout no toggle is made, so the menu and configuration calls skip it.
        if (mDrawerLayout == null) {
            return;
        }

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // A close or open can finish after the fragment is removed, when getActivity
                // returns null.
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        };

        // Shows the drawer indicator once the layout is settled
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Registers the toggle so the open and close callbacks above fire and the indicator
        // follows the drawer's slide.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    private void selectItem(int position) {
        DebugLog.v(" +++ selectItem({0}) --- ", position);

        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            if (mFragmentContainerView != null) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                // Without a container view the drawer is closed by its START edge instead.
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
        if (mCallbacks != null && mDrawerListView != null) {
            // The adapter holds the feed's items, so each entry is cast back to Asset.
            mCallbacks.onNavigationDrawerItemSelected((Asset) mDrawerListView.getItemAtPosition(position), position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here keeps a later tap from calling into a detached activity.
        mCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press that opens or closes the drawer; other items
        // go to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
