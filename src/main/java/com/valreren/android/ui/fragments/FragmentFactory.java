/*
 * Turns an asset object into a fragment by reflection. The asset's exact class picks a fragment
 * type from fragmentMap. FRAGMENT_PATH joins that type first with the current theme and then with
 * the default theme, and the first class that loads has its static newInstance method called with
 * the asset. The method found for each class is cached in NEW_INSTANCE_MAP. A null asset, an
 * unmapped class, no loadable class or a failed call all yield null.
 */
package com.valreren.android.ui.fragments;

import android.text.TextUtils;

import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.AboutAsset;
import com.valreren.android.library.uberfeed.assets.AlarmClockAsset;
import com.valreren.android.library.uberfeed.assets.AudioAsset;
import com.valreren.android.library.uberfeed.assets.BlackbirdHomeAsset;
import com.valreren.android.library.uberfeed.assets.GalleryAsset;
import com.valreren.android.library.uberfeed.assets.ImageAsset;
import com.valreren.android.library.uberfeed.assets.MenuAsset;
import com.valreren.android.library.uberfeed.assets.OptionsAsset;
import com.valreren.android.library.uberfeed.assets.SettingsAsset;
import com.valreren.android.library.uberfeed.assets.SponsoredContentAsset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.library.uberfeed.assets.UReportAsset;
import com.valreren.android.library.uberfeed.assets.VideoAsset;
import com.valreren.android.library.uberfeed.assets.WSITrafficAsset;
import com.valreren.android.library.uberfeed.assets.WebAsset;
import com.valreren.android.library.uberfeed.assets.weather.FuturecastAsset;
import com.valreren.android.library.uberfeed.assets.weather.RadarAsset;
import com.valreren.android.library.uberfeed.feed.WxInfo;
import com.valreren.android.library.uberfeed.feed.external.gallery.GalleryItem;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.themes.ThemeTemplateManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class FragmentFactory {
	/**
	 * Filled with the fragment type and then the theme, so type Story and theme T give
	 * com.valreren.android.ui.fragments.StoryTFragment.
	 */
	protected static final String FRAGMENT_PATH = "com.valreren.android.ui.fragments.%s%sFragment";
	protected static final String NEW_INSTANCE_STR ="newInstance";
	
	/**
	 * Lazily filled cache of the newInstance method for each fragment class; it holds only methods
	 * that were actually found.
	 */
	private static final Map<Class<?>, Method> NEW_INSTANCE_MAP = new HashMap<Class<?>, Method>();
	
	// Asset class : fragment type
	protected static final Map<Class<? extends Object>, String> fragmentMap = new HashMap<Class<? extends Object>, String>();

	static {
		// core and default
		fragmentMap.put(StoryAsset.class, "Story");
		fragmentMap.put(MenuAsset.class, "ListMenu");
		fragmentMap.put(ImageAsset.class, "ImageViewer");
		fragmentMap.put(VideoAsset.class, "VideoPlayer");
		fragmentMap.put(GalleryAsset.class, "GalleryGridMenu");
		fragmentMap.put(UReportAsset.class, "UReport");
		fragmentMap.put(AudioAsset.class, "Audio");
		fragmentMap.put(WebAsset.class, "Web");
		// Weather info reuses the menu list fragment type, the same type as MenuAsset.
		fragmentMap.put(WxInfo.class, "ListMenu");
		fragmentMap.put(RadarAsset.class, "RadarMap");
		fragmentMap.put(FuturecastAsset.class, "FuturecastMap");
		fragmentMap.put(City.class, "Forecast");
		fragmentMap.put(GalleryItem.class, "GalleryViewer");

		// custom
		fragmentMap.put(AlarmClockAsset.class, "DigitalClock");
		fragmentMap.put(AboutAsset.class, "About");
		fragmentMap.put(SettingsAsset.class, "Settings");
		fragmentMap.put(BlackbirdHomeAsset.class, "ListMenuBlackbirdHome");
		fragmentMap.put(OptionsAsset.class, "Options");
		fragmentMap.put(WSITrafficAsset.class, "WSITraffic");
		
		fragmentMap.put(SponsoredContentAsset.class, "SponsoredContent");
	}

	public static BaseFragment getFragment(Object asset) {
		DebugLog.v(" +++ Asset getFragment({0}) +++ ",
				asset);

		BaseFragment baseFragment = null;

		if (asset != null) {
			if (DebugLog.isInDebugMode()) {
				DebugLog.v(" +++ FragmentFactory getFragment({0}) +++", asset);
			}
			// The app's files directory is the dex path, and the application class loader is the
			// parent, so classes the parent already knows are found through it first.
			String fullPathToApk = StepLeaderApplication.getAppContext().getFilesDir().getAbsolutePath();

			// Output directory for optimized dex files
			File tmpDir = StepLeaderApplication.getAppContext().getDir("dex", 0);

			// Initialize the class loader with the package path and the target
			// output directory.
			DexClassLoader cl = new DexClassLoader(fullPathToApk,
					tmpDir.getAbsolutePath(), null, StepLeaderApplication.getAppContext()
							.getClassLoader());

			Class<?> c = null;

			// Get the fragment type for the asset class
			String assetType = fragmentMap.get(asset.getClass());
			
			// no fragment mapped for this asset
			if(TextUtils.isEmpty(assetType)){
				// Lookup uses the exact runtime class, so a subclass of a mapped asset finds
				// nothing unless it is mapped itself.
				return null;
			}

			// Create the themed path
			String theme = ThemeTemplateManager.getTheme();
			String legacyTheme = ThemeTemplateManager.getDefaultTheme();

			// The current theme is tried first and the default theme second; when both are the
			// same string, the same class name is tried twice.
			String[] themeArray = { theme, legacyTheme };

			// test for class
			for (String pathTheme : themeArray) {
				// Build the themed class path
				String fragClassPath = String.format(FRAGMENT_PATH, assetType,
						pathTheme);
				try {
					// Passing true for initialize runs the class's static initializers as it
					// loads, and the break keeps the first theme that succeeds.
					c = Class.forName(fragClassPath, true, cl);
					break;
				} catch (ClassNotFoundException e) {
					// nothing to do if we fail to find the class - this happens
					// b/c we check first with the normal theme
					if (DebugLog.isInDebugMode()) {
						DebugLog.v(
								"Failed to load themed fragment. THEME=[{0}] FRAG=[{1}] PATH=[{2}]",
								pathTheme, assetType, fragClassPath);
					}
				}
			}

			// class found
			if (c != null) {
				try {
					// newInstance is static, so invoke gets null as its target. A missing method
					// gives a null Method and a NullPointerException, and a wrong signature or a
					// failing factory throws too. All of these are caught, which leaves
					// baseFragment null.
					baseFragment = (BaseFragment) findNewInstanceMethod(c).invoke(null, asset);
					
				} catch (Exception e) {
					if (DebugLog.isInDebugMode()) {
						DebugLog.v("Fragment Instance Exception: {0}", e);
					}
				}
			}
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" --- getFragment() - {0} --- ",
					baseFragment);
		}

		return baseFragment;
	}
	
	//Loop looking for newInstance in methods from the class
	private static Method findNewInstanceMethod(Class<?> c) {
		Method method = NEW_INSTANCE_MAP.get(c);
		
		if(method == null) {		
			// Declared methods of any visibility on the class itself are searched first, and the
			// first name match wins with no check of its parameters. A non-public match makes
			// invoke throw, which the caller catches.
			for(Method actMthd : c.getDeclaredMethods()){		
				if(NEW_INSTANCE_STR.equals(actMthd.getName())){
					method = actMthd;
					NEW_INSTANCE_MAP.put(c, actMthd);
					break;
				}
			}
			
			//Could be inherited
			if(method == null) {
				// getMethods adds the public methods inherited from superclasses.
				for(Method actMthd : c.getMethods()) {
					if(NEW_INSTANCE_STR.equals(actMthd.getName())) {
						method = actMthd;
						NEW_INSTANCE_MAP.put(c, method);
						break;
					}
				}
			}
		}
		
		// Returns null when neither loop matches, and nothing is cached then, so the search
		// repeats on the next call.
		return method;
	}
}
