/*
 * Shows a menu feed as a list whose rows use hero, sidekick, breaking, YieldMo ad or
 * sponsored-content layouts. The list is built from mListAssets rather than mAssets.
 * notifyDataSetChanged copies mAssets into it, appends a YieldMo ad asset when ads are enabled,
 * and injects a sponsored-content asset through AdManager. The click listener, getCount,
 * getItemViewType and getView all index this same list, so a position means the same item in each.
 * The YieldMo view and the sponsored view are each built ahead of time and handed back as the row
 * view for their single positions.
 */
package com.valreren.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.ImageAsset;
import com.valreren.android.library.uberfeed.assets.MediaCount;
import com.valreren.android.library.uberfeed.assets.MenuItemAsset;
import com.valreren.android.library.uberfeed.assets.SponsoredContentAsset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;
import com.valreren.android.library.uberfeed.assets.adsystem.BaseAdAsset;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;
import com.valreren.android.library.widget.NetworkImageView;
import com.valreren.android.modules.yieldmo.YieldMo;
import com.valreren.android.ui.SponsoredListItemView;
import com.valreren.android.utilities.AdManager;
import com.valreren.android.utilities.GlobalUtilities;

import java.util.ArrayList;
import java.util.List;

public class ListMenuFragment extends BaseMenuFragment {

    /**
     * Caches the child views of an inflated row so a recycled row skips the findViewById calls; a
     * field stays null when the row's layout has no view with that id.
     */
    static class ViewHolder {

        NetworkImageView itemThumbnailImageView;
        TextView itemTitleTextView;
        TextView itemDateTextView;

        TextView galleryCountTextView;
        TextView videoCountTextView;

        ImageView galleryImageView;
        ImageView videoImageView;

        TextView breakingTitle;
        TextView breakingBackgroundTextSmall;
        TextView breakingBackgroundTextLarge;
    }

    /* List of assets that also includes the ad asset */
    public List<Asset> mListAssets = new ArrayList<>();
    /**
     * Kept on the fragment, not the adapter; the adapter destroys the current instance before it
     * creates a replacement.
     */
    public SponsoredListItemView sponsoredListItemView = null;

    /**
     * Returns a new instance of ListMenuFragment
     *
     * @return ListMenuFragment
     */
    public static ListMenuFragment newInstance(Asset asset) {

        if(DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ " + "newInstance(" + asset + ") --- ");
        }

        ListMenuFragment menuListFragment = new ListMenuFragment();
        BaseFragment.setupFragment(menuListFragment, asset);
        return menuListFragment;
    }

    /**
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ " + "onCreateView() --- ");
        }

        // Init view
        View mainView = inflater.inflate(R.layout.list_menu_layout, null);

        // Getting reference to listview
        mMainView = (android.widget.ListView)mainView.findViewById(android.R.id.list);

        // Open the selected item on click
        ((android.widget.ListView)mMainView).setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position counts the ad and sponsored entries added to mListAssets, so it
                // matches the row the adapter drew at that index.
                Asset item = mListAssets.get(position);

                if (item instanceof StoryAsset) {

                    // Narrows the list to stories so the pager moves only between stories;
                    // mFilteredPosition is passed as the start index instead of the raw position.
                    List<Asset> feedItems = filterAssetsByType(mListAssets, position, "story");
                    startViewPagerActivity(feedItems, mFilteredPosition);

                } else {

                    // Every non-story entry ends up here, including the injected ad and sponsored
                    // assets.
                    startActivity(item, 0, null);
                }
            }

        });

        // The adapter's constructor calls getActivity() and getResources(), so it is built here,
        // while the fragment is attached, and not as a field initializer.
        mAdapter = new ListItemAdapter();

        //Check to see if the main view exists
        if(mMainView != null && mAdapter != null) {

            // Setting adapter to listview
            ((android.widget.ListView)mMainView).setAdapter(mAdapter);
        }

        return mainView;
    }

    //-------------------------------------------------------------------------------//
    // Adapter
    //-------------------------------------------------------------------------------//

    public class ListItemAdapter extends BaseAdapter {

        /**
         * Built once per adapter; its view is reused as the row view for the YieldMo position.
         */
        public YieldMo yieldMo = null;
        public View yieldMoView = null;
        /**
         * Stays empty when no YieldMo footer id is configured, and notifyDataSetChanged then
         * neither adds the ad row nor loads an ad.
         */
        public String yieldMoId = "";
        /**
         * Index of the injected sponsored row in mListAssets, or -1 when none was injected;
         * getView uses it to shift the numbers in content descriptions.
         */
        public int sponsoredContentIndex = -1;

