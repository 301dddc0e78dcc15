/*
 * Loads a feed for the fragment's asset through a LoaderManager loader and exposes its items to a
 * subclass adapter. loadData either restarts the loader, which builds a FeedLoader URL in
 * onCreateLoader, or reuses the current mFeed. onLoadFinished stores a good feed, and both paths
 * end in finishedLoading, which moves the item list into mAssets and notifies mAdapter. Item
 * clicks open stories in a pager over the story items, and open any other item on its own.
 */
package com.valreren.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.library.uberfeed.feed.BaseFeed;
import com.valreren.android.library.uberfeed.utilities.ImageUrlFactory;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.loaders.FeedLoader;
import com.valreren.android.utilities.GlobalUtilities;

import java.util.ArrayList;
import java.util.List;

public class BaseMenuFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Feed> {
	/**
	 * Hero image height is the screen width divided by 1.7777…, truncated by the int cast, so a
	 * 1080-pixel width gives 607. It is computed once when the class loads, from whatever
	 * sScreenWidth holds at that moment.
	 */
	protected static final int HERO_SIZE_HD = (int) (SharedGlobals.sScreenWidth / 1.7777777777777777777777778f);

	private static final int MENU_LIST_LOADER = 1;

	/**
	 * Adapter row view types are numbered 0 to 5. TYPE_MAX_COUNT must stay one more than the
	 * highest, so every type stays below the view type count a BaseAdapter reports.
	 */
	protected static final int TYPE_HERO = 0;
	protected static final int TYPE_SIDEKICK = 1;
	protected static final int TYPE_HERO_BREAKING = 2;
	protected static final int TYPE_SIDEKICK_BREAKING = 3;
	protected static final int TYPE_YIELDMO_AD = 4;
	protected static final int TYPE_SPONSORED_CONTENT = 5;

	protected static final int TYPE_MAX_COUNT = 6;

	protected static final int HERO_HEADER_MIN_LINES = 1;
	protected static final int HERO_HEADER_TEXT_SIZE = 20;

	/**
	 * Stays null until a subclass assigns it; finishedLoading notifies it only when it is set.
	 */
	protected BaseAdapter mAdapter = null;

	public List<Asset> mAssets = new ArrayList<Asset>();

	public static BaseMenuFragment newInstance(Asset asset) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ newInstance(" + asset + ") --- ");
		}

		BaseMenuFragment r = new BaseMenuFragment();
		BaseFragment.setupFragment(r, asset);
		return r;
	}

	protected void handleItemClick(int position) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ handleItemClick(" + position + ") +++ ");
		}

		try {
			// A null mFeed or an out-of-range position throws here and is caught and logged below,
			// so a bad click never propagates.
			Asset item = mFeed.getFeedItems().get(position);

			// stories open in a pager over all story items
			if (item instanceof StoryAsset) {
				List<Asset> items = filterAssetsByType(mFeed.getFeedItems(),
						position, "story");
				// mFilteredPosition comes from the base class and is read only after
				// filterAssetsByType has run for this position.
				startViewPagerActivity(items, mFilteredPosition);
			} else {
				startActivity(item, 0, null);
			}
		} catch (Exception ex) {
			DebugLog.ex("Error Starting Activity", ex);
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" --- handleItemClick(" + position + ") --- ");
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		DebugLog.v("loadData()");
		startLoading();

		// Trigger loading (if necessary)
		if (hasDataExpired() || mFeed == null) {
			DebugLog.v("loadData() mFeed: {0}", mFeed);
			// Get the loader manager and trigger a load (start over)
			getLoaderManager().restartLoader(MENU_LIST_LOADER, null, this);
		} else {
			DebugLog.v("loadData() finishedLoading");
			finishedLoading();
		}

	}

	@Override
	public Loader<Feed> onCreateLoader(int id, Bundle args) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onCreateLoader(" + id + ", " + args + ") --- ");
		}

		// An asset URL ending in '?' gets no separator, and any other gets '?'. A URL ending in
		// 'feed' becomes 'feed?fio=1', followed by '&' and sREQUESTSIZES when that is non-empty. A
		// null mAsset yields an empty URL.
		String startParam = "";
		if (mAsset != null) {
			String url = mAsset.getUrl();
			startParam = TextUtils.isEmpty(url) ? "" : (url.endsWith("?") ? ""
					: "?");
		}

		String url = mAsset != null ? mAsset.getUrl() + startParam
				+ (TextUtils.isEmpty("fio=1") ? "" : "fio=1")
				+ (TextUtils.isEmpty(ImageUrlFactory.sREQUESTSIZES) ? ""
						: "&" + ImageUrlFactory.sREQUESTSIZES) : "";

		return new FeedLoader<Feed>(getActivity(), url, Feed.class);
	}

	@Override
	public void onLoadFinished(Loader<Feed> loader, Feed data) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onLoadFinished(" + loader + ", " + data
					+ ") --- ");
		}

		// A null or failed feed goes to loadingError and leaves the previous mFeed in place.
		if (data != null && !data.hasError()) {
			mFeed = data;
			finishedLoading();
		} else {
			loadingError(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Feed> loader) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onLoaderReset(" + loader + ") --- ");
		}

		// Rebinds the adapter to whatever mFeed still holds once the loader is reset.
		finishedLoading();
	}

	@Override
	public void finishedLoading() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ finishedLoading() +++ ");
		}

		// No feed (the Blackbird home shows the navigation feed), or a feed without an item list,
		// leaves the previous mAssets in place.
		if (mFeed != null && mFeed.getFeedItems() != null) {
			mAssets = mFeed.getFeedItems();
		}

		// update weather from the feed's weather info
		if (mFeed instanceof BaseFeed) {
			GlobalUtilities.updateWeatherBug(((BaseFeed) mFeed).wxInfo);
		}

		// The base class finishes before the adapter is notified, so mAssets already holds the new
		// items when rows are redrawn.
		super.finishedLoading();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" --- finishedLoading() --- ");
		}
	}

}
