/*
 * Shows the settings screen for story font size and push notifications, and keeps both stored in
 * the default SharedPreferences. Each screen points the public static views at its own widgets in
 * onCreateView and again in onStart. It clears them in onDestroyView only while they still belong
 * to it, so the static helpers write to the live screen or to nothing. Tapping the font row opens
 * a single-choice dialog; the chosen index is saved, turned into the static webviewTextSize and
 * shown in the label. Tapping the push row flips the stored preference and registers or
 * unregisters through GCMRegistrar. The static methods check the shared text view for null, so
 * they also run when no screen exists, given a Context.
 */
package com.valreren.android.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.gcm.GCMIntentService;
import com.valreren.android.library.gcm.GCMRegistrar;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.navigation.ProductInfo;
import com.valreren.android.utilities.GlobalUtilities;

/**
 * The Settings {@link BaseFragment} that is used to change user settings.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnClickListener
{

	/**
	 * Font size indices, matching the row positions of R.array.fontArray in the dialog and the
	 * cases in getTextSizeFromInt.
	 */
	public static final int NORMAL = 0;
	public static final int LARGER = 1;
	public static final int LARGEST = 2;
	/**
	 * Preference key holding the font index as a string, for example "1" for LARGER.
	 */
	public static final String FONT_SAVE_LOCATION = "StoryTextSize";
	public static final String KEY_LIST_PREFERENCE = "orientationPref";
	public static final String BROWSER_PREFERENCE = "browserPref";
	public static final String BUNDLE_VERSION_PREFERENCE = "news_provider_bundle_version";
	public static final String BUNDLE_ID_PREFERENCE = "news_provider_bundle_id";
	public static final String AFFIL_URL_PREFERENCE = "news_provider_bootstrap_url";

	/**
	 * Static so that the static setNotificationPreference can write the status text. They point at
	 * the views of the settings screen created or started last, until that view is destroyed.
	 */
	public static LinearLayout mFontWrapper;
	public static LinearLayout mPushWrapper;
	public static TextView mFontSizeText;
	public static TextView mPushedNotificationText;
	public static CheckBox mPushCheckbox;

	/**
	 * Labels for the font indices, filled by setupFonts and indexed by the stored font value.
	 */
	public static String[] sFontStrings;
	/**
	 * Current web text size derived from the stored index by loadFontPreference. It stays NORMAL
	 * until a preference has been loaded.
	 */
	public static WebSettings.TextSize webviewTextSize = WebSettings.TextSize.NORMAL;
	public static boolean useDeviceWebBrowser = false;

	/**
	 * Set from the hosting activity in onCreateView and used for this screen's preference reads
	 * and writes.
	 */
	public Context mContext;
    /**
     * Kept so the dialog's choice handler can dismiss it.
     */
    public AlertDialog mFontSettingsDialog;
    protected Bundle mBundle;

    public static SettingsFragment newInstance(final Asset asset)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ newInstance(" + asset + ") --- ");

        SettingsFragment settingsFragment = new SettingsFragment();
        setupFragment(settingsFragment, asset);

        return settingsFragment;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; the view is returned to the framework, which attaches it.
		mMainView = inflater.inflate(R.layout.settings_layout, null);

        mContext = getActivity();

        // Must run before the cloud-messaging check below, which hides mPushWrapper.
        takeStaticViews();

        // setup Font button
		FrameLayout font = (FrameLayout) mMainView.findViewById(R.id.settings_main_font);
        // Both rows send clicks to onClick(View), which tells them apart by view id.
        font.setOnClickListener(this);

        // setup Push button
		FrameLayout push = (FrameLayout) mMainView.findViewById(R.id.settings_main_push);
        push.setOnClickListener(this);

		// Without cloud messaging support, the whole push row is hidden, so its click path cannot
		// be reached.
		if (!StepLeaderApplication.sIsCloudMessagingSupported)
        {
            mPushWrapper.setVisibility(View.GONE);
        }

		return mMainView;
	}

	/**
	 * Points the static views at this fragment's view tree.
	 */
	private void takeStaticViews()
	{
        // Each call overwrites all five static views with this fragment's widgets, replacing those
        // of any other settings screen.
        mFontWrapper = (LinearLayout) mMainView.findViewById(R.id.settigs_font);
        mPushWrapper = (LinearLayout) mMainView.findViewById(R.id.settigs_push);

        mFontSizeText = (TextView) mMainView.findViewById(R.id.settings_font_size_is);
        mPushedNotificationText = (TextView) mMainView.findViewById(R.id.settings_push_notifications_status);

        mPushCheckbox = (CheckBox) mMainView.findViewById(R.id.settings_push_checkbox);
	}

	@Override
    public void onDestroyView()
	{
        // Only clear the static views when they still belong to this fragment's view tree.
        if (mMainView != null && mPushCheckbox != null && mPushCheckbox == mMainView.findViewById(R.id.settings_push_checkbox))
        {
            // If another screen took the views after this one, the checkbox found in this tree
            // differs from the static one, and that screen's views are kept.
            mFontWrapper = null;
            mPushWrapper = null;
            mFontSizeText = null;
            mPushedNotificationText = null;
            mPushCheckbox = null;
        }
        super.onDestroyView();
	}

	@Override
    public void onStart()
	{
        super.onStart();
        // A settings screen started later may have taken the static views, and clears them when its
        // view is destroyed, so this started screen takes them back.
        takeStaticViews();
		// Mirrors the stored font index and the registration state into the labels each time the
		// screen starts.
		updateFontSizeUI();
		updateNotificationUI();
	}

	@Override
    protected void updateHeaderText()
    {
        updateHeaderText(getString(R.string.settings));
    }

    /***********************************************************************************************
     * Click handler for this class
     ***********************************************************************************************/
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.settings_main_font:

                // The dialog opens with the stored index preselected and reports the chosen
                // position to onClick(DialogInterface, int).
                mFontSettingsDialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.settings_font_size)
                        .setSingleChoiceItems(R.array.fontArray, getFontSize(mContext), this)
                        .create();

                mFontSettingsDialog.show();

				break;
			case R.id.settings_main_push:
                if (mPushCheckbox != null) {
                    // The stored preference, not the checkbox, decides the flip. For example, a
                    // stored true leads to an unchecked box, a stored false and an unregister
                    // call.
                    boolean currentState = getNotificationPreference(mContext);

                    // swap the notification status
                    mPushCheckbox.setChecked(!currentState); // swap the current state because we will persist it in the line below
                    saveNotificationPreference(mContext, !currentState);

                    // currentState ? false : true is the same negated value saved above, so
                    // registration follows the new preference.
                    setNotificationPreference(mContext, (currentState ? false : true));
                }

				break;
		}
	}

    /***********************************************************************************************
     * Click handler for the dialog
     ***********************************************************************************************/
	@Override
    public void onClick(DialogInterface dialog, int which)
	{
        // The which argument is the chosen row position and is used directly as the font index.
        // The dialog is closed before the new size is applied.
        if (mFontSettingsDialog != null)
        {
            mFontSettingsDialog.dismiss();
        }

        saveFontPreference(mContext, which);
        loadFontPreference(mContext); 	// Must load after saving font preference
        // Refreshes the label from storage, which now holds the new index.
        updateFontSizeUI();
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
        super.onCreateOptionsMenu(menu, inflater);

        // Hides the about and settings items if the inherited menu has them; either may be absent,
        // hence the null checks.
        MenuItem menuItem = menu.findItem(R.id.menu_about);
        if (menuItem != null) menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_settings);
        if (menuItem != null) menuItem.setVisible(false);
	}

    @Override
    public boolean supportsWeatherBug()
    {
        return false;
    }

    @Override
    public boolean supportsRefresh()
    {
        return false;
    }

    /***********************************************************************************************
     * Update user interface that displays whether notifications are enabled or disabled and
     * changes the visual switch to match the current notification preferences.
     ***********************************************************************************************/
    private void updateNotificationUI()
    {
        // Notifications count as on only when the device is registered on the server and the user
        // preference is on. A true preference without server registration still shows off.
        boolean isPushActive = (GCMRegistrar.isRegisteredOnServer(mContext) && getNotificationPreference(mContext));

        // update text display
        mPushCheckbox.setChecked(isPushActive);
        mPushedNotificationText.setText(getString(R.string.settings_push_notifications_status) + " " + (isPushActive ? getString(R.string.settings_push_notifications_on) : getString(R.string.settings_push_notifications_off)));
    }

    /***********************************************************************************************
     * Updates the Font label with the current font size.
     ***********************************************************************************************/
    private void updateFontSizeUI()
    {
        // Reloads the label array and webviewTextSize before the label is built, so sFontStrings
        // is filled even on the first start.
        setupFonts(mContext);

        // get the font size from the user preferences
        final int currentFontSetting = getFontSize(mContext);
        // The stored index picks the label; for example, index 2 shows the third entry of
        // fontArray.
        mFontSizeText.setText(getString(R.string.settings_font_size_is) + " " + sFontStrings[currentFontSetting]);
    }

    /***********************************************************************************************
     * Saves the push notifications preferences to the {@link SharedPreferences}.
     ***********************************************************************************************/
	public static void saveNotificationPreference(final Context context, final boolean doNotify)
	{
        DebugLog.v(" +++ saveNotificationPreference(" + context + ", " + doNotify + ") +++ ");
        // A null context writes nothing.
        if ( context != null )
        {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("notificationPref", doNotify);
            // commit writes synchronously, so a following getNotificationPreference sees the new
            // value.
            editor.commit();
        }
        DebugLog.v(" --- saveNotificationPreference() --- ");
	}

    /***********************************************************************************************
     * Get the push notification preferences from the {@link SharedPreferences}.
     ***********************************************************************************************/
	public static boolean getNotificationPreference(final Context context)
	{
        DebugLog.v(" +++ getNotificationPreference(" + context + ") +++ ");
        // Both a null context and a missing key give true, so notifications count as wanted until
        // the user turns them off.
        boolean retVal = true; // Turn on notifications by default
        if ( context != null )
        {
            retVal = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notificationPref", true);
        }
        DebugLog.v(" --- getNotificationPreference() - " + retVal + " --- ");
		return retVal; //values default to true (on)
	}

    /***********************************************************************************************
     * Registers or unregisters push notifications with GCM and updates the status text.
     ***********************************************************************************************/
	public static void setNotificationPreference(final Context context, final boolean doNotify)
	{
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ setNotificationPreference() --- ");

        // A null context skips registration, unregistration and every status update.
        if (context != null) {

            if (doNotify) {
                try {
                    // Add an affiliateId before registering
                    if (GCMIntentService.mAffiliateIds.isEmpty()) {
                        final ProductInfo info = GlobalUtilities.getProductInfo();
                        if (info != null && !TextUtils.isEmpty(info.id)) {
                            GCMIntentService.addAffiliateId(info.id);
                        }
                    }

                    // Register for GCM
                    GCMRegistrar.registerForPushAlerts(context, GCMIntentService.mSenderId, false);
                }
                catch (Exception ex) {
                    // Any failure while adding the id or registering shows the off status and
                    // returns before the on status is written. The saved preference is not changed
                    // here.
                    DebugLog.ex("error", ex);
                    if (mPushedNotificationText != null) mPushedNotificationText.setText(context.getString(R.string.settings_push_notifications_status) + " " + context.getString(R.string.settings_push_notifications_off));
                    return;
                }
                // Reached only when nothing in the try block threw.
                if (mPushedNotificationText != null) mPushedNotificationText.setText(context.getString(R.string.settings_push_notifications_status) + " " + context.getString(R.string.settings_push_notifications_on));
            }
            else {
                // Turning off calls unregister and shows the off status. The shared text is
                // written only while a settings screen holds it.
                GCMRegistrar.unregister(context);
                if (mPushedNotificationText != null) mPushedNotificationText.setText(context.getString(R.string.settings_push_notifications_status) + " " + context.getString(R.string.settings_push_notifications_off));
            }

        }
	}

    /***********************************************************************************************
     * Saves the Font preferences to the default {@link SharedPreferences}.
     ***********************************************************************************************/
	public static void saveFontPreference(final Context context, final int textSize)
	{
        DebugLog.v(" +++ saveFontPreference(" + context + ", " + textSize + ") +++ ");
        if ( context != null )
        {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            // The index is stored as a string, which is why getFontSize parses it back with
            // Integer.parseInt.
            String val = Integer.toString(textSize);
            editor.putString(FONT_SAVE_LOCATION, val);
            editor.commit();

            // Convert the integer font value to a font size
            loadFontPreference(context);
        }
        DebugLog.v(" --- saveFontPreference() --- ");


	}

    /***********************************************************************************************
     * Loads the font preference from the default {@link SharedPreferences} and sets the
     * static font preference.
     ***********************************************************************************************/
	public static void loadFontPreference(final Context context)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v(" +++ FONT loadFontPreference() +++ ");
		try
		{
            // getFontSize already falls back to 0, which maps to NORMAL, so this catch only covers
            // failures in the mapping.
            final int fontSize = getFontSize(context);
			webviewTextSize = getTextSizeFromInt(fontSize);
		}
		catch (Exception ex)
		{
			DebugLog.ex("Error", ex);
			webviewTextSize = WebSettings.TextSize.NORMAL;
		}

        if (DebugLog.isInDebugMode()) DebugLog.v(" --- loadFontPreference() --- ");
	}

    /***********************************************************************************************
     * Reads the stored font size index, defaulting to 0 on any error.
     ***********************************************************************************************/
    private static int getFontSize(final Context context)
    {
        // Starts at 0 (NORMAL). That value is returned for a null context, for a missing key
        // through the default "0", and for a value that does not parse, such as "abc".
        int ret = 0;

        try
        {
            Context applicationContext = context.getApplicationContext();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            if (sharedPreferences != null)
            {
                String value = sharedPreferences.getString(FONT_SAVE_LOCATION, "0");
                if (DebugLog.isInDebugMode()) DebugLog.v("FONT value = " + value + " sharedPreferences = " + sharedPreferences);
                ret = Integer.parseInt(value);
            }
        }
        catch (Exception ex)
        {
            DebugLog.ex("Error", ex);
        }

        return ret;
    }

    /***********************************************************************************************
     * Gets the {@link WebSettings.TextSize} size based off the current integer.
     *
     * <p>Note: The available fonts are:
     * <ul>
     * 	<li>{@link WebSettings.TextSize#NORMAL}</li>
     * 	<li>{@link WebSettings.TextSize#LARGER}</li>
     * 	<li>{@link WebSettings.TextSize#LARGEST}</li>
     * </ul>
     *
     * @param textSize The font size in integer form.
     * @return The textSize
     ***********************************************************************************************/
    private static WebSettings.TextSize getTextSizeFromInt(final int textSize) {

        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ FONT getTextSizeFromInt(" + textSize + ") +++ ");
        WebSettings.TextSize ret = WebSettings.TextSize.NORMAL;

        // Any value outside 0 to 2, for example 5 or -1, falls to default and gives NORMAL, the
        // same as index 0.
        switch (textSize) {
            case NORMAL:
                if (DebugLog.isInDebugMode()) DebugLog.d("FONT NORMAL");
                ret = WebSettings.TextSize.NORMAL;
                break;
            case LARGER:
                if (DebugLog.isInDebugMode()) DebugLog.d("FONT LARGER");
                ret = WebSettings.TextSize.LARGER;
                break;
            case LARGEST:
                if (DebugLog.isInDebugMode()) DebugLog.d("FONT LARGEST");
                ret = WebSettings.TextSize.LARGEST;
                break;
            default:
                if (DebugLog.isInDebugMode()) DebugLog.d("FONT NORMAL");
                ret = WebSettings.TextSize.NORMAL;
                break;
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- FONT getTextSizeFromInt() -> " + ret + " --- ");
        }

        return ret;
    }

    /***********************************************************************************************
     * Configure the string arrays for each of the available fonts.
     ***********************************************************************************************/
	public static void setupFonts(final Context context)
	{
        if ( context != null )
        {
            // A null context leaves sFontStrings and webviewTextSize as they were.
            Resources res = context.getResources();
            sFontStrings = res.getStringArray(R.array.fontArray);

            // Also refreshes webviewTextSize so the label array and the web text size stay in
            // step.
            loadFontPreference(context);
        }

	}

    @Override
    protected boolean showAd()
    {
        return false;
    }
}
