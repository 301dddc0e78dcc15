/*
 * Shows a splash image sized for the current orientation while the start-up feed loads, then opens
 * the main screen, shows an upgrade prompt, or shows an error dialog. onResume calls startLoading,
 * which passes the bootstrap URL and the activity's handler to the loader. Messages arriving at
 * the handler built by createHandler lead to startMainActivity, showUpgradeDialog or an alert
 * dialog. The user's button choice returns through dialogPositiveClick or dialogNegativeClick,
 * keyed by the dialog's request code. The splash bitmap is decoded on create, resume and rotation,
 * and is released on stop.
 */
package com.valreren.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galrevex.kdfw.R;
import com.renreto.ble.NearcatConnect;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.misc.Beacons;
import com.valreren.android.library.uberfeed.feed.navigation.AppUpgrade;
import com.valreren.android.library.uberfeed.feed.navigation.NavigationFeed;
import com.valreren.android.library.utilities.ImageUtilities;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.loaders.IcatsLoader;
import com.valreren.android.modules.taboola.Taboola;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.ui.IntentFactory;
import com.valreren.android.ui.dialogs.AlertDialogFragment;
import com.valreren.android.ui.fragments.SettingsFragment;
import com.valreren.android.utilities.GlobalUtilities;
import com.valreren.android.utilities.Messages;

import java.util.List;

/**
 * The starting point for each of the news client apps
 */
public class SplashFragmentActivity extends BaseFragmentActivity {

    /**
     * Target decode size for portrait. In landscape, setSplashImage swaps the two values and asks
     * for 1024 by 640 instead.
     */
    private static final int IMAGE_WIDTH = 640; // default portrait width
    private static final int IMAGE_HEIGHT = 1024; // default portrait height

    /**
     * Null until onCreate finds the view. setSplashImage and clearImage both check it, so an early
     * call does nothing.
     */
    private ImageView mSplashImageView;

    /**
     * The station splash image being displayed
     */
    private Bitmap mSplashImage;

    /**
     * The content loading flag.
     */
    private boolean bLoading = false;

    /**
     * The feed information for showing in response to a dialog click.
     */
    private NavigationFeed mNavigationFeed;

