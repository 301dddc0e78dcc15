/*
 * Shows the items of an external feed as swipeable pages, one fragment per item, with a
 * "position/total" label and a play button that runs a timed slideshow. onCreate reads the start
 * position and the feed from the launch bundle before it builds the pager, so the adapter, the
 * label and the start page all see the same item list. The slideshow works as a chain: the
 * runnable advances one page, and the page-change listener re-posts it on the activity handler
 * after SLIDESHOW_SPEED milliseconds. Stopping therefore means removing that pending callback,
 * which both the play button and onPause do.
 */
package com.valreren.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.GalleryAsset;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;
import com.valreren.android.library.uberfeed.feed.external.gallery.GalleryItem;
import com.valreren.android.ui.fragments.BaseFragment;
import com.valreren.android.ui.fragments.FragmentFactory;

import java.util.List;

public class GallerySwiperFragmentActivity extends BaseFragmentActivity implements SwiperInterface {
    /**
     * Delay in milliseconds between slideshow pages; it is used only when the runnable is
     * re-posted after a page change.
     */
    private static final int SLIDESHOW_SPEED = 3000;

    private ViewPager mViewPager;

    protected Feed mExternalFeed;
    protected List<Asset> mFeedItems;

    private ImageView mPlayImageView;

    /**
     * Zero-based index of the page on screen; the label and the slideshow's next-page step both
     * read it, and onPageSelected keeps it current.
     */
    private int mFeedPosition = 0;
    private int mTotalInGallery = 0;

    private boolean bCanSave = false;
    private boolean bSlideshowPlaying = false;

    private TextView mImagePositionTextView;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.v(" +++ onCreate({0}) --- ", savedInstanceState);

        super.onCreate(savedInstanceState);

        if (null != mBundle) {
            // These keys match the extras that IntentFactory.initIntent writes; a missing position
            // falls back to the first page.
            mFeedPosition = mBundle.getInt("MenuPosition", 0);

            mExternalFeed = mBundle.getParcelable("BaseExternalFeed");

            // Any other feed type leaves mFeedItems null, which gives an empty pager and a total
            // of 0.
            if (mExternalFeed instanceof BaseExternalFeed) {
                BaseExternalFeed baseExternalFeed = (BaseExternalFeed)mExternalFeed;

                mFeedItems = baseExternalFeed.getFeedItems();
                mTotalInGallery = mFeedItems.size();
            }

            // The save permission comes from the launching asset and is later copied onto every
            // gallery page in getItem.
            if (mAsset instanceof GalleryAsset) {
                bCanSave = ((GalleryAsset) mAsset).canSave;
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("GALLERY mFeedItems = " + mFeedItems);
            DebugLog.v("GALLERY mFeedPosition = " + mFeedPosition);
        }

        setView(R.layout.gallery_swiper_layout);
        setupHeaderView();

        mImagePositionTextView = (TextView)findViewById(R.id.image_position_text_view);
        mImagePositionTextView.setText(getGalleryLocationText());

        mViewPager = (ViewPager)findViewById(R.id.view_swiper);

        mViewPager.setId("VP".hashCode());
        // Keeps two pages on each side of the current one alive, so neighbouring fragments are
        // ready before a swipe or a slideshow step.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new GalleryPageChangeListener());
        // The adapter must be set first, because setting the item before it would leave no pages
        // to move to.
        mViewPager.setCurrentItem(mFeedPosition);

        mPlayImageView = (ImageView) findViewById(R.id.play_image_view);
        mPlayImageView.setOnClickListener(new GalleryViewClickListener());
    }

    @Override
    protected void setupContent(Bundle savedInstance) {
        DebugLog.v("Overriding Setup Content");
    }

    @Override
    protected void onPause() {
        // Stops a running slideshow so no pending step fires while the activity is paused, and
        // resets the button's selected state to match.
        if (bSlideshowPlaying) {
            bSlideshowPlaying = !bSlideshowPlaying;
            mPlayImageView.setSelected(bSlideshowPlaying);

            mHandler.removeCallbacks(mSlideshowThread);
        }

        super.onPause();
    }

    private String getGalleryLocationText() {
        // Turns the zero-based position into a one-based label; for example, position 2 of 10
        // items gives "3/10".
        return (mFeedPosition + 1) + "/" + mTotalInGallery;
    }

    /**
     * ViewPagerAdapter
     * A subclass of FragmentStatePagerAdapter
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With no feed items there are no pages, so getItem is never asked for one.
            return mFeedItems != null ? mFeedItems.size() : 0;
        }

        @Override
        public Fragment getItem(int i) {
            BaseFragment fragment = null;

            if(mFeedItems != null){
                // Every list element must be a BaseFeedItem, or this cast throws.
                BaseFeedItem baseFeedItem = (BaseFeedItem) mFeedItems.get(i);

                if (baseFeedItem instanceof GalleryItem) {
                    GalleryItem galleryItem = (GalleryItem) baseFeedItem;
                    // The page settings are copied onto the item itself before the fragment is
                    // built, so FragmentFactory sees the gallery-wide save flag, ad data and stats
                    // URL.
                    galleryItem.canSave = bCanSave;

                    if (mAsset != null) {
                        galleryItem.adSystemData = mAsset.getAdSystemData();
                        galleryItem.statsUrl = mAsset.getStatsUrl();
                    }
                }

                //make fragment
                fragment = FragmentFactory.getFragment(baseFeedItem);
            }

            return fragment;
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Besides the adapter's own removal, the fragment is also removed through its own
            // manager. commitAllowingStateLoss avoids an exception if this runs after the activity
            // state was saved.
            super.destroyItem(container, position, object);

            FragmentManager manager = ((Fragment) object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commitAllowingStateLoss();
        }
    }

    public class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int arg0) {
            // Runs for swipes and for slideshow steps alike, so the position and the label stay in
            // step either way.
            mFeedPosition = arg0;

            mImagePositionTextView.setText(getGalleryLocationText());

            // Replacing any pending step restarts the full delay from this page, so a manual swipe
            // during the slideshow does not cause a quick double advance.
            if (bSlideshowPlaying) {
                mHandler.removeCallbacks(mSlideshowThread);
                mHandler.postDelayed(mSlideshowThread, SLIDESHOW_SPEED);
            }
        }
    }

    public class GalleryViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag and the button's selected state are flipped together so they always match.
            bSlideshowPlaying = !bSlideshowPlaying;
            mPlayImageView.setSelected(bSlideshowPlaying);

            if (bSlideshowPlaying) {
                // Advances one page immediately; the next step is scheduled by onPageSelected, not
                // here.
                mSlideshowThread.run();
            } else {
                mHandler.removeCallbacks(mSlideshowThread);
            }
        }
    }

    private Runnable mSlideshowThread = new Runnable() {
        @Override
        public void run() {
            if (mViewPager != null && mFeedItems != null) {
                int nextViewPagerPosition = mFeedPosition + 1;

                // Wraps from the last page to the first; for example, with 5 items position 4
                // gives 5, which becomes 0.
                if (nextViewPagerPosition >= mFeedItems.size()) {
                    nextViewPagerPosition = 0;
                }

                mViewPager.setCurrentItem(nextViewPagerPosition);
            }
        }
    };
}