        public ListItemAdapter()
        {
            Activity activity = getActivity();
            yieldMo = new YieldMo(activity);
            yieldMo.setContentDescription(getResources().getString(R.string.ad_yieldmo_footer));

            AdSystems adSystems = GlobalUtilities.getAdSystems();
            if (adSystems != null && adSystems.yieldmo != null) {
                yieldMoId = adSystems.yieldmo.footer_id;
            }

            // The YieldMo view is wrapped in the ad row layout's ad_frame once, so each later bind
            // of the YieldMo row returns this same view.
            yieldMoView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_menu_item_ad_layout, null);
            RelativeLayout yieldMoLayout = (RelativeLayout)yieldMoView.findViewById(R.id.ad_frame);
            yieldMoLayout.addView(yieldMo);

            // Sponsored content
            if (sponsoredListItemView != null) {
                // A sponsored view from an earlier adapter is destroyed before the new placeholder
                // replaces it.
                sponsoredListItemView.destroy();
            }
            sponsoredListItemView = new SponsoredListItemView(activity);
        }

        ///////////////////////////////////////////////////////////////////////////////////

        /**
         * (non-Javadoc)
         *
         * @see android.widget.BaseAdapter#notifyDataSetChanged()
         */
        @Override
        public void notifyDataSetChanged() {

            DebugLog.v("notifyDataSetChanged() mAssets: {0}", mAssets);

            // Without mAsset the list is not rebuilt, so mListAssets keeps its previous contents
            // and only the base notification runs.
            if (mAsset != null)
            {
                Activity activity = getActivity();

                // Copies mAssets, so ad rows added below leave mAssets unchanged and each refresh
                // starts from the plain feed.
                mListAssets = new ArrayList<Asset>(mAssets);
                // Reset on each refresh so no index from an earlier list shifts the labels of the
                // new one.
                sponsoredContentIndex = -1;

                // AD SYSTEM
                // Get the ad units

                AdSystemData adSystemData = mAsset.getAdSystemData();

                // With no ad data, no ad or sponsored row is added and sponsoredContentIndex stays
                // -1.
                if (adSystemData != null)
                {
                    // YieldMo
                    if (adSystemData.yieldmo != null &&
                        adSystemData.yieldmo.enabled &&
                        !TextUtils.isEmpty(yieldMoId))
                    {
                        // Create the ad asset

                        BaseAdAsset adAsset = new BaseAdAsset(activity, BaseAdAsset.AD_PLACEMENT_YIELDMO);
                        // Appended after every feed asset, so the YieldMo row sits at the end of
                        // the list as it stands before the sponsored injection.
                        mListAssets.add(adAsset);

                        // Request an ad
                        yieldMo.load(yieldMoId);
                    }

                    // Sponsored Content
                    SponsoredContentAsset sponsoredContentAsset = new SponsoredContentAsset();
                    // The returned index is kept so getView can tell rows after the sponsored
                    // entry from rows before it.
                    sponsoredContentIndex = AdManager.injectAsset(activity, mListAssets, sponsoredContentAsset);

                    // Create the list item view

                    if (sponsoredListItemView != null) {
                        sponsoredListItemView.destroy();
                    }

                    // A new sponsored view is built for each refresh, bound to the injected asset
                    // and the menu asset, and starts loading its story right away.
                    sponsoredListItemView = new SponsoredListItemView(activity, sponsoredContentAsset, mAsset);
                    sponsoredListItemView.loadStory();
                }
            }

            // Called last, so the ListView asks for counts and views only after mListAssets has
            // been rebuilt.
            super.notifyDataSetChanged();
        }

        /**
         * Returns the number of assets in the array list
         *
         * @return Int
         */
        @Override
        public int getCount() {
            return mListAssets.size();
        }

        /**
         * Returns the asset for an item
         */
        @Override
        public Object getItem(int pos) {
            return mListAssets.get(pos);
        }

        /**
         * Return the list item id
         */
        @Override
        public long getItemId(int pos) {
            return mListAssets.get(pos).hashCode();
        }

        /**
         * Returns the number of view types. This is required when returning a customized view
         *
         * @return Int
         */
        @Override
        public int getViewTypeCount() {
            // The ListView recycles views only among rows of the same type, so this count must
            // exceed every value getItemViewType returns.
            return TYPE_MAX_COUNT;
        }

        /**
         * Returns a view type based on the position. This changes the view layout
         * (0 hero, 1 sidekick, 2 breaking hero, 3 breaking sidekick, 4 YieldMo, 5 sponsored content)
         *
         * @param pos Int
         * @return Int
         */
        @Override
        public int getItemViewType(int pos) {

            if(DebugLog.isInDebugMode()) {
                DebugLog.v(" +++ " + "getItemViewType(" + pos + ") +++ ");
            }

            // Sidekick is the default and is what any position not matched below, or one that
            // throws, ends up with.
            int viewType = TYPE_SIDEKICK;

            // Any exception, such as an index out of range, is logged and the view type chosen so
            // far is returned.
            try {

                Asset item = mListAssets.get(pos);

                //Check for breaking news
                if(item != null && item.isBreaking() == true) {
                    // Breaking news overrides every other check, including the ad and sponsored
                    // checks further down. Only position 0 can be a breaking hero, and only if it
                    // has an image: a breaking StoryAsset at position 0 with thumbnail position -1
                    // becomes a breaking sidekick.
                    if (pos == 0) {
                        if(item instanceof ImageAsset || item.getThumbnailPosition() >= 0) {
                            viewType = TYPE_HERO_BREAKING;
                        } else {
                            viewType = TYPE_SIDEKICK_BREAKING;
                        }
                    } else {
                        viewType = TYPE_SIDEKICK_BREAKING;
                    }
                } else {

                    //Check for hero position
                    if(pos == 0) {
                        // Position 0 becomes a hero when it is an ImageAsset or has a thumbnail;
                        // for example, a non-breaking story at position 0 with thumbnail position
                        // 2 gives TYPE_HERO.
                        if(item instanceof ImageAsset || item.getThumbnailPosition() >= 0) {
                            viewType = TYPE_HERO;
                        } else {
                            viewType = TYPE_SIDEKICK;
                        }
                    }

                    // Check if this is a sponsored content view
                    if (item instanceof SponsoredContentAsset) {
                        // Placed after the hero check, so a sponsored or ad asset at position 0
                        // still takes its own type.
                        viewType = TYPE_SPONSORED_CONTENT;
                    }

                    //Check if this is a ad view
                    if (item instanceof BaseAdAsset) {

                        BaseAdAsset baseAdAsset = (BaseAdAsset)item;
                        int adType = baseAdAsset.getAdType();

                        // Only YieldMo placements get the ad type; any other BaseAdAsset keeps the
                        // type chosen above.
                        if (adType == BaseAdAsset.AD_PLACEMENT_YIELDMO) {
                            viewType = TYPE_YIELDMO_AD;
                        }
                    }
                }
            } catch (Exception ex) {
                DebugLog.ex("Error", ex);
            }

            if(DebugLog.isInDebugMode()) {
                DebugLog.v(" --- " + "getItemViewType() - " + viewType + "--- ");
            }

            return viewType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Update the position if needed
            Asset item = mListAssets.get(position);

            int uiLabelPosition = position;

            // Row numbers in content descriptions skip the sponsored row. With
            // sponsoredContentIndex 3, position 2 is labelled 2 and position 5 is labelled 4. The
            // sponsored row itself uses a fixed description.
            if (sponsoredContentIndex >= 0) {
                if (position < sponsoredContentIndex) {
                    uiLabelPosition = position;
                } else {
                    uiLabelPosition = position-1;
                }
            }

            // Set variables
            View v = convertView;
            ViewHolder holder;

            // A new row is inflated for its own type. The ad and sponsored types instead take the
            // shared view already built for them, so their holder is tagged onto that shared view.
            if(v == null) {

                holder = new ViewHolder();

                int viewType = getItemViewType(position);

                switch (viewType) {
                    //Hero
                    case TYPE_HERO:
                        v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_menu_item_hero_layout, null);
                        break;

                    //Sidekick
                    case TYPE_SIDEKICK:
                        v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_menu_item_sidekick_layout, null);
                        break;

                    //Breaking Hero
                    case TYPE_HERO_BREAKING:
                        v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_menu_item_hero_breaking_layout, null);
                        break;

                    //Breaking Sidekick
                    case TYPE_SIDEKICK_BREAKING:
                        v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_menu_item_sidekick_breaking_layout, null);
                        break;

                    // YieldMo
                    case TYPE_YIELDMO_AD:
                        v = yieldMoView;
                        break;

                    // Sponsored content
                    case TYPE_SPONSORED_CONTENT:
                        v = sponsoredListItemView;
                        break;
                }

                // v stays null when the view type matches no case. For the shared ad and sponsored
                // views, most of these lookups are expected to find no child with that id.
                if (v != null) {
                    holder.itemThumbnailImageView = (NetworkImageView)v.findViewById(R.id.list_menu_item_thumbnail);
                    holder.itemTitleTextView = (TextView)v.findViewById(R.id.list_menu_item_title);
                    holder.itemDateTextView = (TextView)v.findViewById(R.id.list_menu_item_date);
                    holder.galleryCountTextView = (TextView)v.findViewById(R.id.list_menu_item_gallery_text_view);
                    holder.videoCountTextView = (TextView)v.findViewById(R.id.list_menu_item_video_text_view);
                    holder.galleryImageView = (ImageView)v.findViewById(R.id.list_menu_item_gallery_image_view);
                    holder.videoImageView = (ImageView)v.findViewById(R.id.list_menu_item_video_image_view);
                    holder.breakingTitle = (TextView)v.findViewById(R.id.breaking_news_title);
                    holder.breakingBackgroundTextSmall = (TextView)v.findViewById(R.id.breaking_news_bg_text_1);
                    holder.breakingBackgroundTextLarge = (TextView)v.findViewById(R.id.breaking_news_bg_text_2);

                    v.setTag(holder);
                }

            } else {
                // The ListView passes back only a view of the same type, so the tag holds a holder
                // that matches this layout.
                holder = (ViewHolder)v.getTag();
            }

            // Recomputed here because the new-row branch computes it only when it inflates.
            int viewType = getItemViewType(position);

            //Update the view for menu items
            if(item instanceof MenuItemAsset) {

                MenuItemAsset menuItemAsset = (MenuItemAsset)item;

                //Reset image
                holder.itemThumbnailImageView.setImageDrawable(null);

                //Check to see if hero
                if(viewType == TYPE_HERO || viewType == TYPE_HERO_BREAKING) {

                    //Update height
                    holder.itemThumbnailImageView.getLayoutParams().height = HERO_SIZE_HD;
                    holder.itemTitleTextView.setTextSize(HERO_HEADER_TEXT_SIZE);
                    holder.itemTitleTextView.setMinLines(HERO_HEADER_MIN_LINES);
                }

                //Check to see if breaking
                if(viewType == TYPE_SIDEKICK_BREAKING || viewType == TYPE_HERO_BREAKING) {

                    holder.breakingTitle.setText(menuItemAsset.description);

                    //Update background text
                    if(viewType == TYPE_SIDEKICK_BREAKING) {
                        holder.breakingBackgroundTextSmall.setText(menuItemAsset.description);
                        holder.breakingBackgroundTextLarge.setText(menuItemAsset.description);
                    }
                }

                // Every type other than the plain sidekick, including both breaking types, uses
                // the hero text colours and the white photo and video icons.
                if(viewType != TYPE_SIDEKICK) {
                    holder.itemTitleTextView.setTextColor(getResources().getColor(R.color.theme_hero_text));
                    holder.itemDateTextView.setTextColor(getResources().getColor(R.color.theme_hero_subtext));
                    holder.galleryCountTextView.setTextColor(getResources().getColor(R.color.theme_hero_subtext));
                    holder.videoCountTextView.setTextColor(getResources().getColor(R.color.theme_hero_subtext));

                    holder.galleryImageView.setImageDrawable(getResources().getDrawable(R.drawable.photo_w));
                    holder.videoImageView.setImageDrawable(getResources().getDrawable(R.drawable.video_w));
                } else {
                    holder.galleryImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo));
                    holder.videoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_video));
                }

                // Show menuItemAsset image
                showImage(holder.itemThumbnailImageView, menuItemAsset, "large");
                holder.itemThumbnailImageView.setContentDescription(getString(R.string.list_menu_item_image_dynamic_description)+uiLabelPosition);

                holder.itemTitleTextView.setText(menuItemAsset.getTitle());
                holder.itemTitleTextView.setContentDescription(getString(R.string.list_menu_item_title_dynamic_description)+uiLabelPosition);

                holder.itemDateTextView.setText(menuItemAsset.publishDate);
                holder.itemDateTextView.setContentDescription(getString(R.string.list_menu_item_date_dynamic_description)+uiLabelPosition);

                //Asset has media count
                if(menuItemAsset instanceof StoryAsset) {

                    StoryAsset gridItem = (StoryAsset)menuItemAsset;

                    MediaCount mediaCount = gridItem.mediaCount;

                    if(DebugLog.isInDebugMode()) {
                        DebugLog.v("MEDIACOUNT " + mediaCount);
                    }

                    // Each counter's parent group is shown only for a count above zero. For
                    // example, image 3 and video 0 show the gallery group with 3 and hide the
                    // video group.
                    if(mediaCount != null) {

                        //Gallery
                        if(mediaCount.image > 0) {
                            ((View)holder.galleryCountTextView.getParent()).setVisibility(View.VISIBLE);
                        } else {
                            ((View)holder.galleryCountTextView.getParent()).setVisibility(View.GONE);
                        }
                        // The text is set even when the group is hidden, so it is already current
                        // if a later bind shows it.
                        holder.galleryCountTextView.setText("" + mediaCount.image);

                        //Video
                        if(mediaCount.video > 0) {
                            ((View)holder.videoCountTextView.getParent()).setVisibility(View.VISIBLE);
                        } else {
                            ((View)holder.videoCountTextView.getParent()).setVisibility(View.GONE);
                        }
                        holder.videoCountTextView.setText("" + mediaCount.video);

                    } else {

                        //Gallery
                        ((View)holder.galleryCountTextView.getParent()).setVisibility(View.GONE);

                        //Video
                        ((View)holder.videoCountTextView.getParent()).setVisibility(View.GONE);
                    }
                } else {

                    //Gallery
                    ((View)holder.galleryCountTextView.getParent()).setVisibility(View.GONE);

                    //Video
                    ((View)holder.videoCountTextView.getParent()).setVisibility(View.GONE);
                }

                holder.galleryCountTextView.setContentDescription(getString(R.string.list_menu_item_image_counter_dynamic_description) + uiLabelPosition);
                holder.galleryImageView.setContentDescription(getString(R.string.list_menu_item_image_icon_dynamic_description) + uiLabelPosition);
                holder.videoCountTextView.setContentDescription(getString(R.string.list_menu_item_video_counter_dynamic_description)+uiLabelPosition);
                holder.videoImageView.setContentDescription(getString(R.string.list_menu_item_video_icon_dynamic_description)+uiLabelPosition);

                // Each description ends with the adjusted uiLabelPosition, so screen readers
                // number feed rows without counting the sponsored entry.
                v.setContentDescription(getString(R.string.list_menu_item_dynamic_description)+uiLabelPosition);

            } else if (viewType == TYPE_SPONSORED_CONTENT) {
                // The sponsored row always returns the current shared view, whatever convertView
                // held, so a view replaced on refresh is not shown.
                v = sponsoredListItemView;
                v.setContentDescription(getString(R.string.list_menu_item_sponsored_content));
            } else if (viewType == TYPE_YIELDMO_AD) {
                // The YieldMo row likewise always returns the one view built in the constructor.
                v = yieldMoView;
            }

            // Any other asset, one that is not a menu item, returns its recycled or newly inflated
            // view unchanged.
            return v;
        }

    }
}
