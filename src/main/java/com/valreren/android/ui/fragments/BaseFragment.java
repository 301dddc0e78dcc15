package com.valreren.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.network.http.SessionExpiredException;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.WxInfo;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;
import com.valreren.android.library.uberfeed.utilities.ImageUrlFactory;
import com.valreren.android.library.widget.NetworkImageView;
import com.valreren.android.themes.ThemeTemplateManager;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.ui.IntentFactory;
import com.valreren.android.ui.SwiperInterface;
import com.valreren.android.ui.UiUtilities;
import com.valreren.android.ui.dialogs.AlertDialogFragment;
import com.valreren.android.ui.dialogs.BootLoaderDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for screens that show one Asset, read from the arguments under PARCEL_TYPE. It reports load
 * start and end to the hosting BaseFragmentActivity and posts error dialogs through mHandler, so
 * they only appear while bIsVisible is true. The lint suppression covers BaseFragmentHandler, a
 * non-static inner class that holds a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class BaseFragment extends Fragment {

    // Type that this fragment is parceling
    public static final String PARCEL_TYPE = "Asset";

    /**
     * onCreate reads this argument, but setupFragment only writes PARCEL_TYPE, so callers that
     * need mBaseFeedItem must put it into the arguments themselves.
     */
    public static final String FEED_TYPE = "BaseFeedItem";

    /**
     * Saved-state keys written in onSaveInstanceState and read back in onCreate. Both sides must
     * use the same constant or the restored feed and timestamp are lost.
     */
    public static final String LAST_UPDATE = "LastUpdate";
    public static final String SAVED_FEED = "SavedFeed";
    // Add the ability to handle specific messages
    public static final int SHOW_BOOT_LOADING_DIALOG = 997;
    /**
     * Message codes handled by BaseFragmentHandler. They are acted on only while the fragment is
     * visible; otherwise they are dropped, not queued.
     */
    public static final int SHOW_NETWORK_ERROR_DIALOG = 998;
    public static final int SHOW_ERROR_DIALOG = 999;
    // Bundle represent the current asset
    protected Bundle mBundle;
    // Fragment instance
    protected BaseFragment mInstance = this;
    // Main view for the fragment
    protected View mMainView = null;
    // Asset for the fragment
    protected Asset mAsset;
    // BaseFeedItem that this fragment is pointing to
    protected BaseFeedItem mBaseFeedItem;
    // Feed for the assets
    protected Feed mFeed;
    // Last time the feed was updated
    protected long mLastUpdate = 0;
    // Position within the filtered list (if applicable)
    protected int mFilteredPosition = 0;
    // Handler to post events to the ui
    protected Handler mHandler = new BaseFragmentHandler();
    // Is the fragment visible
    protected boolean bIsVisible = false;
    // Determines if this fragment has a header or not
    public boolean bHasHeader = true;
    // Determines if this fragment has a options menu or not
    public boolean bHasOptionsMenu = true;
    // Determines if clicks are enabled on this fragment
    public boolean bIsClickEnabled = true;
    // Store a reference to the label used to track the fragment
    public String fragmentLabel = "";

    /***
     * Start the loading data
     */
    public void startLoading() {

        DebugLog.v(" +++ startLoading() +++ ");

        // Get activity so that we can start loading
        BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());

        if (activity != null) {
            // Start the loading process
            activity.startLoading();
        }

        DebugLog.v(" --- startLoading() --- ");
    }

    /***
     * Let the activity know that the loading has completed
     */
    public void finishedLoading() {

        DebugLog.v(" +++ finishedLoading() +++ ");

        // Record the last time the feed was updated
        mLastUpdate = System.currentTimeMillis();

        BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());

        // Make sure we were able to get the activity
        if (activity != null) {
            // Notify the activity that loading has finished
            activity.finishedLoading();
        }

        DebugLog.v(" --- finishedLoading() --- ");
    }

    /***
     * Update the ui se that the user knows an error has occurred
     */
    public void loadingError() {

        DebugLog.v(" +++ loadingError() +++ ");

        // Get activity so that we can start loading
        BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());

        // Finished loading the activity
        if (activity != null) {

            // Notify the activity that the loading process has finished
            activity.finishedLoading();
        }

        // Posted rather than shown directly so the handler's visibility check applies. A fragment
        // that is not visible shows no error dialog.
        mHandler.sendEmptyMessage(SHOW_ERROR_DIALOG);
        DebugLog.v(" --- loadingError() --- ");
    }

    /***
     * Let the user know that an error has occurred
     * (dependeing on type of error we know if the user lost network or not)
     */
    public void loadingError(Feed errorFeed) {

        // Guarded so the log string is not built outside debug mode.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ loadingError(" + (errorFeed != null ? errorFeed.getError() : "") + ") +++ ");
        }

        // IOException leads to a retry/cancel network dialog and SessionExpiredException to the
        // boot loader dialog. A null feed, a null error or any other throwable falls through to
        // the generic error dialog below.
        if (errorFeed != null) {
            // Get the activity to notify errors
            final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

            // Get the feed error and check the type
            final Throwable throwable = errorFeed.getError();

            // Check for network issues or server issues. First dismiss the progress dialog, and then reveal an error dialog asking the user to either try again or cancel.
            if (throwable instanceof IOException) {

                // Finished loading the activity
                if (activity != null) {
                    activity.finishedLoading();
                }

                // Show the alert dialog - An internet connection appears to have been lost. Retry?
                mHandler.sendEmptyMessage(SHOW_NETWORK_ERROR_DIALOG);
                // Returns so the generic error dialog is not shown as well.
                return;

            }

            // Check for the session has expired
            else if (throwable instanceof SessionExpiredException) {

                // Finished loading the activity
                if (activity != null) {
                    activity.finishedLoading();
                }

                // Show the boot loader dialog
                mHandler.sendEmptyMessage(SHOW_BOOT_LOADING_DIALOG);
                return;
            }

        }

        // Also calls finishedLoading on the activity, so every error path ends the loading state.
        loadingError();
        DebugLog.v(" --- loadingError() --- ");
    }

    /***
     * Convienience method to get current asset
     */
    public Asset getAsset() {
        return mAsset;
    }

    /***
     * Switch to the fragment specified
     */
    protected void switchFragment(Fragment pFragment) {

        Activity activity = getActivity();

        // A detached fragment or a null target makes this a silent no-op.
        if (activity == null || pFragment == null) {
            return;
        }

        // Make sure this is leader activity
        if (activity instanceof BaseFragmentActivity) {
            // Switch fragment
            BaseFragmentActivity leaderActivity = (BaseFragmentActivity) activity;
            // Hosts that are not a BaseFragmentActivity ignore the switch.
            leaderActivity.switchContent(pFragment);
        }
    }

    /***
     * Update the header text using the current asset
     */
    protected void updateHeaderText() {

        // Starts empty so the header is cleared rather than keeping an earlier title when there is
        // no title or header text is not supported.
        String headerText = "";

        // Make sure we need header text but also that we have a title to set
        if (supportsHeaderText() && mAsset != null && !TextUtils.isEmpty(mAsset.getTitle())) {
            headerText = mAsset.getTitle();
        }

        // Update the header text with the title from the asset associated with the fragment
        updateHeaderText(headerText);
    }

    /**
     * Does nothing when bHasHeader is false. Otherwise it must be called while attached to a
     * BaseFragmentActivity, because the result of the cast is used without checks.
     */
    protected void updateHeaderText(final String pText) {

        // Check if we need to have a header
        if (bHasHeader) {

            // Get the leader activity
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

            // Check if header is visible and make a call to update the text if it is
            activity.updateHeaderText(pText);
        }
    }

    /**
     * Update the activity title
     *
     * @param pFragment
     */
    protected void updateActivityTitle(Fragment pFragment) {
        UiUtilities.updateActivityTitle(pFragment);
    }

    protected void updateActivityTitle(String pTitle) {
        UiUtilities.updateActivityTitle(pTitle);
    }

    /***
     * Some fragments will not require header text
     * <p/>
     * Default is true (which means text is needed in the header)
     */
    protected boolean supportsHeaderText() {
        return true;
    }

    /**
     * Show this article
     *
     * @param pAsset
     */
    protected void startActivity(final Asset pAsset, int filteredPosition, List<Asset> filteredAssets) {

        // Start the activity
        DebugLog.v(" +++ startActivity() --- ");

        // A null asset starts nothing.
        if (pAsset != null) {
            UiUtilities.startActivity(getActivity(), pAsset, false, filteredPosition, filteredAssets);
        }
    }

    /***
     * Start a view pager Activity
     *
     * @param pAssets - Assets to show
     * @param pos     - Position to start with
     */
    protected void startViewPagerActivity(List<Asset> pAssets, int pos) {

        DebugLog.v(" +++ startViewPagerActivity({0}) +++ ", pAssets);

        Activity currentAct = this.getActivity();

        // Any exception from building or starting the intent is logged and swallowed, so a failure
        // leaves the user on the current screen.
        try {

            // Get the intent to launch the category
            Intent intent = IntentFactory.getIntent(currentAct, null, 0, false, pos, pAssets);

            // Start the view pager activity
            DebugLog.v("startActivity({0})", intent);
            currentAct.startActivity(intent);

        } catch (Exception ex) {
            DebugLog.ex("Error", ex);
        }
    }

    /***
     * Show the image using the specified strategy and imageview
     *
     * @param pView
     * @param pAsset
     * @param pStrategy
     */
    protected void showImage(final ImageView pView, final Asset pAsset, String pStrategy) {

        DebugLog.v(" +++ showImage({0}, {1}, {2}) --- ", pView, pAsset, pStrategy);

        // Quickly verify that we actually have an asset
        if (pView != null && pAsset != null) {

            // Build the URL for the image based on the asset and the strategy
            String imageURL = ImageUrlFactory.getImageUrl(pStrategy, pAsset);

            DebugLog.v("SCREEN showImage imageURL = {0}", imageURL);
            showImage(pView, imageURL);
        }
    }

    /***
     * Use this method to show the image
     * @param pView - ImageView to use
     * @param pUrl  - Url
     */
    protected void showImage(final ImageView pView, final String pUrl) {

        DebugLog.v(" +++ SCREEN showImage({0}, {1}) ---", pView, pUrl);

        // Check if the url used is null or not...
        if (TextUtils.isEmpty(pUrl)) {
            // Hide view
            pView.setVisibility(View.GONE);
        }

        // The url is not null, so we are ready to show the image
        else {

            // Make sure view is visible
            pView.setVisibility(View.VISIBLE);

            // Check the type of image view
            if (pView instanceof NetworkImageView) {

                // Cast the view so that we can load the image
                final NetworkImageView imageView = (NetworkImageView) pView;

                // Make call to load image
                imageView.loadImage(pUrl);
            }
        }
    }

    /***
     * Cancel the current image being loaded
     *
     * @param pView
     */
    protected final void cancelImage(final ImageView pView) {
        DebugLog.v(" +++ SCREEN cancelImage() ---");
        // instanceof is false for null, so a null view is ignored.
        if (pView instanceof NetworkImageView) {
            // Cast the view so that we can load the image
            final NetworkImageView imageView = (NetworkImageView) pView;
            imageView.cancelImage();
        }
    }

    /**
     * Order matters. The arguments and saved state are read first so mAsset, mFeed and mLastUpdate
     * are set before the toolbar, header and later hasDataExpired use them. Subclasses must set
     * bHasOptionsMenu and bHasHeader before calling super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Create the parent
        super.onCreate(savedInstanceState);

        // Get the bundle from the parent
        mBundle = getArguments();

        // Check the bundle
        if (mBundle != null) {

            // Set the current asset and feed item
            mAsset = (Asset) mBundle.getParcelable(PARCEL_TYPE);
            DebugLog.d("PARCEL {0}", mAsset);

            mBaseFeedItem = (BaseFeedItem) mBundle.getParcelable(FEED_TYPE);

            DebugLog.d("0", mBaseFeedItem);
        }

        // Only set on re-creation. On a fresh start mFeed stays null, so hasDataExpired returns
        // true.
        if (savedInstanceState != null) {

            // Get the last time feed was updated
            mLastUpdate = savedInstanceState.getLong(LAST_UPDATE, 0);

            // Get the previous saved feed
            mFeed = savedInstanceState.getParcelable(SAVED_FEED);

            if (DebugLog.isInDebugMode()) {
                DebugLog.d("SAVED_FEED " + mFeed);
                DebugLog.d("LAST_UPDATE " + mLastUpdate);
            }
        }

        // Determines if this fragment needs an options menu
        setHasOptionsMenu(bHasOptionsMenu);

        // Configure the action bar
        configureActionBar();

        setupToolbar(mAsset);

        // Ensure the header text is properly formatted and shown
        updateHeaderText();
    }

    /***
     * Configure the action bar
     */
    protected void configureActionBar() {

        // Get the activity
        BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());

        // Make sure we need to update the action bar
        if (activity != null) {
            // Get the action bar
            ActionBar actionBar = activity.getSupportActionBar();

            // Configure the action bar if it is not null
            if (actionBar != null) {
                onConfigureActionBar(activity, actionBar);
            }
        }
    }

    /***
     * Convienience method to override in child classes
     *
     * @param pActionBar
     */
    protected void onConfigureActionBar(ActionBarActivity pActivity, ActionBar pActionBar) {

        // Show the home action
        pActionBar.setDisplayHomeAsUpEnabled(true);

        // Do not display the ActionBar title
        pActionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.v(" +++ onActivityCreated(savedInstanceState) --- ");
        super.onActivityCreated(savedInstanceState);
        // Retained across configuration changes, so fields such as mFeed and mLastUpdate stay in
        // memory and onCreate is not run again for the retained instance.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {

        DebugLog.v(" +++ onResume() +++ ");

        // Mark as visible unless a swiper manages visibility
        if (!(getActivity() instanceof SwiperInterface)) {
            bIsVisible = true;
        }

        // Ensure the header text is properly formatted
        updateHeaderText();

        // Update activity title if needed
        updateActivityTitle(this);

        // Load data if needed
        loadData();

        // Update activities ad view
        updateAdViewAndStats();

        // Call the parent
        super.onResume();

        DebugLog.v(" --- onResume() --- ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Save the fetched feed
        outState.putParcelable(SAVED_FEED, mFeed);

        // Put the last update
        outState.putLong(LAST_UPDATE, mLastUpdate);

        // call the parent
        super.onSaveInstanceState(outState);
    }

    /***
     * Checks to see if the fragment should fetch a new feed
     *
     * @return true if it should, false otherwise
     */
    protected boolean hasDataExpired() {

        // Get the current time
        long currentTime = System.currentTimeMillis();

        // Return if the last update has reached the 5 minute
        return mFeed == null || (currentTime - mLastUpdate >= 300000L);
    }

    /**
     * Zeroing the timestamp makes the elapsed time far exceed 5 minutes, so hasDataExpired returns
     * true on the next check.
     */
    public void forceReloadData() {
        mLastUpdate = 0;
        loadData();
        updateAdViewAndStats();
    }

    /***
     * Kick off a loader and load data if it has expired
     */
    public void loadData() {
    }

    /***
     * Efficiently updates the activities ad view
     */
    protected void updateAdViewAndStats() {

        // Without an asset the activity's ad view is left unchanged.
        if (mAsset != null) {

            // Get activity to update ad view
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();

            // Update the activities ad view
            if (baseFragmentActivity != null && (!(baseFragmentActivity instanceof SwiperInterface) || bIsVisible)) {
                baseFragmentActivity.updateAdViewAndStats(mAsset, showAd());
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean isVisible) {
        super.setMenuVisibility(isVisible);
        // A pager calls this when its current page changes; this is what sets bIsVisible for
        // fragments in a swiper.
        bIsVisible = isVisible;
        updateAdViewAndStats();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Make sure the menu has not been inflated before inflating it
        if (menu.size() == 0) {
            // Setup the menu
            inflater.inflate(getMenuLayout(), menu);
        }

        // Get the refresh menu item
        MenuItem item = menu.findItem(R.id.menu_refresh);

        // Make sure refresh menu item is not null
        if (item != null) {

            // Check if we want to enable refresh nor not
            if (supportsRefresh()) {
                // Setup the refresh menu item
                setupRefreshMenuItem(menu, item);
            } else {
                // Hide the refresh item since its not being used
                item.setVisible(false);
            }

        }

        // Get the weatherbug menu item
        item = menu.findItem(R.id.menu_weather);

        // Make sure weatherbug menu item is not null
        if (item != null) {

            // Determine if we should show weatherbug menu item
            if (supportsWeatherBug()) {
                // Setup the WeatherBug menu item
                setupWeatherBugMenuItem(menu, item);
            } else {
                // Hide it from the action bar since its not being used
                item.setVisible(false);
            }
        }


        // Get the settings menu item
        item = menu.findItem(R.id.menu_settings);

        // Make sure settings menu item is not null
        if (item != null) {

            // Determine if we should show settings in action bar
            if (supportsSettingsInActionBar()) {
                // Make it appear as a action menu item
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            } else {
                // 0 means never show as an action; the item stays in the overflow menu.
                MenuItemCompat.setShowAsAction(item, 0);
            }

            // Setup the settings menu item
            setupSettingsMenuItem(menu, item);
        }

        // Get the about menu item
        item = menu.findItem(R.id.menu_about);

        // Make sure about menu item is not null
        if (item != null) {
            if (supportsAboutMenuItem()) {
                // Show about menu item
                item.setVisible(true);
            } else {
                // Hide about menu item
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem pMenuItem) {

        // Set return value to true by default
        boolean retVal = true;

        DebugLog.v(" +++ BF:onOptionsItemSelected({0}) --- ");
        // Get the activity
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        // Quickly verify activity before acting on a menu item
        if (activity != null) {

            // Handle menu item accordingly
            switch (pMenuItem.getItemId()) {

                // Refresh the screen
                case R.id.menu_refresh:
                    // Refresh the screen
                    activity.refreshScreen();
                    // Handled items return true to consume the event. Home on a navigation item
                    // breaks out and goes to super instead.
                    return retVal;

                // Show home screen
                case android.R.id.home:

                    // Show home as up if this is not a navigation item
                    if (!activity.isNavigationItem()) {
                        // Finish the activity
                        activity.finish();
                        return retVal;
                    }

                    break;

                // Show settings dialog
                case R.id.menu_settings:
                    // Show settings
                    UiUtilities.showSettings(activity);
                    return retVal;

                // Show about dialog
                case R.id.menu_about:
                    // Show about dialog
                    UiUtilities.showAbout(activity);
                    return retVal;

                // Open WeatherBug
                case R.id.menu_weather:
                    UiUtilities.openWeatherBug(activity);
                    return retVal;

                default:
                    break;
            }
        }

        // Also reached when the activity is null, so the menu item is then left to the default
        // handling.
        retVal = super.onOptionsItemSelected(pMenuItem);
        return retVal;
    }

    /***
     * Some fragments (namely the fragments within the HOME pageviewer)
     * dont need to show the WeatherBug widget...
     * This method allows developers to turn off the widget
     */
    protected boolean supportsWeatherBug() {
        return ThemeTemplateManager.supportsWeatherBug();
    }

    /***
     * Adds information to the menu item
     *
     * @param pMenuItem
     */
    protected void setupWeatherBugMenuItem(Menu pMenu, MenuItem pMenuItem) {

        // Set the action view for the weather bug menu item
        MenuItemCompat.setActionView(pMenuItem, R.layout.weather_bug_layout);

        // Get the action view
        View customView = MenuItemCompat.getActionView(pMenuItem);

        // Get the sub views of the action view
        ImageView imageView = (ImageView) customView.findViewById(R.id.weatherIconImageView);
        TextView textView = (TextView) customView.findViewById(R.id.weatherTemperatureTextView);

        // The weather item is hidden when the current asset is itself weather info.
        boolean isVisible = !(mAsset instanceof WxInfo);

        // Setup weatherbug item
        UiUtilities.setupWeatherBugMenuItem(getActivity(), pMenu, customView, imageView, textView, isVisible);

        // The activity updates these views when loading finishes, as after a refresh.
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        if (activity != null) {
            activity.setWeatherBugViews(imageView, textView);
        }
    }

    /***
     * Some fragments (namely the fragments within the HOME pageviewer)
     * dont need to show the refresh icon...
     * This method allows developers to turn off the refresh icon
     */
    protected boolean supportsRefresh() {
        return true;
    }

    /***
     * Adds information to the menu item
     *
     * @param pMenuItem
     */
    protected void setupRefreshMenuItem(Menu pMenu, MenuItem pMenuItem) {

        // Set the action view to null
        MenuItemCompat.setActionView(pMenuItem, null);

        // Get the leader activity reference
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        // Make sure leader activity is not null
        if (activity != null) {
            // Pass the refresh menu item reference to the leader activity
            activity.setRefreshMenuItem(pMenuItem);

            // Check if we are already loading data
            if (activity.bLoadingData) {
                // Call the method to load since it matches
                // what is being loaded
                startLoading();
            }
        }
    }

    /***
     * Determines if the settings menu item is shown as an action in the action bar
     */
    protected boolean supportsSettingsInActionBar() {
        return false;
    }

    /***
     * Allow developers to choose if they want to show the about menu item
     */
    protected boolean supportsAboutMenuItem() {
        return true;
    }

    /***
     * Adds information to the menu item
     *
     * @param pMenuItem
     */
    protected void setupSettingsMenuItem(Menu pMenu, MenuItem pMenuItem) {

    }

    protected int getMenuLayout() {
        return R.menu.main_menu;
    }


    /***
     * Filters the assets down to the given types and adjusts the filtered position
     *
     * @param pAssets
     * @param pPosition
     * @param pTypes
     */
    public List<Asset> filterAssetsByType(final List<Asset> pAssets, final int pPosition, final String... pTypes) {

        // Start with the default position
        mFilteredPosition = pPosition;

        // Create list to hold filtered assets
        final List<Asset> filteredAssets = new ArrayList<Asset>();

        // Quickly verify that we have types and assets to filter
        if (pTypes != null && pAssets != null) {

            // Build a set of the items we want to insert
            final Set<String> validTypes = new HashSet<String>(Arrays.asList(pTypes));

            // Increment will keep track of the position of the main assets...
            int i = 0;

            // Loop over the assets to filter them
            for (final Asset asset : pAssets) {

                // Check if the current type is one we want
                if (validTypes.contains(asset.getType())) {
                    // Add the item to the filtered assets
                    filteredAssets.add(asset);
                }

                // Since we are using the filtered position to decide what image to pager to as the default, we need to update the position
                // based on the fact that we will not show all the assets
                else if (i < pPosition) {
                    // Decrement the position
                    mFilteredPosition--;
                }

                // Update the increment of the main array so we can accurately keep track of positions
                i++;
            }
        }

        // Return the filtered assets to be used
        return filteredAssets;
    }

    /***
     * Helper method to determine if an ad should be shown or not
     */
    protected boolean showAd() {
        return true;
    }

    /***
     * Use this decided whether or not the BaseFragment should show the toolbar
     * at the top of the screen
     */
    public boolean hasToolbar() {
        return true;
    }

    /***
     * Create a new instance of the fragment
     *
     * @param pAsset
     */
    public static BaseFragment newInstance(final Asset pAsset) {

        DebugLog.v(" +++ newInstance({0}) --- ", pAsset);
        // Create instance of fragment
        final BaseFragment fragment = new BaseFragment();

        // Setup the fragment
        setupFragment(fragment, pAsset);

        // Return fragment
        return fragment;
    }

    /***
     * Used to setup a base fragment
     *
     * @param pFragment
     * @param pAsset
     */
    public static void setupFragment(final BaseFragment pFragment, final Asset pAsset) {

        DebugLog.v(" +++ setupFragment({0}, {1}) --- ", pFragment, pAsset);
        // Create the bundle to set on the fragment
        final Bundle bundle = new Bundle();

        // Quickly verify that we have the parameters needed
        if (pAsset != null) {

            // Setup the asset
            bundle.putParcelable(PARCEL_TYPE, pAsset);

            // Set the arguments on the fragment
            pFragment.setArguments(bundle);
        }
    }

    /***
     * Do not over ride this method if you have a toolbar (you should put a conditional inside your method instead)
     *
     * @param actionId
     */
    public boolean onToolbarClick(int actionId) {

        // Record a log message
        DebugLog.v("onToolbarClick(" + actionId + ")");

        // Return result
        boolean result = false;

        // Only the refresh button is handled; other ids return false so the caller can handle
        // them.
        switch (actionId) {

            // Refresh the screen
            case R.id.button_refresh:

                // Get the activity
                Activity activity = getActivity();

                // Quickly verify that the activity is one we want
                if (activity != null && activity instanceof BaseFragmentActivity) {

                    // Check if activity is currently loading - if it isn't loading then refresh screen
                    if (!((BaseFragmentActivity) activity).bLoadingData) {
                        // Reload the data
                        forceReloadData();
                    }
                }

                // Set result
                result = true;

                break;

        }

        return result;
    }

    /***
     * Do not over ride this method if you have a toolbar (you should put a conditional inside your method instead)
     *
     * @param pAsset
     */
    public void setupToolbar(Asset pAsset) {

        // Get the activity
        Activity activity = getActivity();

        // Setup the toolbar
        if (hasToolbar() && activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setupToolbar(pAsset);
        }
    }

    /***
     * Set the Toolbar button state
     *
     * @param buttonId
     * @param state
     */
    public void setToolbarButtonState(int buttonId, int state) {

        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setToolbarButtonState(buttonId, state);
        }
    }

    /***
     * Handler that posts events to send to the ui
     *
     */
    protected class BaseFragmentHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {

            DebugLog.v(" +++ handleMessage({0}) --- ", msg);

            // Only process messages if we are visible
            if (bIsVisible) {

                // Check the message and act or nothing
                switch (msg.what) {

                    // Load the boot loader dialog dialog
                    case SHOW_BOOT_LOADING_DIALOG:
                        onShowBootLoadingDialog();
                        break;

                    // Show network error dialog
                    case SHOW_NETWORK_ERROR_DIALOG:
                        onShowNetworkErrorDialog();
                        break;

                    // Show basic error
                    case SHOW_ERROR_DIALOG:
                        onShowErrorDialog(msg);
                        break;

                    // Do nothing
                    default:
                        break;
                }
            }
        }

        protected void onShowNetworkErrorDialog() {
            // Exceptions are logged and not thrown, so a detached fragment, where getActivity or
            // getString fails, shows nothing.
            try {
                // Cast activity
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

                // Show the ok / cancel alert dialog - An internet connection appears to have been lost. Retry?
                activity.showOkCancelAlertDialog(AlertDialogFragment.NETWORK_ERROR, getString(R.string.network_error), getString(R.string.error_occurred), R.string.error_retry, R.string.error_cancel);
            } catch (Exception ex) {
                DebugLog.ex("Could not show dialog", ex);
            }
        }

        protected void onShowErrorDialog(Message msg) {
            // Message
            String errorMessage;

            try {
                // A sender may put a String in msg.obj to replace the default text. loadingError sends
                // an empty message, so it always gets the default.
                if (msg.obj instanceof String) {
                    errorMessage = (String) msg.obj;
                } else {
                    errorMessage = getString(R.string.loading_error);
                }

                // Cast activity
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

                // Show the alert dialog - There was a problem loading data. Try again later
                activity.showOkAlertDialog(AlertDialogFragment.ERROR, getString(R.string.error_title), errorMessage, R.string.ok_message);
            } catch (Exception ex) {
                DebugLog.ex("Could not show dialog", ex);
            }
        }

        protected void onShowBootLoadingDialog() {
            try {

                // Create the dialog
                BootLoaderDialog dialog = new BootLoaderDialog(getActivity());

                // Update the message on the dialog
                dialog.setMessage(getString(R.string.loading));

                // Show the dialog
                dialog.show();
            } catch (Exception ex) {
                DebugLog.ex("Could not show dialog", ex);
            }
        }
    }
}
