/*
 * Maps a content asset to the intent that opens it. The result can be a gallery, forecast, video,
 * image, audio or generic screen, or no intent at all when a web link is sent to a browser outside
 * the app. The public entry points funnel into get, which picks the target class by checking the
 * feed and then the asset type in a fixed order. initIntent then attaches the asset, navigation,
 * feed and menu data as extras. Callers must handle a null result.
 */
package com.valreren.android.ui;

import android.content.Context;
import android.content.Intent;

import com.valreren.android.library.audio.AudioController;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.AudioAsset;
import com.valreren.android.library.uberfeed.assets.BlackbirdHomeAsset;
import com.valreren.android.library.uberfeed.assets.ImageAsset;
import com.valreren.android.library.uberfeed.assets.VideoAsset;
import com.valreren.android.library.uberfeed.assets.WebAsset;
import com.valreren.android.library.uberfeed.assets.weather.ForecastAsset;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.weather.ui.ForecastSwiperFragmentActivity;
import com.valreren.android.themes.ThemeTemplateManager;
import com.valreren.android.ui.fragments.SettingsFragment;
import com.valreren.android.utilities.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public abstract class IntentFactory
{
	/**
	 * Called before a video screen is opened, so any audio already playing does not overlap it.
	 */
	protected static void onVideoAsset()
	{
		// stop audio if currently playing
		AudioController audioController = AudioController.getInstance();

		if (null != audioController && audioController.isPlaying())
		{
			audioController.stopAudio();
		}
	}

	protected static void onExternalWebAsset(Context context, WebAsset asset)
	{
		DebugLog.v("IntentFactory using external browser");

		// A launch failure is logged and swallowed; the stats call runs only after the browser
		// launch has returned.
		try
		{
			SharedUtilities.launchBrowser(context, asset.getUrl());

			AnalyticsManager.statsCall(asset);
		}
		catch (Exception exception)
		{
			DebugLog.e("Error Creating Web Intent", exception);
		}
	}

	public static Intent getIntent(Context context, Asset asset, int parentId, boolean isNavItem, int menuPosition, List<Asset> menuItems)
	{
		DebugLog.v(" +++ getIntent({0}, {1}, {2}, {3}, {4}, [{5}]) +++", context, asset, parentId, isNavItem, menuPosition, menuItems);

		Intent intent = null;

		// When both are null, the result is null. A null asset with a menu list opens the swiper
		// with only the menu position and the list, because get would return null for a null
		// asset.
		if (null != asset || null != menuItems)
		{
			if (null == asset)
			{
				intent = new Intent(context, SwiperFragmentActivity.class);
				initIntent(intent, asset, isNavItem, parentId, menuPosition, menuItems, null);
			}
			else
			{
				intent = get(context, asset, isNavItem, parentId, menuPosition, menuItems, null);
			}
		}

		return intent;
	}

	public static Intent getIntent(Context context, Asset asset, Feed baseExternalFeed, int menuPosition)
	{
		Intent intent = null;

		// Even when only the feed is given, get returns null for a null asset, so a feed on its
		// own produces no intent.
		if (null != asset || null != baseExternalFeed)
		{
			intent = get(context, asset, false, 0, menuPosition, null, baseExternalFeed);
		}

		return intent;
	}

	public static Intent getMainIntent(Context context, Asset asset)
	{
		if (ThemeTemplateManager.isBlackbirdTheme())
		{
			// The original asset is wrapped rather than replaced, and the wrapper is what gets
			// routed below.
			asset = new BlackbirdHomeAsset(asset);
		}

		DebugLog.v("getMainIntent asset({0})", asset);

		// The home category is added only when get returns an intent. A null asset or a web asset
		// routed to the outside browser yields null here.
		Intent intent = get(context, asset, true, 0, 0, null, null);
		if (null != intent)
		{
			intent.addCategory(Intent.CATEGORY_HOME);
		}

		DebugLog.v("getMainIntent({0})", intent);

		return intent;
	}

	public static Intent get(Context context, Asset asset, boolean isNavItem, int parentId, int menuPosition, List<Asset> menuItems, Feed baseExternalFeed)
	{
		Intent intent = null;

		if (asset == null)
		{
			intent = null;
		}
		else
		{
			// Order matters here: a gallery feed wins over every asset type, and ForecastAsset is
			// checked before the other asset types.
			if (baseExternalFeed instanceof BaseExternalFeed)
			{
				// check for base external feed first
				intent = new Intent(context, GallerySwiperFragmentActivity.class);
			}
			else if (asset instanceof ForecastAsset)
			{
				intent = new Intent(context, ForecastSwiperFragmentActivity.class);
			}
			else if (asset instanceof VideoAsset)
			{
				onVideoAsset();

				intent = new Intent(context, VideoFragmentActivity.class);
			}
			else if (asset instanceof ImageAsset)
			{
				intent = new Intent(context, MediaFragmentActivity.class);
			}
			else if (asset instanceof AudioAsset)
			{
				intent = new Intent(context, AudioFragmentActivity.class);
			}
			else if (asset instanceof WebAsset)
			{
				WebAsset webAsset = (WebAsset)asset;
				final String url = webAsset.getUrl();
				boolean isExternal = SharedUtilities.isExternalAppURL(url);

				// Links the app treats as external, or the user's device-browser setting, bypass
				// the in-app screen. The browser is launched here and null is returned, so no
				// activity is started.
				if (isExternal || SettingsFragment.useDeviceWebBrowser)
				{
					onExternalWebAsset(context, webAsset);

					return intent;
				}
				else
				{
					intent = new Intent(context, BaseFragmentActivity.class);
				}
			}
			else
			{
				// Any asset type not matched above opens the generic fragment activity.
				intent = new Intent(context, BaseFragmentActivity.class);
			}

			if (null != intent)
			{
				initIntent(intent, asset, isNavItem, parentId, menuPosition, menuItems, baseExternalFeed);
			}
		}

		return intent;
	}

	public static void initIntent(Intent intent, Asset asset, boolean isNavItem, int parentId, int menuPosition, List<Asset> menuItems, Feed baseExternalFeed) {

		if (intent != null) {

			if (asset != null) {
				intent.putExtra("BaseAsset", asset);
			}

			// Navigation extras are written only for navigation items; otherwise the receiving
			// screen gets none.
			if (isNavItem) {
				intent.putExtra("NavigationPosition", parentId);
				intent.putExtra("NavigationItem", isNavItem);
			}

			if(baseExternalFeed != null){
				intent.putExtra("BaseExternalFeed", baseExternalFeed);
			}

			// Always written, so readers get a position even when no menu list is attached.
			intent.putExtra("MenuPosition", menuPosition);

			// putParcelableArrayListExtra needs an ArrayList, so menu lists of other List types
			// are not attached.
			if (menuItems != null && menuItems instanceof ArrayList) {
				intent.putParcelableArrayListExtra("MenuItems", (ArrayList<Asset>) menuItems);
			}
		}
	}
}
