package com.valreren.android.ui.fragments;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.misc.AboutInfoFeed;
import com.valreren.android.library.uberfeed.feed.misc.AboutInfoItem;
import com.valreren.android.library.uberfeed.feed.misc.AboutInfoSection;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.loaders.FeedLoader;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.ui.dialogs.AlertDialogFragment;
import com.valreren.android.utilities.GlobalUtilities;

/**
 * About screen: shows the app version and title, then builds sections from the about feed fetched
 * by a FeedLoader.
 */
public class AboutFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<AboutInfoFeed> {

    private static final int ABOUT_LOADER = 1;

    /**
     * Stays empty if package info cannot be read, so the version view and the email device info
     * show a blank value.
     */
    private String mVersionNumber = "";
    private String mAppTitle = "";

    private LayoutInflater mInflater;
    private LinearLayout mViewContainer;

    /**
     * Contruct and return new {@link com.valreren.android.ui.fragments.AboutFragment}
     *
     * @param asset Asset to get new fragment for
     *
     * @return {@link com.valreren.android.ui.fragments.AboutFragment}
     */
    public static AboutFragment newInstance(Asset asset) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ newInstance(" + asset + ") " + " --- ");

        AboutFragment fragment = new AboutFragment();

        setupFragment(fragment, asset);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.about_layout, null);

        mViewContainer = (LinearLayout) mMainView.findViewById(R.id.about_dynamic_content);

        // Get the application's version number
        PackageInfo packageInfo = null;
        try {
            Activity activity = getActivity();
            // Flags 0 request only basic package info, which includes versionName.
            packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            DebugLog.ex("Error getting package info", ex);
        }

        if (packageInfo != null) {
            mVersionNumber = packageInfo.versionName;
        }

        // Also reused by createAppDeviceInfo for the email body.
        mAppTitle = GlobalUtilities.getGlobalValue("product_info_title");

        TextView versionNumber = (TextView)mMainView.findViewById(R.id.about_version_number);
        versionNumber.setText(mVersionNumber);

        // Setup provider name
        TextView providerName = (TextView)mMainView.findViewById(R.id.about_current_provider_name);
        providerName.setText(mAppTitle);

        // Save reference to inflater
        mInflater = inflater;

        return mMainView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides the About and Settings entries while this screen is shown. The null checks cover
        // menus that lack them.
        MenuItem item = menu.findItem(R.id.menu_about);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.menu_settings);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public boolean supportsWeatherBug() {
        return false;
    }

    @Override
    public void loadData() {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ loadData() --- ");

        startLoading();
        // restartLoader, not initLoader, so every loadData call drops the previous result and
        // fetches the feed again.
        getLoaderManager().restartLoader(ABOUT_LOADER, null, this);
    }

    @Override
    protected boolean showAd() {
        return false;
    }

    @Override
    protected void updateHeaderText() {
        updateHeaderText(getString(R.string.about));
    }

    // ---------------------------------------------------------
    // Loaders
    // ---------------------------------------------------------

    /**
     * Initialize the Loader.
     * @param id     The Loaders ID.
     * @param args   Any hold data passed with the call to initLoader.
     * @return       A new Loader instance to be managed by the LoaderManager.
     */
    @Override
    public Loader<AboutInfoFeed> onCreateLoader(int id, Bundle args) {
        if (DebugLog.isInDebugMode())  DebugLog.v(" +++ onCreateLoader(" + id + ", " + args + ") " + " --- ");

        return new FeedLoader<AboutInfoFeed>(getActivity(), getString(R.string.about_url), AboutInfoFeed.class);
    }

    /**
     * Once the Loader has finished loading its data, binds it to the view
     * or reports a loading error.
     * @param loader    The Loader instance that has finished.
     * @param feed    The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader<AboutInfoFeed> loader, AboutInfoFeed feed) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onLoadFinished(" + loader + ", " + feed + ") " + " --- ");

        // A null feed and a feed flagged with an error both go to loadingError. mFeed keeps its
        // old value in that case.
        if (feed != null && !feed.hasError()) {
            // Hide the progress bar, no longer needed
            finishedLoading();

            mFeed = feed;

            // Load results into UI
            bindView(feed);
        } else {
            loadingError(feed);
        }
    }

    /**
     * Nothing to clear when the loader is reset.
     * @param loader    The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<AboutInfoFeed> loader) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onLoaderReset(" + loader + ") " + " --- ");
    }

    // ---------------------------------------------------------
    // PRIVATE METHODS
    // ---------------------------------------------------------

    /**
     * Populates the About screen with data.
     */
    private void bindView(AboutInfoFeed feed) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ bindView(" + feed + ") " + " --- ");

        // Called before onCreateView has run, so there is no container to fill.
        if (mViewContainer == null) {
            loadingError();
            return;
        }

        // Clears earlier rows so a reload does not append duplicate sections.
        mViewContainer.removeAllViews();

        // A feed without sections leaves the screen empty rather than reporting an error.
        if (feed == null || feed.sections == null) return;

        // Loop through each section
        View sectionHeader;
        TextView tv;
        for (AboutInfoSection section : feed.sections) {
            // Create section header text view
            sectionHeader = mInflater.inflate(R.layout.about_list_header, null);

            tv = (TextView)sectionHeader.findViewById(R.id.about_section_header);
            tv.setText(section.label);

            mViewContainer.addView(sectionHeader);

            // A section with null items shows only its header and gets no bottom margin.
            if (section.items == null) continue;

            // Loop through each item for this section
            for (AboutInfoItem sectionItem : section.items) {
                setupAboutSectionItem(sectionItem);
            }

            // The last child is whatever was added most recently: the section's last item, or its
            // header when items is an empty list. Its bottom margin spaces this section from the
            // next.
            LinearLayout innerSection = (LinearLayout)mViewContainer.getChildAt(mViewContainer.getChildCount() - 1);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)innerSection.getLayoutParams();
            int padding = getResources().getDimensionPixelSize(R.dimen.global_button_padding);
            lp.setMargins(0, 0, 0, padding);
            innerSection.setLayoutParams(lp);
        }
    }

    /**
     * Creates each section item for the About screen.
     * @param aboutInfoItem  The {@link com.valreren.android.library.uberfeed.feed.misc.AboutInfoItem} to create the view for.
     */
    private void setupAboutSectionItem(final AboutInfoItem aboutInfoItem) {
        // Get the label
        String label = aboutInfoItem.label;

        // Get the inflated list item view
        View listItem = mInflater.inflate(R.layout.about_list_item, null);

        Button button = (Button)listItem.findViewById(R.id.button);
        TextView descriptionLabel = (TextView)listItem.findViewById(R.id.label);

        // An empty actionLabel puts the label on the button and hides the description. Otherwise
        // the description shows the label and the button shows actionLabel.
        if (TextUtils.isEmpty(aboutInfoItem.actionLabel)) {

            // There is no actionable item.  Hide the description label and use the label
            // as the button text.
            descriptionLabel.setVisibility(View.GONE);

            button.setText(label);
        }
        else {

            // There is an actionable item.  Show the description label and set the button text
            // to the actionLabel text.
            descriptionLabel.setText(label);

            // The button label will change depending on the case.
            button.setText(aboutInfoItem.actionLabel);
        }

        // Set on click listener for button
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugLog.isInDebugMode())
                    DebugLog.v(" +++ onClick(view) - " + String.valueOf(aboutInfoItem) + " --- ");

                // Uses the same actionLabel test as the layout above: no action label means a
                // message or link, otherwise an email.
                if (TextUtils.isEmpty(aboutInfoItem.actionLabel)) {
                    // It's a link or just a message
                    try {
                        BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();

                        // Replace carriage returns with spaces
                        String message = aboutInfoItem.content.replace('\r', ' ');

                        // If there is an URL but no content, launch browser to display URL
                        if (TextUtils.isEmpty(message)) {
                            String url = aboutInfoItem.url;
                            if (!TextUtils.isEmpty(url)) {
                                SharedUtilities.launchBrowser(getActivity(), url);
                                return;
                            }
                        }

                        activity.showOkAlertDialog(AlertDialogFragment.INFO, aboutInfoItem.label,
                                message, R.string.ok_message);

                    }
                    catch (Exception ex) {
                        DebugLog.ex("Could not show dialog", ex);
                    }
                }
                else {
                    // It's an email to send

                    String emailAddress = aboutInfoItem.emailAddress;

                    String title = aboutInfoItem.label;

                    String subject = aboutInfoItem.subject;

                    // A null or empty body becomes "". Each "<br>" turns into a newline, so
                    // "a<br>b" becomes "a\nb".
                    String body = TextUtils.isEmpty(aboutInfoItem.body) ? "" : aboutInfoItem.body;
                    body = body.replaceAll("<br>", "\n");

                    // When appInfo is set, the device details block is appended after the body.
                    if (aboutInfoItem.appInfo)
                        body += createAppDeviceInfo();

                    // The feed provides exactly one recipient, wrapped in a single-element array.
                    SharedUtilities.launchEmail(getActivity(), title, new String[] { emailAddress }, subject, body, null);
                }
            }
        });

        // Add the view to the main view container
        mViewContainer.addView(listItem);
    }

    /**
     * Creates an descriptive string of the device specifications.
     * @return  A string containing the application name, application version,
     * device manufacturer, device model and Android version.
     */
    private String createAppDeviceInfo() {
        StringBuilder sb = new StringBuilder();

        // Starts with two newlines to leave a blank line after the body. Then come four "label:
        // value" lines, with no trailing newline. The model line joins manufacturer and model with
        // a space.
        sb.append("\n\n").append(getString(R.string.app_info_application))
                .append(": ").append(mAppTitle).append("\n")
                .append(getString(R.string.app_info_version))
                .append(": ").append(mVersionNumber).append("\n")
                .append(getString(R.string.app_info_model))
                .append(": ").append(Build.MANUFACTURER + " " + Build.MODEL).append("\n")
                .append(getString(R.string.app_info_osversion))
                .append(": ").append(Build.VERSION.RELEASE);

        return sb.toString();
    }
}
