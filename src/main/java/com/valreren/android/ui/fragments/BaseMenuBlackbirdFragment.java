package com.valreren.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.library.uberfeed.utilities.ImageUrlFactory;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.library.widget.NetworkImageView;
import com.valreren.android.modules.alarmclock.ui.AndroidClockTextView;
import com.valreren.android.modules.alarmclock.ui.DigitalClock;

/**
 * Base Blackbird menu fragment
 */
public class BaseMenuBlackbirdFragment extends BaseMenuFragment {

    // Store reference to layout inflater
    protected LayoutInflater mInflater = null;

    // List view of menu items
    protected ListView mListView = null;

    /**
     * Inflates with no parent, so the root layout params are not taken from the container. The
     * view is kept in mMainView and mListView for subclasses.
     */
    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {

        // Log line of code
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ onCreateView() --- ");
        }

        // Hold a reference to layout inflater
        mInflater = pInflater;

        // inflate the layout
        mMainView = mInflater.inflate(R.layout.list_menu_blackbird_layout, null);

        // Get reference to list view
        mListView = (ListView) mMainView.findViewById(R.id.list);

        return mMainView;
    }

    /**
     * Empty so that showing the menu does not overwrite the header text of the content screen.
     */
    @Override
    protected void updateHeaderText() {
        // The menu does not update the header text
    }

    /**
     * Sets up the TextViews and ImageView of the current layout
     *
     * @param groupPosition
     * @param childPosition
     * @param pHolder
     * @param pAsset
     */
    public void updateListItemView(final int groupPosition, final int childPosition, final ViewHolder pHolder, final Asset pAsset) {

        // Update the text
        pHolder.titleTextView.setText(pAsset.getTitle());

        // Check the type of asset
        if (pAsset instanceof StoryAsset) {

            // Cast the asset
            StoryAsset asset = (StoryAsset) pAsset;

            // Show the date
            pHolder.dateTextView.setText(asset.publishDate);

        } else {
            // clear the date setText
            pHolder.dateTextView.setText("");
        }

        // Only set contentDescription on the title and date elements
        pHolder.titleTextView.setContentDescription(getString(R.string.list_menu_item_title_dynamic_description) + groupPosition + "_" + childPosition);
        // The description ends with the group and child position, such as "2_5" for group 2, child
        // 5, so each row gets a distinct description.
        pHolder.dateTextView.setContentDescription(getString(R.string.list_menu_item_date_dynamic_description) + groupPosition + "_" + childPosition);
    }

    /**
     * Loads the background image
     *
     * @param imageView
     * @param asset
     * @param width
     * @param height
     */
    public void loadBackgroundImage(NetworkImageView imageView, Asset asset, int width, int height) {

        // Image url
        String imageUrl;
        // Chosen from screen size: "large" on large screens, otherwise "small".
        String strategy;

        // Quickly verify that we have what we need
        if (imageView != null && asset != null) {

            // Get the correct strategy for the current screen size
            strategy = SharedUtilities.isLargeScreen(getActivity()) ? "large" : "small";

            // Get the image URL
            imageUrl = ImageUrlFactory.getImageUrl(strategy, asset);

            // A missing URL hides the view instead of leaving an old image in a reused row.
            if (TextUtils.isEmpty(imageUrl)) {
                // hide the imageView
                imageView.setVisibility(View.GONE);
            } else {

                // Make sure the imageView is visible
                imageView.setVisibility(View.VISIBLE);

                // Load image
                imageView.loadImageDetectFace(imageUrl, width, height);
            }
        }
    }

    /**
     * The menus set up their toolbar (refresh, alarm, options) from onCreate.
     */
    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Small memory footprint view holder
     */
    public static class ViewHolder {

        // Default views that all cards require
        ViewGroup colList, colMenu;
        /**
         * Filled by the code that inflates each row. updateListItemView needs titleTextView and
         * dateTextView to be non-null.
         */
        TextView titleTextView;
        TextView dateTextView;
        ImageView categoryImage;
        TextView categoryTextView;

        // Section Views
        ViewGroup sectionTraffic, sectionWeather, sectionAlarm, sectionTopCard;

        // Traffic views
        ImageView trafficImage;
        TextView trafficText;

        // Weather views
        TextView wxcCondtition, wxcHiLowTemps, wxcTemp, wxcFeelsLike;
        NetworkImageView wxcIcon;

        // Alarm views
        ImageView alarmIcon;
        AndroidClockTextView alarmClockTime;
        TextView alarmSetTextLabel;
        DigitalClock alarmClock;

        // Caret to show when card can be tapped
        ImageView caret;
    }
}
