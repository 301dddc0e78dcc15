package com.valreren.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevex.kdfw.R;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.activities.SplashFragmentActivity;
import com.valreren.android.library.audio.AudioController;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.gcm.GCMIntentService;
import com.valreren.android.library.gcm.GCMRegistrar;
import com.valreren.android.library.uberfeed.assets.AboutAsset;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.SettingsAsset;
import com.valreren.android.library.uberfeed.assets.VideoAsset;
import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;
import com.valreren.android.library.uberfeed.feed.WxInfo;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;
import com.valreren.android.library.uberfeed.feed.navigation.ProductInfo;
import com.valreren.android.library.utilities.ImageUtilities;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.themes.ThemeTemplateManager;
import com.valreren.android.ui.fragments.BaseFragment;
import com.valreren.android.ui.fragments.ListMenuBlackbirdHomeFragment;
import com.valreren.android.ui.fragments.SettingsFragment;
import com.valreren.android.utilities.GlobalUtilities;
import com.valreren.android.utilities.ResourceUtilities;
import com.calrefen.AdView;
import com.calrefen.YumeUtilities;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The Class UiUtilities.
 */
public abstract class UiUtilities {

    /**
     * Name of shared preferences key for repeatable notification id value.
     */
    protected static final String NOTIFICATION_ID_KEY = "notificationID";

    /**
     * The value is width divided by height, about 1.78.
     */
    public static final float IMAGE_ASPECT_RATIO = 16f / 9;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final int IMAGE_CACHE_SIZE = 1024 * 1024 * 5; // 5MB

    /**
     * The last weather update.
     */
    protected static float mLastWeatherUpdate = 0.0F;

    /**
     * The m cheat sheet.
     */
    protected static Toast mCheatSheet = null;

    /**
     * The mActivityTitle default value to an empty string.
     */
    protected static String mActivityTitle = "";