    /**
     * The upgrade information sent by the server, if any.
     */
    private AppUpgrade mUpgradeInfo;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ onCreate(" + savedInstanceState + ") +++ ");
        }
        // Window features must be requested before super.onCreate and setContentView, because
        // requestWindowFeature fails once content is set. Debug-preference builds keep a "DEBUG
        // BUILD" title with the progress feature, and other builds drop the title.
        if (StepLeaderApplication.sDebugPrefs) {
            setTitle("DEBUG BUILD");
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        } else {
            // hide title bar of application in release bundle
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With the title removed, FLAG_FORCE_NOT_FULLSCREEN keeps the status bar visible.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // hide the action bar
        final ActionBar actionBar = getSupportActionBar();
        // The support action bar can be null, depending on the theme, so it is hidden only when
        // present.
        if (actionBar != null) {
            actionBar.hide();
        }

        // inflate the xml
        setContentView(R.layout.splash_screen_layout);

        // The view must be looked up before the first setSplashImage call, or that call skips
        // decoding.
        mSplashImageView = (ImageView) findViewById(R.id.station_splash_screen);

        setSplashImage();
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- onCreate() --- ");
        }
    }

    /**
     * Activity Override for responding to resumes.
     */
    @Override
    public void onResume() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ onResume() +++ ");
        }
        super.onResume();

        // handle any screen rotations
        setSplashImage();

        // A load already under way is not restarted on later resumes, such as after returning from
        // settings. bLoading is cleared only by stopLoading on the error path, so a failed load
        // reloads on the next resume or retry.
        if (!bLoading) {
            startLoading();
        }

        // A new Taboola session is started on every resume, not only the first.
        Taboola.startSession(this);

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- onResume() --- ");
        }

    }

    @Override
    public void onStop() {
        // Frees the decoded bitmap while the activity is hidden. onResume decodes it again, so the
        // splash reappears when the user returns.
        clearImage();

        super.onStop();
    }

    /**
     * Activity override for when the user rotates the screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ onConfigurationChanged(" + newConfig + ") +++ ");
        }
        super.onConfigurationChanged(newConfig);
        // Re-decodes for the new orientation. Android reaches this only when the activity declares
        // that it handles the change itself; otherwise the activity is recreated and onCreate
        // decodes instead.
        setSplashImage();
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- onConfigurationChanged() --- ");
        }
    }

    /**
     * Activity Override for adding a menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu exists only in debug-preference builds. Returning false in release builds means
        // no options menu is shown.
        boolean bResult = false;
        if (StepLeaderApplication.sDebugPrefs) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.standard_menu, menu);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Override to handle the user clicking on a menu item. The settings
     * activity will be showed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = false;

        // Only the settings item is handled here, and every other item is passed to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                showSettings();
                bResult = true;
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }

    /**
     * This will display the settings activity
     */
    protected void showSettings() {
        try {
            // Any exception from building or starting the intent is logged, so a failure leaves
            // the user on the splash screen instead of crashing.
            Intent settingsActivity = new Intent(mInstance,
                    SettingsFragment.class);
            startActivity(settingsActivity);
        } catch (Exception ex) {
            DebugLog.e("Error Starting Intent", ex);
        }
    }

    // //////////////////////////////////////////////
    // PRIVATE METHODS

    /**
     * When swapping modes the image needs to be resized depending on if the
     * device is vertical or horizontal.
     */
    protected void setSplashImage() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ setSplashImage() --- ");
        }
        // clearImage runs before decoding, so the old bitmap is recycled first and two full-size
        // bitmaps are never held at once during a rotation.
        if (mSplashImageView != null) {

            // be careful of sending this along in one of the bundles -- lots of
            // data
            int id = R.drawable.station_splash_portrait;
            // must be called just before the resource is loaded
            clearImage();

            // The screen could be changing on a rotation so lets make sure we
            // get good dimensions
            int screenWidth = SharedGlobals.sScreenWidth;
            int screenHeight = SharedGlobals.sScreenHeight;
            int imageWidth = IMAGE_WIDTH;
            int imageHeight = IMAGE_HEIGHT;

            // Only a strictly taller screen counts as portrait. A 1080x1920 screen keeps 640x1024,
            // while 1920x1080, or a square screen, gives width 1024 and height 640.
            if (screenWidth < screenHeight) {
                imageWidth = IMAGE_WIDTH; // do nothing
            } else {
                // set to landscape size
                imageWidth = imageHeight;
                imageHeight = IMAGE_WIDTH;
            }

            if (DebugLog.isInDebugMode()) {
                DebugLog.v("SPLASHSCREEN width = " + imageWidth + " height = "
                        + imageHeight);
            }

            // The result is kept in mSplashImage as well as set on the view, so clearImage can
            // later detach and recycle it.
            mSplashImage = ImageUtilities.decodeSampledBitmapFromResource(
                    this.getResources(), id, imageWidth, imageHeight);

            mSplashImageView.setImageBitmap(mSplashImage);

        }

    }

    /**
     * The override for loading the activity. The starting point for the
     * application.
     */
    @Override
    public void startLoading() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ startLoading() --- ");
        }
        // The flag is set before the loader is called, so an onResume during the load sees it and
        // does not start a second load.
        bLoading = true;

        // In debug-preference builds, the bundle id and version saved in preferences override the
        // shared globals before the request is built.
        if (StepLeaderApplication.sDebugPrefs) {
            // if needed, reload all values like sXBundleId and stuff
            loadBootstrapUrl();
        }

        // load global values from bootstrap
        if (DebugLog.isInDebugMode()) {
            // The start time is kept only in debug mode. startMainActivity reads it in performance
            // mode to log how long loading took.
            mPerformanceTime = DebugLog.startPerformance();
        }
        // The URL comes from the global value "news_provider_bootstrap_url". The outcome comes
        // back later as a message to mHandler rather than as a return value.
        IcatsLoader.loadInitialCategories(mInstance,
                GlobalUtilities.getGlobalValue("news_provider_bootstrap_url"),
                mHandler);
    }

    public void stopLoading() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ stopLoading() --- ");
        }
        // Only clears the flag; it does not cancel a load in progress. It is called for network
        // and data errors so that retry or resume can load again.
        bLoading = false;
    }

    // ///////////////////////////////////////
    // NEWS DATA PROCESSING

    @Override
    protected Handler createHandler() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ createHandler() --- ");
        }
        // Handler.Callback returns true to mark a message as handled, which stops the Handler's
        // own handleMessage from running for it.
        return new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                if (DebugLog.isInDebugMode()) {
                    DebugLog.v(" +++ handleMessage(" + msg + ")  +++ ");
                }
                boolean bFinished = false;

                switch (msg.what) {
                    // msg.obj is cast to NavigationFeed. A bad cast, or any failure while
                    // starting, shows an ERROR dialog, and either of its buttons finishes the
                    // activity.
                    case Messages.START_MAIN:
                        // start the main activity
                        if (DebugLog.isInDebugMode()) {
                            DebugLog.v("Messages.START_MAIN_ACTIVITY [" + msg.obj + "]");
                        }
                        try {
                            startMainActivity((NavigationFeed) msg.obj);
                        } catch (Exception ex) {
                            DebugLog.ex("Error Starting App", ex);
                            showOkAlertDialog(AlertDialogFragment.ERROR,
                                    getString(R.string.error_title),
                                    getString(R.string.start_app_error),
                                    R.string.ok_message);
                        }
                        bFinished = true;
                        break;
                    // NETWORK_DOWN shows an OK-only ERROR dialog and leaves bLoading set, so a
                    // resume does not retry on its own.
                    case Messages.NETWORK_DOWN:
                        if (DebugLog.isInDebugMode()) {
                            DebugLog.v("Messages.NETWORK_DOWN [" + msg.obj + "]");
                        }
                        showOkAlertDialog(AlertDialogFragment.ERROR,
                                getString(R.string.network_error),
                                getString(R.string.network_lost),
                                R.string.ok_message);
                        bFinished = true;
                        break;
                    // Both error kinds clear the loading flag and show a retry/cancel dialog with
                    // the NETWORK_ERROR code. In debug-preference builds the text also shows the
                    // stored URL, bundle id and bundle version, each empty when mPrefs is null.
                    case Messages.NETWORK_ERROR:
                    case Messages.DATA_ERROR:
                        DebugLog.v("Messages.NETWORK_ERROR [" + msg.obj + "]");
                        stopLoading();
                        String message;
                        if (StepLeaderApplication.sDebugPrefs) {
                            message = getString(R.string.generic_startup_error)
                                    + "\n\n URL: "
                                    + ((mPrefs != null) ? mPrefs.getString(
                                    "news_provider_bootstrap_url", "") : "")
                                    + "\n BUNDLE ID: "
                                    + ((mPrefs != null) ? mPrefs.getString(
                                    "news_provider_bundle_id", "") : "")
                                    + "\n BUNDLE VERSION: "
                                    + ((mPrefs != null) ? mPrefs.getString(
                                    "news_provider_bundle_version", "") : "");
                        } else {
                            message = getString(R.string.startup_error);

                        }
                        showOkCancelAlertDialog(AlertDialogFragment.NETWORK_ERROR,
                                getString(R.string.network_error),
                                message,
                                R.string.error_retry,
                                R.string.error_cancel);
                        bFinished = true;
                        break;
                    // The upgrade path leaves bFinished false, so this message is reported as not
                    // handled.
                    case Messages.UPGRADE:
                        if (DebugLog.isInDebugMode()) {
                            DebugLog.v("Messages.UPGRADE [" + msg.obj + "]");
                        }
                        try {
                            showUpgradeDialog((NavigationFeed) msg.obj);
                        } catch (Exception ex) {
                            DebugLog.ex("Unable to start progress bar", ex);
                        }
                        break;
                    default:
                        break;

                }

                if (DebugLog.isInDebugMode()) {
                    DebugLog.v(" --- handleMessage() - " + bFinished + " --- ");
                }

                // cleanup message data
                msg.obj = null;

                // msg.obj is nulled so the message no longer holds the feed; showUpgradeDialog
                // keeps its own reference in mNavigationFeed. The result is true for START_MAIN,
                // NETWORK_DOWN and the two error codes, and false for UPGRADE and unknown codes.
                return bFinished;
            }
        });
    }

    // ///////////////////////////////
    // DEBUG PREFERENCES

    public void loadBootstrapUrl() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ loadBootstrapUrl() +++ ");
        }
        // Each shared global is replaced only when its key exists in preferences, so a missing key
        // keeps the current value. bProviderChanged is set whenever debug preferences are on, even
        // if neither key was stored.
        if (StepLeaderApplication.sDebugPrefs) {
            // get the most recent values for debugging from the preferences
            if (mPrefs.contains("news_provider_bundle_id")) {
                SharedGlobals.sXBundleId = mPrefs.getString("news_provider_bundle_id",
                        SharedGlobals.sXBundleId);
                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("mPrefs get SharedGlobals.sXBundleId = "
                            + SharedGlobals.sXBundleId);
                }
            }

            if (mPrefs.contains("news_provider_bundle_version")) {
                SharedGlobals.sXBundleVersion = mPrefs.getString(
                        "news_provider_bundle_version", SharedGlobals.sXBundleVersion);
                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("mPrefs get SharedGlobals.sXBundleVersion = "
                            + SharedGlobals.sXBundleVersion);
                }
            }
            StepLeaderApplication.bProviderChanged = true;
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- loadBootstrapUrl() --- ");
        }
    }

    // //////////////////////////////////////////////////////
    // MAIN CALLS

    /**
     * This will start the main application with the first navigation item
     */
    private void startMainActivity(NavigationFeed navigationFeed) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ NAVIGATION startMainActivity(" + navigationFeed
                    + ") --- ");
        }
        // Logs the time elapsed since startLoading recorded mPerformanceTime.
        if (DebugLog.isInPerformanceMode()) {
            DebugLog.endPerformance(getClass().getSimpleName() + " loading",
                    mPerformanceTime);
        }

        // A null feed starts nothing, and the activity still finishes at the end. With a feed, the
        // main intent is built from the first navigation entry only. Beacons are set up even when
        // the navigation list is empty or no intent comes back.
        if (navigationFeed != null) {
            if (navigationFeed.navigation != null
                    && !navigationFeed.navigation.isEmpty()) {

                List<Asset> menuItems = navigationFeed.navigation;

                // The main screen opens on the first navigation item, unless that item went to
                // the outside browser and no intent came back.
                Intent mainActivity = IntentFactory.getMainIntent(
                        mInstance,
                        menuItems.get(0));

                if (mainActivity != null) {
                    startActivity(mainActivity);
                }
            }

            setupBeaconSdk(navigationFeed.beacons);
        }

        // close the activity
        finish();
    }

    private void setupBeaconSdk(Beacons beacons) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("setupBeaconSdk({0})", beacons);
        }

        // Without beacon settings the SDK is neither configured nor started. Otherwise it is built
        // with the feed's API key and base URL before its service starts.
        if (beacons != null) {
            NearcatConnect
                    .create(this)
                    .setApiKey(beacons.apiKey)
                    .setApiBaseUrl(beacons.apiBaseUrl)
                    .build();

            NearcatConnect.startService(this);
        }
    }

    /**
     * Here is where we decide if an upgrade is necessary and let the user know
     * about an upgrade. Client can cancel the upgrade or proceed with the
     * upgrade.
     */
    private void showUpgradeDialog(NavigationFeed navigationFeed) {
        // Kept in a field so that dismissing the optional upgrade dialog in dialogNegativeClick
        // can still open the main screen with this feed.
        mNavigationFeed = navigationFeed;

        // A missing feed is treated as a start-up error. Retry reloads through startLoading, and
        // cancel finishes.
        if (mNavigationFeed == null) {
            showOkCancelAlertDialog(AlertDialogFragment.NETWORK_ERROR,
                    getString(R.string.network_error),
                    getString(R.string.startup_error),
                    R.string.error_retry,
                    R.string.error_cancel);
        } else {
            mUpgradeInfo = mNavigationFeed.appUpgrade;
            if (mUpgradeInfo != null) {
                // A forced upgrade gets an OK-only dialog. Its positive button opens the upgrade
                // URL, and its negative path finishes the activity, so the app is never entered.
                if (mUpgradeInfo.isForcedUpgrade()) {
                    showOkAlertDialog(AlertDialogFragment.FORCED_UPGRADE,
                            mUpgradeInfo.title,
                            mUpgradeInfo.message,
                            R.string.upgrade_button_caption);
                } else {
                    try {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        String upgradeGUID = mUpgradeInfo.id;
                        int upgradeCount = mUpgradeInfo.msgCount;
                        // An empty id skips the counting, so the optional dialog is shown on every
                        // launch.
                        if (!TextUtils.isEmpty(upgradeGUID)) {
                            // allow X messages shown, then stop trying
                            String oldUpgradeGUID = mPrefs.getString(
                                    "UpgradeGUID", null);

                            if (DebugLog.isInDebugMode()) {
                                DebugLog.d("prefs oldUpgradeGUID = "
                                        + oldUpgradeGUID);
                            }
                            // The new id is saved before the comparison, so the next launch sees
                            // it as the old id and keeps counting instead of resetting.
                            editor.putString("UpgradeGUID",
                                    upgradeGUID);
                            editor.commit();
                            // if this is a new GUID set the count to zero
                            if (!upgradeGUID.equals(oldUpgradeGUID)) {
                                // The count is reset only when the id differs from the stored one.
                                // That includes the first upgrade ever, when no id is stored and
                                // oldUpgradeGUID is null.
                                editor.putInt("UpgradeCount", 0);
                                editor.commit();
                            }
                            // count the number of times the user gets the
                            // UPDATE message
                            int oldUpgradeCount = mPrefs.getInt(
                                    "UpgradeCount", 0);

                            if (DebugLog.isInDebugMode()) {
                                DebugLog.d("prefs oldUpgradeCount = "
                                        + oldUpgradeCount);
                            }
                            // Example with msgCount = 3: a new id resets the count to 0. Launches
                            // 1 to 3 store counts 1 to 3 and show the dialog. From launch 4 the
                            // count exceeds 3, the dialog is skipped, the app is entered, and the
                            // stored count keeps growing.
                            oldUpgradeCount++;
                            // show the message while within the allowed count
                            if (oldUpgradeCount <= upgradeCount) {
                                if (DebugLog.isInDebugMode()) {
                                    DebugLog.d("oldUpgradeCount = "
                                            + oldUpgradeCount
                                            + " upgradeCount = " + upgradeCount);
                                }
                                // A msgCount of 0 or less never shows the dialog, because the
                                // incremented count is at least 1. For example, msgCount 0 on a
                                // new id gives a count of 1, which is greater than 0, so the app
                                // starts at once.
                                showOkCancelAlertDialog(AlertDialogFragment.UPGRADE,
                                        mUpgradeInfo.title,
                                        mUpgradeInfo.message,
                                        R.string.upgrade_button_caption,
                                        R.string.error_cancel);
                            } else {
                                startMainActivity(navigationFeed);
                            }
                            if (DebugLog.isInDebugMode()) {
                                DebugLog.d("UpgradeCount = " + oldUpgradeCount);
                            }
                            // The incremented count is written whether the dialog was shown or
                            // skipped.
                            editor.putInt("UpgradeCount",
                                    oldUpgradeCount);
                            editor.commit();
                        } else {
                            showOkCancelAlertDialog(AlertDialogFragment.UPGRADE,
                                    mUpgradeInfo.title,
                                    mUpgradeInfo.message,
                                    R.string.upgrade_button_caption,
                                    R.string.error_cancel);
                        }
                    } catch (Exception ex) {
                        // Any failure while reading or writing preferences, for example a null
                        // mPrefs, skips the prompt and enters the app.
                        DebugLog.ex("Upgrade Error", ex);
                        startMainActivity(navigationFeed);
                    }
                }
            } else {
                startMainActivity(navigationFeed);
            }
        }
    }

    // ///////////////////////////////
    // CLEANUP

    private void clearImage() {
        // The view is detached before recycling, so it never draws a recycled bitmap. The field is
        // nulled so a second call does nothing, and System.gc only requests a collection.
        if (mSplashImage != null) {
            if (mSplashImageView != null) {
                mSplashImageView.setImageBitmap(null);
            }
            mSplashImage.recycle();
            mSplashImage = null;
            System.gc();
        }
    }

    /**
     * Handles the positive button of the dialogs. For the upgrade dialogs this
     * opens the upgrade url in the browser.
     */
    @Override
    public void dialogPositiveClick(int requestCode) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d(" +++ dialogPositiveClick()  --- ");
        }
        // ERROR closes the screen. NETWORK_ERROR retries with startLoading, which does not check
        // bLoading, so it reloads even when the flag is still set.
        switch (requestCode) {
            case AlertDialogFragment.ERROR:
                // OK
                finish();
                break;
            case AlertDialogFragment.UPGRADE:
            case AlertDialogFragment.FORCED_UPGRADE:
                try {
                    // mUpgradeInfo is set in showUpgradeDialog before either upgrade dialog is
                    // shown. An empty URL leaves the dialog dismissed with the splash still on
                    // screen, and any exception is only logged.
                    final String upgradeUrl = mUpgradeInfo.url;
                    if (!TextUtils.isEmpty(upgradeUrl)) {
                        // open the upgrade url
                        SharedUtilities.launchBrowserAndFinish(mInstance,
                                upgradeUrl);
                    }
                } catch (Exception ex) {
                    DebugLog.ex("Error", ex);
                }
                break;
            case AlertDialogFragment.NETWORK_ERROR:
                // Error dialog
                startLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogNegativeClick(int requestCode) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d(" +++ dialogNegativeClick()  --- ");
        }
        // Only the optional UPGRADE dialog continues into the app, using the feed saved in
        // mNavigationFeed. Cancelling a forced upgrade, an ERROR dialog or a NETWORK_ERROR dialog
        // finishes the activity.
        switch (requestCode) {
            case AlertDialogFragment.ERROR:
                // OK
                finish();
                break;
            case AlertDialogFragment.UPGRADE:
                // Upgrade message screen
                // Start the client's app without an upgrade
                startMainActivity(mNavigationFeed);
                break;
            case AlertDialogFragment.FORCED_UPGRADE:
                // Forced upgrade screen
                finish();
                break;
            case AlertDialogFragment.NETWORK_ERROR:
                // Error dialog
                finish();
                break;
            default:
                break;
        }
    }

}
