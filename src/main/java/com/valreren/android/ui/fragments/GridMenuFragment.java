/*
 * Shows the fragment's feed assets as a grid of tiles, each with a thumbnail and a title, and
 * passes taps on to handleItemClick by position. newInstance attaches the asset through
 * BaseFragment.setupFragment. onCreateView inflates the grid and sets the click listener, and
 * onActivityCreated then installs the adapter. The adapter reads mFeed on every call, so it
 * follows the feed's current list. Count, item and id come from AssetUtilities helpers, while
 * getView and getItemViewType read mFeed.getFeedItems() directly.
 */
package com.valreren.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.utilities.AssetUtilities;

import java.util.List;

public class GridMenuFragment extends BaseMenuFragment
{   
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the data
     * arrives through setupFragment instead.
     */
    public GridMenuFragment()
    {
        
    }
    
    public static GridMenuFragment newInstance(Asset freshAsset)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v(" +++ newInstance(" + freshAsset + ") --- ");
        }
        GridMenuFragment fragment = new GridMenuFragment();
        BaseFragment.setupFragment(fragment, freshAsset);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v(" +++ onCreateView() --- ");
        }
        
        // The layout is inflated without a parent, so layout parameters on its root are not
        // applied.
        View rootView = inflater.inflate(R.layout.grid_menu_layout, null);
        mMainView = (GridView)rootView.findViewById(R.id.menu_grid);
        ((GridView)mMainView).setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                handleItemClick(position);
            }
        });

        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter is installed here rather than in onCreateView because its getView inflates
        // through getActivity().
        setupAdapter();
    }

    protected void setupAdapter()
    {
        mAdapter = new GridItemAdapter();
        if ((mMainView != null) && (mAdapter != null))
        {
            ((GridView)mMainView).setAdapter(mAdapter);
        }
    }
    
    private class GridItemAdapter extends BaseAdapter
    {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ViewHolder holder;

            if (view == null)
            {
                holder = new ViewHolder();
                // The type is worked out only when a new view is inflated; a recycled convertView
                // is handed back for the same type, so its holder already matches.
                int type = getItemViewType(position);
                
                switch (type)
                {
                    case 0:
                    {
                        view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.grid_menu_story_item_layout, null);
                        break;
                    }
                    // There is no break here, so a type-1 "menu" asset falls through to default
                    // and gets the submenu layout.
                    case 1:
                    {
                        // Since there is no special menu style for Grid view use the submenu
                    }
                    default:
                    {
                        view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.grid_menu_submenu_item_layout, null);
                        break;
                    }
                }

                // Both layouts are expected to contain the title view, because it is used below
                // without a null check; the thumbnail may be missing.
                holder.titleTextView = (TextView )view.findViewById(R.id.grid_item_title);
                holder.thumbnailImageView = (ImageView)view.findViewById(R.id.grid_item_thumbnail);
            	
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)view.getTag();
            }

            List<Asset> feedItems = mFeed.getFeedItems();
            if (feedItems != null)
            {
                Asset freshAsset = feedItems.get(position);

                if (freshAsset != null)
                {
                    if (holder.thumbnailImageView != null)
                    {
                        // The old drawable is cleared first so a recycled tile doesn't show the
                        // previous asset's thumbnail while the new one loads.
                        holder.thumbnailImageView.setImageDrawable(null);
                        showImage(holder.thumbnailImageView, freshAsset, "small");
                    }
                    holder.titleTextView.setText(freshAsset.getTitle());
                }
            }

            return view;
        }

        @Override
        public int getItemViewType(int position) 
        {
            int type = 0;
            List <Asset>feedItems = mFeed.getFeedItems();
            
            if (feedItems != null)
            {
                Asset asset = feedItems.get(position);
				// Example: an asset whose type is "menu" gets type 1, and any other type, such as
				// "story", gets 0.
				if (asset.getType().equals("menu"))
                {
                    type = 1;
                }
            }
            return type;
        }

        @Override
        public int getViewTypeCount() 
        {
            // getItemViewType only ever returns 0 or 1; the adapter contract only needs every
            // returned type to be below this count.
            return 6;
        }

        @Override
        public int getCount()
        {
            return AssetUtilities.getAssetListSizeFromFeed(mFeed);
        }

        @Override
        public Object getItem(int position)
        {
            return AssetUtilities.getAssetFromFeed(mFeed, position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the asset's hash code, so it follows the asset rather than its position.
            return AssetUtilities.getAssetHashCodeFromFeed(mFeed, position);
        }
    }
    
    /**
     * The holder caches the child view lookups on the tile's tag so recycled tiles skip
     * findViewById.
     */
    static class ViewHolder 
    {
        TextView titleTextView;
        ImageView thumbnailImageView;
        View thumbnailFrameView;
    }    
}