    public static String generateContentUriRoot(final Context context) {
        String ret = GlobalUtilities.DEFAULT_CONTENT_URI_ROOT;

        try {
            final String station = context.getString(R.string.StationContentFolder);
            if (!TextUtils.isEmpty(station)) {
                // The root always ends with "/", so callers can append file names directly. The
                // default root is used when the station folder string is empty or cannot be read.
                ret = Environment.getExternalStorageDirectory().toString() + "/" + station + "/";
            }
        } catch (final Exception ex) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.ex("Error setting content uri root", ex);
            }
            ret = GlobalUtilities.DEFAULT_CONTENT_URI_ROOT;
        }
        return ret;
    }

    /**
     * *
     * Generate a picture file path
     *
     * @param context - the context
     * @return - The File
     */
    public static File generatePictureFilePath(final Context context) {
        File file = null;
        try {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } catch (final Exception ex) {
            DebugLog.ex("Error picture", ex);
        }
        return file;
    }

    /**
     * *
     * Generate a photo file name
     *
     * @param uriRoot      - the uri root
     * @param mediaName    - the media name
     * @param extension    - the extension
     * @param useTimestamp - if the timestamp should be used
     * @return - The filename
     */
    public static String generatePhotoFileName(final String uriRoot, final String mediaName, final String extension, final boolean useTimestamp) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ generatePhotoFileName(" + uriRoot + ", " + mediaName + ", " + extension + ", " + useTimestamp + ") +++ ");
        }
        File outdir;

        if (!TextUtils.isEmpty(uriRoot)) {
            outdir = new File(uriRoot);
        } else {
            outdir = UiUtilities.generatePictureFilePath(null);
        }

        try {
            // mkdir creates only the last directory level, and it returns false rather than
            // throwing when the directory already exists. Its result is ignored, so the returned
            // path may point into a directory that does not exist.
            outdir.mkdir();
        } catch (final Exception ex) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.ex("Error creating output directory", ex);
            }
        }

        String ret;
        if (useTimestamp) {
            final Date now = new Date();
            // The timestamp uses a 12-hour clock (hh) with an AM/PM marker (aa) and the
            // abbreviated weekday (E), joined by dashes and underscores so it stays usable in a
            // file name.
            final String timestampStr = DateFormat.format("yyyy-MM-dd-E_hh-mm-ss-aa", now).toString();

            // The extension is appended as given, so it must include its leading dot. For example,
            // "photo" with ".jpg" gives ".../photo.jpg".
            ret = outdir.getAbsolutePath() + "/" + mediaName + "_" + timestampStr + extension;
        } else {
            ret = outdir.getAbsolutePath() + "/" + mediaName + extension;
        }
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- generatePhotoFileName() - " + ret + " --- ");
        }

        return ret;

    }

    /**
     * *
     * Drawable to bitmap helper
     *
     * @param drawable - the drawable
     * @return - the bitmap
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            // This returns the drawable's own backing bitmap rather than a copy, so changing or
            // recycling the result affects the drawable.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size (for example a plain color) report -1, and
            // createBitmap rejects sizes below 1, so each side is clamped to at least 1 pixel.
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Helper to generate toast messages
     *
     * @param context the context
     * @param message the message
     */
    public static void makeToast(final Context context, final String message) {
        final int duration = Toast.LENGTH_SHORT;

        final Context appContext = context;

        final Toast toast = Toast.makeText(appContext, message, duration);
        toast.show();
    }

    /**
     * Generate notification.
     *
     * @param context      the context
     * @param title        the title
     * @param msg          the plain text message
     * @param intent       the intent
     * @param alwaysUnique the always unique
     * @param playSound    the play sound
     */
    public static void generateNotification(final Context context, final String title, final String msg, final Intent intent, final boolean alwaysUnique, boolean playSound) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ generateNotification(" + context + ", " + title + ", " + msg + ", " + intent + ", " + alwaysUnique + ") +++ ");
        }
        int notificationID = 0;

        // If the shared preferences are not available yet, every notification uses id 0.
        final SharedPreferences settings = StepLeaderApplication.sPrefs;

        if (!alwaysUnique && settings != null) {
            // When alwaysUnique is true, or there are no preferences, the id stays 0 and the
            // counter is neither read nor advanced. Every such call reuses id 0 and replaces the
            // previous one.
            notificationID = settings.getInt(NOTIFICATION_ID_KEY, 0);
        }
        SharedUtilities.generateNotification(context, title, msg, R.drawable.icon, notificationID, intent, playSound);

        // The counter is advanced only after posting, so the stored value is always the id the
        // next call will use.
        if (!alwaysUnique && settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            notificationID++;
            // Notification ids cycle through 0 to 31, so at most 32 of these notifications
            // coexist, and the 33rd replaces the one in slot 0. For example, a stored 31 posts as
            // id 31 and stores 0 for the next call.
            editor.putInt(NOTIFICATION_ID_KEY, notificationID % 32);
            editor.commit();
        }
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- generateNotification() --- ");
        }
    }

    /**
     * Generate notification.
     *
     * @param context the context
     * @param title   the title
     * @param msg     the msg
     * @param alwaysUnique the always unique
     */
    public static void generateNotification(final Context context, final String title, final String msg, final boolean alwaysUnique) {
        final Intent intent = new Intent(context, SplashFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UiUtilities.generateNotification(context, title, msg, intent, alwaysUnique, false);
    }

    /**
     * Id 0 is the id used whenever alwaysUnique is true or preferences are missing.
     */
    public static void removeNotification(final Context context) {
        SharedUtilities.removeNotification(context, 0);
    }

    public static void removeNotification(final Context context, final int notificationId) {
        SharedUtilities.removeNotification(context, notificationId);
    }

    /**
     * Setup push alerts.
     *
     * @param context           the context
     * @param productInfoObject the product info object
     */
    public static void setupPushAlerts(final Context context, final ProductInfo productInfoObject) {
        // Registration happens only when the user's notification preference is on. Otherwise this
        // returns without registering.
        if (context == null || productInfoObject == null || !SettingsFragment.getNotificationPreference(context)) {
            return;
        }
        try {
            // The affiliate id is added before registering, so it is known to the push service by
            // the time registration runs.
            GCMIntentService.addAffiliateId(productInfoObject.id);
            GCMRegistrar.registerForPushAlerts(context, GCMIntentService.mSenderId, true);
        } catch (final Exception ex) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.ex("Push Alert Registration error", ex);
            }
        }
    }

    /**
     * Calculate a sample size that sub samples the original image, to save RAM.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // This returns 1 (no subsampling) when the image already fits both requested sizes.
        // Otherwise it returns the smaller rounded ratio. For example, a 2000x1000 image with
        // 500x500 requested gives heightRatio 2 and widthRatio 4, so it picks 2 and decodes at
        // 1000x500. Rounding means a ratio of 1.4 still gives 1.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will guarantee a final image with both dimensions larger than or equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Decode given resource ID as Bitmap, sampling for a given width and height.
     */
    public static Bitmap decodeSampledBitmapFromResource(final Resources res, final int resId, final int reqWidth, final int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, and
        // calculateInSampleSize depends on those fields.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = UiUtilities.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Show cheat sheet.
     *
     * @param view the view
     * @param text the text
     * @return true, if successful
     */
    public static boolean showCheatSheet(final View view, final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // Only one tip is shown at a time, because the Toast is held statically and the previous
        // one is cancelled before the next appears.
        if (mCheatSheet != null) {
            mCheatSheet.cancel();
        }

        final int[] screenPos = new int[2]; // origin is device display
        // location of the view.
        final Rect displayFrame = new Rect(); // includes decorations (e.g.
        // status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int estimatedToastHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

        mCheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        // The tip goes below the view when the view's top is within 48dp of the screen top, where
        // there is no room above it. At density 2.0 that threshold is 96 pixels.
        final boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            mCheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            mCheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, displayFrame.bottom - screenPos[1]);
        }

        mCheatSheet.show();
        return true;
    }

    /**
     * *
     * Start the loading animation.  Use on the refresh button on the action bar
     *
     * @return - true is saved with the optionsMenu
     */
    public static boolean startLoading(final MenuItem refreshMenuItem) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ startLoading() +++ ");
        }

        if (refreshMenuItem != null) {
            // The progress layout replaces the refresh icon until finishedLoading clears the
            // action view.
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.action_progress_bar);
        }
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- startLoading() --- ");
        }
        return true;
    }

    /**
     * *
     * Animation complete.  Use on the refresh button on the action bar
     *
     * @return - false is saved with the optionsMenu
     */
    public static boolean finishedLoading(final MenuItem refreshMenuItem) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ finishedLoading() +++ ");
        }
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- finishedLoading() --- ");
        }
        return false;
    }

    /**
     * *
     * Helper to setup the weatherbug
     *
     * @param context         - the context
     * @param menu            - the options menu
     * @param weatherBugView  - the view
     * @param weatherImageView - the image view
     * @param weatherTextView - the text view
     * @param showWeather     - if a click on the view should open the weather menu item
     */
    public static void setupWeatherBugMenuItem(final Context context, final Menu menu, final View weatherBugView, final ImageView weatherImageView, final TextView weatherTextView, final boolean showWeather) {
        if (menu == null || weatherImageView == null || weatherTextView == null) {
            return;
        }
        if (showWeather) {
            weatherBugView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The click goes through the menu, so tapping the weather view behaves exactly
                    // like selecting the weather menu item.
                    menu.performIdentifierAction(menu.findItem(R.id.menu_weather).getItemId(), 0);
                }
            });
        }
        UiUtilities.updateWeather(context, menu, weatherTextView, weatherImageView);

    }

    /**
     * *
     * Update the weather info
     *
     * @param context         - the context
     * @param menu            - if the menu is valid and the weather info is empty, the weatherbug item is removed.
     * @param weatherTextView - the temperature text view
     * @param weatherImageView - the weather image view
     */
    public static void updateWeather(final Context context, final Menu menu, final TextView weatherTextView, final ImageView weatherImageView) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++ updateWeather(context, menu, weatherTextView, weatherImageView) +++");
        }
        final WxInfo weatherInfo = GlobalUtilities.getWeatherBug();
        // Nothing is changed, not even the menu, when there is no weather info or either view is
        // null.
        if (weatherInfo == null || weatherTextView == null || weatherImageView == null) {
            return;
        }
        try {

            if (DebugLog.isInDebugMode()) {
                DebugLog.v("weatherInfo.icon: " + weatherInfo.icon);
            }
            // Empty weather info removes the weather item from the menu, but only when a menu is
            // supplied. Otherwise the icon and temperature are each updated only when present, so
            // a missing field leaves the previous value on screen.
            if (weatherInfo.isEmpty() && menu != null) {
                menu.removeItem(menu.findItem(R.id.menu_weather).getItemId());
            } else {
                if (!TextUtils.isEmpty(weatherInfo.icon)) {
                    weatherImageView.setBackgroundResource(ResourceUtilities.getWeatherBugIconResourceId(context, weatherInfo.icon));
                }
                if (!TextUtils.isEmpty(weatherInfo.tempF)) {
                    weatherTextView.setText(weatherInfo.getTemperature());
                }
            }

        } catch (final Exception ex) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.ex("Error", ex);
            }
        }

    }

    /**
     * *
     * Display the weatherbug details
     *
     * @param context - the context
     */
    public static void openWeatherBug(final Context context) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++ openWeatherBug() --- ");
        }
        try {
            // The -1 values mean the weather screen is opened without any menu position.
            final Intent intent = IntentFactory.getIntent(context, GlobalUtilities.getWeatherBug(), -1, false, -1, null);
            context.startActivity(intent);
        } catch (final Exception ex) {
            DebugLog.ex("Error Starting Activity", ex);
        }
    }

    /* ************************************************************************
     *        Global Menu Helper Functions
     * ----------------------------------------------------------------------*/
    /**
     * Show about.
     *
     * @param context the context
     */
    public static void showAbout(final Context context) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ showAbout() --- ");
        }
        startActivity(context, new AboutAsset(), 0, false);
    }

    /**
     * Show settings.
     *
     * @param context the context
     */
    public static void showSettings(final Context context) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ showSettings() --- ");
        }
        startActivity(context, new SettingsAsset(), 0, false);
    }

    /**
     * *
     * Start the main application
     *
     * @param context - the context
     */
    public static void startApplication(final Context context) {
        if (context != null) {

            // Start the home intent.
            final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            // The intent must support the new task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * *
     * Start an activity from the placeholder
     *
     * @param context      - the context
     * @param asset        - the asset to open
     * @param menuPosition - the menu position
     * @param isMenuItem   - if it is a menu item
     */
    public static void startActivity(final Context context, final Asset asset, final int menuPosition, final boolean isMenuItem) {
        startActivity(context, asset, isMenuItem, menuPosition, null);
    }

    /**
     * *
     * Start an activity.
     *
     * @param context      - the context
     * @param asset        - the asset
     * @param isMenuItem   - if it is a menu item
     * @param menuPosition - the position
     * @param menuAssets   - the menu assets
     */
    public static void startActivity(final Context context, final Asset asset, final boolean isMenuItem, final int menuPosition, final List<Asset> menuAssets) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ startActivity(context: " + context + ", asset: " + asset + ", isNavigationItem: " + isMenuItem + ", menuPosition: " + menuPosition + ", manuAssets: " + menuAssets + ") --- ");
        }
        if (asset != null) {
            Intent intent;
            try {
                // menuPosition is passed for both position arguments of the factory.
                intent = IntentFactory.getIntent(context, asset, menuPosition, isMenuItem, menuPosition, menuAssets);
            } catch (final Exception ex) {
                DebugLog.ex("Error", ex);
                return;
            }
            try {
                if (DebugLog.isInDebugMode()) {
                    DebugLog.v("context.startActivity(" + intent + ")");
                }

                // Show Ads if available and user is on a video asset
                if (asset instanceof VideoAsset) {
                    // A true result means an ad activity was started, and that activity continues
                    // to the content intent itself. Starting the content here as well would open
                    // it twice.
                    final boolean showAd = UiUtilities.showVideoAds(context, intent, asset);

                    if (showAd) {
                        return;
                    }
                    // Fall through when no ad is shown
                }

                context.startActivity(intent);
            } catch (final Exception ex) {

                try {
                    // Logging is wrapped in its own try so that a failure while building the
                    // message cannot escape this method.
                    DebugLog.e("Error Starting Intent " + intent, ex);
                } catch (final Exception ex2) {
                    DebugLog.ex("Error", ex2);
                }
            }

        }
    }

    /**
     * *
     * Show video ads on the specified intent
     *
     * @param context - the context
     * @param intent  - the intent that will be wrapped
     * @param asset   - the base asset
     * @return true is a new activity should be opened and the rest of the method exited
     */
    public static boolean showVideoAds(final Context context, final Intent intent, final Asset asset) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("VIDEO ADS  +++ showVideoAds(activity, intent, " + asset + ") +++ ");
        }
        boolean ret = false;
        try {
            AdSystemData adSystemData = asset.getAdSystemData();
            AdSystems adSystems = GlobalUtilities.getAdSystems();

            String publisherId = "";
            if (adSystems != null && adSystems.misavo != null) {
                publisherId = adSystems.misavo.publisherId;
            }
            if (DebugLog.isInDebugMode()) {
                DebugLog.v("AdSystems = " + adSystems);
                DebugLog.v("AdSystemData = " + adSystemData);
            }
            // Show MisaVo instead
            if (!TextUtils.isEmpty(publisherId)) {

                if (DebugLog.isInDebugMode()) {
                    DebugLog.i("Showing MisaVo Ad.");
                }
                final Intent adIntent = new Intent(context, VideoAdMisaVoActivity.class);
                // The ad activity receives the content intent's extras and the asset, since it has
                // no other way to know what to open after the ad.
                adIntent.putExtras(intent);
                adIntent.putExtra("BaseAsset", asset);
                context.startActivity(adIntent);

                ret = true;

            }
            // Show yume if active and the asset has yume parameters
            else if (adSystems.isYumeActive() && !TextUtils.isEmpty(adSystemData.yume)) {

                if (DebugLog.isInDebugMode()) {
                    DebugLog.i("Showing Yume Ad.");
                }
                // Show yume ad, then continue with the given intent
                YumeUtilities.sYumeSDKInterface.setCurrentView(context);
                // YuMe launches this intent itself when the ad ends, which is why the caller must
                // not start it again.
                YumeUtilities.sYumeSDKInterface.setNextActivity(intent);

                // The query is "domain=<domainId>&" followed by the asset's raw YuMe parameter
                // string, so that string must already be in key=value&key=value form.
                final String queryStringParameters = "domain=" + adSystems.yume.domainId + "&" + adSystemData.yume;
                YumeUtilities.sYumeSDKInterface.modifyParameters(adSystems.yume.adserverUrl, adSystems.yume.domainId, queryStringParameters);
                if (DebugLog.isInDebugMode()) {
                    DebugLog.i("Showing YuMe Ad.");
                }

                // Start the ad activity.
                final Intent adIntent = new Intent(context, AdView.class);
                context.startActivity(adIntent);
                ret = true;
            }
        } catch (final Exception ex) {
            DebugLog.ex("Video Ad Error", ex);
        }
        DebugLog.v("VIDEO ADS --- showAds() - " + ret + " --- ");
        return ret;
    }

    /**
     * Refresh all fragments in the supplied fragment list.
     *
     * @param fragments List of currently-in-use fragments.
     */
    public static void refreshVisibleFragment(final List<Fragment> fragments) {
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    // Fragments that are not currently added are skipped, as are null entries and
                    // anything that is not a BaseFragment.
                    if (fragment.isAdded()) {
                        final BaseFragment baseFragment = (BaseFragment) fragment;
                        baseFragment.forceReloadData();
                    }
                }
            }
        }
    }

    public static void setupPushAlerts(Context context) {
        final ProductInfo productInfo = GlobalUtilities.getProductInfo();
        // A product with an empty id is never registered for push alerts.
        if (productInfo == null || TextUtils.isEmpty(productInfo.id)) {
            return;
        }
        setupPushAlerts(context, productInfo);
    }

    /**
     * Stop audio from any controller.
     */
    public static void stopAudio() {
        final AudioController audioController = AudioController.getInstance();
        if (audioController != null) {
            audioController.stopAudio();
        }
    }

    /**
     * Cleanup for an activity: stops audio and YuMe at navigation position zero.
     *
     * @param menuPosition int The current menu position that has been selected from the drawer menu.
     */
    public static void cleanupActivity(final int menuPosition) {
        // Audio and YuMe are shut down only when leaving navigation position zero. Other positions
        // leave both running.
        if (menuPosition == 0) {
            UiUtilities.stopAudio();

            YumeUtilities.deinitializeYume();

        }
    }

    public static void loadLogo(final Context context, final ActionBar actionBar) {
        int width = SharedGlobals.sScreenWidth;

        // The logo is a third of the screen width, capped at 300, with height width/5 to keep the
        // 5:1 shape of the 300x60 resource. For example, a 1080-pixel screen gives 300x60, and a
        // 720-pixel screen gives 240x48.
        width = Math.min( width / 3, 300);
        final int height = width / 5;

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("LOGO DIMENSIONS width  = " + width);
            DebugLog.v("LOGO DIMENSIONS height = " + height);
        }

        Bitmap bitmap = ImageUtilities.decodeSampledBitmapFromResource(context.getResources(), R.drawable.logo_300x60, width, height);
        // Sampling only shrinks by whole factors, so the result is scaled to the exact target
        // size.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        if (bitmap != null && actionBar != null) {
            final Drawable logo = new BitmapDrawable(context.getResources(), bitmap);
            actionBar.setLogo(logo);
        }
    }

    public static void updateActivityTitle(String activityTitle) {
        DebugLog.v("updateActivityTitle({0})", activityTitle);

        // The title is held statically and shared by all activities. It only reaches the action
        // bar on the next updateActivityTitle(Fragment) call.
        mActivityTitle = activityTitle;
    }

    /**
     * Updates the ActionBar with the stored activity title
     *
     * @param fragment
     */
    public static void updateActivityTitle(Fragment fragment) {
        DebugLog.v("updateActivityTitle({0})", fragment);
        if (fragment != null && ThemeTemplateManager.supportsActivityTitle()) {

            if (fragment instanceof ListMenuBlackbirdHomeFragment) {
                // The home list fragment always clears the stored title, so the action bar shows
                // an empty title there.
                updateActivityTitle("");
            }

            Activity activity = fragment.getActivity();
            if (activity != null && activity instanceof ActionBarActivity) {
                ActionBarActivity actionBarActivity = (ActionBarActivity) activity;

                ActionBar actionBar = actionBarActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(true);
                    // The stored title is shown upper-cased using the device's default locale.
                    actionBar.setTitle(UiUtilities.mActivityTitle.toUpperCase(Locale.getDefault()));
                }
            }
        }
    }

    public static void openUrlInExternalBrowser(Context context, String url) {
        DebugLog.v("context: {0}, url: {1}", context, url);
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception ex) {
            // If the URL cannot be opened, for example when no app handles ACTION_VIEW, the stack
            // trace is printed and nothing else happens.
            ex.printStackTrace();
        }
    }
}
