/*
 * Shows a feed as a list in which each row is filled by updateListItemView and opened through a
 * click listener on the row's col_list group. The base class supplies mListView, mMainView,
 * mInflater and mFeed. onCreateView lets the base build the views first, and onActivityCreated
 * then attaches a new ListItemAdapter. Clicking a story opens a pager over only the feed's story
 * items; any other item opens through startActivity.
 */
package com.valreren.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;

import java.util.List;

public class ListMenuBlackbirdFragment extends BaseMenuBlackbirdFragment {

    public ListMenuBlackbirdFragment() {}
    /**
     * Returns a new instance of ListMenuBlackbirdFragment
     *
     * @return ListMenuBlackbirdFragment
     */
    public static ListMenuBlackbirdFragment newInstance(Asset asset) {

        if(DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ " + "newInstance(" + asset + ") --- ");
        }

        ListMenuBlackbirdFragment menuListFragment = new ListMenuBlackbirdFragment();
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

        // Runs before mListView and mMainView are used below; its return value is dropped and
        // mMainView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        // Set the content description of the main list view
        mListView.setContentDescription(getString(com.galrevex.kdfw.R.string.list_menu_description));

        return mMainView;
    }

    /**
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the adapter on the main list view
        mAdapter = new ListItemAdapter();

        mListView.setAdapter(mAdapter);
    }

    /**
     * Custom BaseAdapter for the list view
     */
    public class ListItemAdapter extends BaseAdapter implements View.OnClickListener {


       public ListItemAdapter() {}

        /**
         * Returns the number of assets in the array list
         *
         * @return Int
         */
        @Override
        public int getCount() {
            // Reports zero rows while mFeed is null, so the ListView does not call getView, which
            // reads mFeed without a null check.
            return mFeed == null ? 0 : mFeed.getFeedItems().size();
        }

        /**
         * Returns null
         *
         * @return null
         */
        @Override
        public Object getItem(int pos) {
            // Items are not exposed through the adapter; getView and onClick index mFeed directly
            // by position.
            return null;
        }

        /**
         * Returns 0
         *
         * @return 0
         */
        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Asset item = mFeed.getFeedItems().get(position);

            View v = convertView;
            ViewHolder holder;

            // Only a new row is inflated and given a holder; a recycled convertView already
            // carries its holder as its tag.
            if(v == null) {

                holder = new ViewHolder();

                v = mInflater.inflate(com.galrevex.kdfw.R.layout.list_menu_item_blackbird_list, null);

                holder.titleTextView = (TextView)v.findViewById(com.galrevex.kdfw.R.id.list_item_title);
                // Text is cleared once, on inflation; updateListItemView fills it in for each
                // position.
                holder.titleTextView.setText("");

                holder.dateTextView = (TextView)v.findViewById(com.galrevex.kdfw.R.id.list_menu_item_date);
                holder.dateTextView.setText("");

                holder.colList = (ViewGroup)v.findViewById(com.galrevex.kdfw.R.id.col_list);

                v.setTag(holder);

            } else {
                holder = (ViewHolder)v.getTag();
            }

            // Listener and tag are set on every bind, not only on inflation, because a recycled
            // row still holds the position of the item it showed before; onClick reads this tag to
            // find the item.
            holder.colList.setOnClickListener(this);
            holder.colList.setTag(position);
            // Appends the row index to the description string, so row 3 gets that text followed by
            // 3.
            holder.colList.setContentDescription(getString(com.galrevex.kdfw.R.string.list_menu_item_dynamic_description)+position);

            updateListItemView(0, position, holder, item);

            return v;
        }

        /**
         * Handles the click events for the list view
         *
         * @param v View
         */
        @Override
        public void onClick(View v) {

            if(DebugLog.isInDebugMode()) {
                DebugLog.v("onClick " + v);
            }

            // The tag is the Integer set in getView, so a click maps back to the row's current
            // index in mFeed.
            final int position = (Integer)v.getTag();
            final Asset item = mFeed.getFeedItems().get(position);

            //See if the item is a story
            if(item instanceof StoryAsset) {

                // Narrows the feed to story items so the pager pages through stories only;
                // mFilteredPosition, not the raw row position, is passed as the start index.
                List<Asset> feedItems = filterAssetsByType(mFeed.getFeedItems(), position, "story");
                startViewPagerActivity(feedItems, mFilteredPosition);

            } else {

                //Open activity
                startActivity(item, 0, null);
            }
        }
    }
}
