/*
 * Shows a gallery feed as a grid of thumbnails with titles and opens a gallery swiper when a cell
 * is tapped. loadData starts the loader with id GALLERY_LIST_LOADER, whose ExternalFeedLoader
 * parses the asset's URL with the gallery XML parser. The adapter reads mFeed through
 * AssetUtilities for count, items and ids, and through getFeedItems to fill each cell. A tap
 * passes that same feed and the tapped position to IntentFactory to start the next activity.
 */
package com.valreren.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.GalleryAsset;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;
import com.valreren.android.library.uberfeed.feed.external.gallery.GalleryItem;
import com.valreren.android.library.uberfeed.feed.external.gallery.parsers.UspGalleryXmlFeedParser;
import com.valreren.android.library.uberfeed.utilities.AssetUtilities;
import com.valreren.android.loaders.ExternalFeedLoader;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.ui.IntentFactory;

import java.util.List;

public class GalleryGridMenuFragment extends GridMenuFragment
{
    //
    // Private Constants
    //
    private static final int GALLERY_LIST_LOADER = 2;

    //
    // Private Classes and Data Structures
    //
    private class GalleryItemAdapter extends BaseAdapter
    {
        //
        // Public Methods
        //
        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView( final int position , View convertView , ViewGroup parent )
        {
            ViewHolder holder;

            // Recycled cells carry their ViewHolder as the tag, so findViewById runs only when a
            // cell is first inflated.
            if ( convertView == null )
            {
                holder = new ViewHolder();
                // Inflated with a null parent, so the inflater does not apply layout params from
                // the item layout's root.
                convertView = LayoutInflater.from( getActivity().getApplicationContext() ).inflate( R.layout.gallery_grid_menu_item_layout, null );
                holder.titleTextView = (TextView) convertView.findViewById( R.id.grid_item_title );
                holder.thumbnailImageView = (ImageView) convertView.findViewById( R.id.grid_item_thumbnail );

                convertView.setTag( holder );
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Content descriptions end in the raw position, so the cell at position 3 gets the
            // title string followed by 3.
            holder.titleTextView.setContentDescription(getString(R.string.gallery_grid_menu_item_title_x)+position);
            holder.thumbnailImageView.setContentDescription(getString(R.string.gallery_grid_menu_item_image_x)+position);

            if ( mFeed != null )
            {
                final List<Asset> assetList = mFeed.getFeedItems();

                if ( assetList != null )
                {
                    // The position is below getCount, which sizes the grid from this same feed.
                    final Asset asset = assetList.get( position );
                    BaseFeedItem baseFeedItem = null;

                    if ( asset instanceof BaseFeedItem )
                    {
                        baseFeedItem = (BaseFeedItem) asset;
                    }

                    // Only GalleryItem entries fill the cell; other asset types get no title or
                    // thumbnail set here.
                    if ( baseFeedItem != null )
                    {
                        if ( baseFeedItem instanceof GalleryItem )
                        {
                            final GalleryItem item = (GalleryItem) baseFeedItem;

                            if ( holder.thumbnailImageView != null )
                            {
                                // Clearing first stops a recycled cell from showing an earlier
                                // item's picture until showImage sets the new one.
                                holder.thumbnailImageView.setImageDrawable( null );
                                showImage( holder.thumbnailImageView , item.mediaThumbnail);
                            }

                            holder.titleTextView.setText( item.title );
                        }
                    }
                }
            }

            return convertView;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount()
        {
            // Size of the feed's asset list as reported by AssetUtilities; the grid asks getView
            // only for positions below it.
            return ( AssetUtilities.getAssetListSizeFromFeed( mFeed ) );
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem( int position )
        {
            return ( AssetUtilities.getAssetFromFeed( mFeed , position ) );
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId( int position )
        {
            // Ids come from the hash code of the asset at that position rather than from the
            // position itself.
            return ( AssetUtilities.getAssetHashCodeFromFeed( mFeed , position ) );
        }
    }

    //
    // Private Classes and Data Structures
    //
    static class ViewHolder
    {
        /**
         * Views of one grid cell, cached on the cell through setTag.
         */
        TextView titleTextView;
        ImageView thumbnailImageView;
    }

    //
    // GridMenuFragment - Static Accessors/Factory Methods
    //
    public static GalleryGridMenuFragment newInstance( Asset asset )
    {
        if ( DebugLog.isInDebugMode() ) DebugLog.v ( " +++ newInstance(" + asset + ") --- ");

        GalleryGridMenuFragment galleryGridMenuFragment = new GalleryGridMenuFragment();
        setupFragment( galleryGridMenuFragment , asset );

        return galleryGridMenuFragment;
    }
    
    public void loadData()
    {
        startLoading();
        
        // initLoader returns the existing loader for this id if one is still alive, so forceLoad
        // is what makes a repeated call fetch the feed again.
        Loader<Feed> loader = getLoaderManager().initLoader( GALLERY_LIST_LOADER , null , this );
        loader.forceLoad();
    }

    //
    // Public Methods
    //
    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Feed> onCreateLoader( int id , Bundle args )
    {
        if ( DebugLog.isInDebugMode() ) DebugLog.v ( " +++ onCreateLoader(" + id + ", " + args + ") --- ");

        UspGalleryXmlFeedParser externalFeedParser = null;

        // Any asset that is not a GalleryAsset gives the loader a null parser.
        if ( mAsset instanceof GalleryAsset )
        {
            externalFeedParser = new UspGalleryXmlFeedParser( mAsset.getUrl() );
        }

        return ( new ExternalFeedLoader( getActivity() , externalFeedParser ) );
    }
    
    protected void setupAdapter()
    {
        mAdapter = new GalleryItemAdapter();

        // mMainView must be a GridView or the cast throws.
        if ( ( mMainView != null ) && ( mAdapter != null ) )
        {
            ( (GridView) mMainView ).setAdapter( mAdapter );
        }
    }

	protected void handleItemClick(int position)
	{
	    // DebugLog fills the {0} placeholder with the position argument.
	    DebugLog.v(" +++ handleItemClick({0}) +++" , position );
	    startGallerySwiperActivity(mFeed, position);
	    DebugLog.v(" --- handleItemClick({0}) ---" , position );
	}

    //
    // Private Methods
    //
	private void startGallerySwiperActivity( final Feed feed , final int startPosition)
	{
	    DebugLog.v(" +++ startGallerySwiperActivity({0}, {1}) +++" , feed , startPosition );

	    try
	    {
	        // The host must be a BaseFragmentActivity, whose asset goes into the intent. A
	        // different host type or any failure while building or starting the intent is logged,
	        // and no screen opens.
	        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();

	        final Context context = baseFragmentActivity;
	        final Intent intent = IntentFactory.getIntent( context , baseFragmentActivity.getAsset() , feed , startPosition );

	        context.startActivity( intent );

	        if ( DebugLog.isInDebugMode() ) DebugLog.v ( "GALLERY intent.getExtras {0}" , intent.getExtras() );
	        if ( DebugLog.isInDebugMode() ) DebugLog.v ( "GALLERY baseFragmentActivity.startActivity({0})" , intent );
	    }
	    catch ( Exception ex )
	    {
	        DebugLog.ex ( "Error" , ex );
	    }
	}
}
