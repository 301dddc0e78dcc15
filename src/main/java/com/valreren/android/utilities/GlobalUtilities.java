package com.valreren.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.galrevex.kdfw.R;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.activities.SplashFragmentActivity;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.gcm.GCMIntentService;
import com.valreren.android.library.uberfeed.assets.AssetFactory;
import com.valreren.android.library.uberfeed.feed.WxInfo;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;
import com.valreren.android.library.uberfeed.feed.navigation.NavigationFeed;
import com.valreren.android.library.uberfeed.feed.navigation.ProductInfo;
import com.valreren.android.library.uberfeed.utilities.ImageUrlFactory;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.themes.ThemeTemplateManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class GlobalUtilities {

// START: Constants and Globals which need to be set based on specific applications  ////////////////
	public static final String APPLICATION_PACKAGE_NAME = "com.galrevex.kdfw";
	
	/**
	 * Evaluated once when the class loads, so a later change of the external storage location is
	 * not picked up.
	 */
	public static final String DEFAULT_CONTENT_URI_ROOT = Environment.getExternalStorageDirectory().toString() + "/SLI_Media/";
	
	//this is the minimum amount of space needed on the external storage Device in Megabytes:
	public static int sYumeStorageSpace = 10;
	
	//  these are used globally, but may need to be configured differently for each application.  Set them here:
	// Timeouts for saving and viewing video clips in seconds
	public static int sAdTimeout = 8;
	public static int sVideoTimeout = 8;
	//mocean internal params for services:
	public static String sInternalMoceanSDKParameter = "sli_version";
	public static String sInternalMoceanSDKVersion = "1";
	public static String sInternalMoceanLocaleParameter = "sli_locale";
	/**
	 * Defaults to "en"; setGlobalValues replaces it with the device language.
	 */
	public static String sInternalMoceanLocaleValue = Locale.ENGLISH.getLanguage().toLowerCase(Locale.US);
	
	/**
	 * Copies resource and device values into the shared globals. A null ctx leaves everything
	 * untouched. StepLeaderApplication.sPrefs must already be set, since an editor is taken from
	 * it before any check.
	 */
	public static void setGlobalValues(Context ctx) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ setGlobalValues(" + ctx + ") +++ ");
		}
		if (ctx != null) {

			// Must stay before the dialog message below, which formats the app name into its text.
			SharedGlobals.sAPPNAME = ctx.getString(R.string.app_name);
			SharedGlobals.sCLIENTID = SharedUtilities.getInternalDeviceId(ctx);
			SharedGlobals.sXBundleId = ctx.getString(R.string.X_BUNDLE_ID_value);
			SharedGlobals.sXBundleVersion = ctx.getString(R.string.X_BUNDLE_VERSION_value);

			// store the packaged bundle values in our preferences:
			SharedPreferences.Editor editor = StepLeaderApplication.sPrefs.edit(); 
			if (editor != null) {
				editor.putString("news_provider_bundle_id",SharedGlobals.sXBundleId);
				editor.putString("news_provider_bundle_version",SharedGlobals.sXBundleVersion);
				editor.commit();
			}
			SharedGlobals.sStartupLatitude = ctx.getString(R.string.Default_WxLat);
			SharedGlobals.sStartupLongitude = ctx.getString(R.string.Default_WxLong);
			//set up the bootstrap url in Prefs:
			String bootstrapURL = ctx.getString(R.string.news_provider_bootstrap_url); 
			// Stores the URL with the request sizes appended. Nothing is stored when the resource
			// string is empty or prefs are unset.
			setBootstrapUrl(bootstrapURL);
		    SharedGlobals.sLookupURL = ctx.getString(R.string.Lookup_URL);
			//zip code-lat/lon map:
			SharedGlobals.sZipToLatLon = ctx.getString(R.string.ZIP_To_Lat_Lon);
			SharedGlobals.sProdBuildKey = ctx.getString(R.string.build_type);
			SharedGlobals.sProdBuildValue = ctx.getResources().getBoolean(R.bool.prod_build);
			//GCM:
			SharedGlobals.sGCMServerURL = ctx.getString(R.string.gcm_registration_server);
			GCMIntentService.mSenderId = ctx.getString(R.string.gcm_sender_id);
			//dialog alert for GCM Messages:
			SharedGlobals.sPushAlertDialogTitle = ctx.getString(R.string.gcm_dialog_title);
			SharedGlobals.sPushAlertDialogMessage = ctx.getString(R.string.gcm_dialog_message, SharedGlobals.sAPPNAME);
			//noti launch intent
			GCMIntentService.mIntentClass = SplashFragmentActivity.class;
			//noti logo
			GCMIntentService.mIconRes = R.drawable.icon;
			if (DebugLog.isInDebugMode()) {
				DebugLog.d("Encrypted Client ID : "+SharedGlobals.sCLIENTID);
				DebugLog.d("GCM SERVER : "+SharedGlobals.sGCMServerURL);
			}
			
			if (DebugLog.isInDebugMode()) {
				DebugLog.v("SharedGlobals: " + SharedGlobals.getGlobals());
				DebugLog.v(" --- setGlobalValues() --- ");
			}

			//set up internal params for mocean
			GlobalUtilities.sInternalMoceanLocaleValue = Locale.getDefault().getLanguage().toLowerCase(Locale.US);

			//check models for TabletUI
			SharedGlobals.sIsKindle = SharedUtilities.isKindle(ctx);
			SharedGlobals.sIsEmulator = SharedUtilities.isEmulator();
		}
	}
	
	/**
	 * Returns "" rather than null when prefs are unset, the key is empty or nothing is stored
	 * under it.
	 */
	public static String getGlobalValue(String key) {
		String value = "";
		if (StepLeaderApplication.sPrefs != null && !TextUtils.isEmpty(key)) {
			value = StepLeaderApplication.sPrefs.getString(key, "");
		}
		return value;
	}
	
	public static void setBootstrapUrl(String url) {
		if (StepLeaderApplication.sPrefs != null && !TextUtils.isEmpty(url)) {
			url +=  (url.indexOf('?') > 0? '&' : '?')+ImageUrlFactory.sREQUESTSIZES;
			SharedPreferences.Editor editor = StepLeaderApplication.sPrefs.edit(); 
			editor.putString("news_provider_bootstrap_url",url);
			editor.commit();
		}
	}
	
// END: Constants and Globals which need to be set based on specific customer ///////////////////////////////
	
	public static final String CONTENT_IN_NAVIGATION = "content_in_nav";
	public static final String TABOOLA = "taboola";
	public static final String MARKUP_BODY = "markup_body";
	public static final String LOCALE = "locale";
	public static final String MOCEAN_SITE_ID = "mocean_site_id";

	private static final String MAX_MENU_DEPTH = "max_menu_depth";

	/** Item in JSON for boot */
	public static final String OS_VERSION = "os_version";

	public static final String FIRST_IMAGE_ONLY_PARAMETER = "fio=1";
	/**
	 * Prefix for the weather keys, giving names such as "WxInfo_temp_f".
	 */
	private static final String WX_INFO_PREF = "WxInfo_";

	/** Item in JSON for boot */
	public static final String SUPPORTED_CONFIG_ITEMS = "supported_config_items";

	/** Item in JSON for navigation */
	public static final String NAVIGATION = "navigation";

	/** Item in JSON for product information */
	public static final String PRODUCT_INFO_ID = "product_info_id";
	public static final String PRODUCT_INFO_TITLE = "product_info_title";
	public static final String PRODUCT_INFO_LOGO = "product_info_logo";
	
	/** 10 minutes */
	public static final long APP_CACHE_TIME_OUT = 1000 * 60 * 10;
	/** 5 minutes */
	public static final long MENU_CACHE_TIME_OUT = 1000 * 60 * 5;
	
	/** UI Time out in milliseconds = 5 seconds **/
	public static final int SOCKET_TIMEOUT = 5000;
	/**
	 * Preference key under which the app cache timestamp is kept.
	 */
	public static final String APP_CACHE_PREF = "AppCacheTimestamp";
	/** if we were online, set this flag to check for changes in the feed*/
	public static final String APP_CACHE_TYPE = "CheckAppCache";
	
	/** Timeout for http requests: 3 seconds*/
	public static final int NETWORK_TIMEOUT = 3000;
	/** Timeout for http requests: 10 minutes - on startup splash, waiting for URL contact from server-wait a reasonable time */
	public static final int CHECK_NETWORK_TIMEOUT = 600000;
	/** Timeout for time since we last updated ad assets:
	 * if it's longer, at least try to connect to the server to check at this interval:
	 */
	public static final long ASSET_CACHE_TIME_OUT = 1000 * 60 * 5;
	
	/** Duration between same-size images (in milliseconds) = 250 ms */
	public static final int ANIMATION_FRAME_RATE = 250;
	
	/**
	 * This is a divider used to calculate the max portrait height of only 1/3
	 * of the entire screen
	 */
	public static final int SCREEN_DIVIDER = 3;
	public static final int LOGO_RATIO = 5;
	/**
	 * Logo Width for actionbar in case of handsets
	 */
	public static final int ACTIONBAR_LOGO_WIDTH = 150;

	/** Actionbar logo width for XHDPI - actionbar_header_width */
	public static final int ACTIONBAR_LOGO_WIDTH_XHDPI = 300;

	/** Request Code for activity result to pick image from Gallery */
	public static final int ACTIVITY_RESULT_SELECTFROMGALLERY = 8000;
	
	/** Request Code for activity result to take photo from Camera */
	public static final int ACTIVITY_RESULT_FROMCAMERA_PHOTO = 8002;
	/** Request Code for activity result to take video from Camera */
	public static final int ACTIVITY_RESULT_FROMCAMERA_VIDEO = 8001;
	
	/** Request Code for activity result used to return to the city screen from the info tab **/
	public static final int ACTIVITY_RESULT_INFO = 7000;
	/** Request Code for activity result used to open the city screen from a user trigger **/
	public static final int ACTIVITY_RESULT_SELECTCITY = 7001;
	
	/**
	 * ctx must not be null.
	 */
	public static SharedPreferences getSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(
				"com.valreren.AFFLINAME_Prefs", Context.MODE_PRIVATE);
	}
	
	public static boolean locationCacheTimeOut() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ locationCacheTimeOut() +++ ");
		}
	
		boolean ret = false;
		long currentTime = System.currentTimeMillis();
		// True once at least one hour (3,600,000 ms) has passed since the last location update. If
		// the clock moves back, the difference goes negative and this stays false.
		if ( currentTime - StepLeaderApplication.sLastLocationUpdate >= StepLeaderApplication.LOCATION_CACHE_TIMEOUT) {
			ret = true;
		}
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" --- locationCacheTimeOut() - " + ret + " --- ");
		}
		return ret;
	}

	/** Save WeatherBug**/
	public static void updateWeatherBug(WxInfo wxinfo) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ WXINFO updateWeatherBug(" + wxinfo + ") --- ");
		}

		// Only non-empty fields are written. An empty field keeps whatever was stored before, so a
		// partial update mixes old and new values. sPrefs must be set, since it is used without a
		// check.
		if (wxinfo != null) {
			SharedPreferences.Editor editor = StepLeaderApplication.sPrefs.edit();

			if (editor != null) {
				if (!TextUtils.isEmpty(wxinfo.title)) {
					editor.putString(WX_INFO_PREF + "title", wxinfo.title);
				}
	
				if (!TextUtils.isEmpty(wxinfo.tempF)) {
					editor.putString(WX_INFO_PREF + "temp_f", wxinfo.tempF);
				}
	
				if (!TextUtils.isEmpty(wxinfo.icon)) {
					editor.putString(WX_INFO_PREF + "icon", wxinfo.icon);
				}
	
				if (!TextUtils.isEmpty(wxinfo.url)) {
					editor.putString(WX_INFO_PREF + "url", wxinfo.url);
				}
	
				if (!TextUtils.isEmpty(wxinfo.condition)) {
					editor.putString(WX_INFO_PREF + "condition", wxinfo.condition);
				}

				editor.commit();
			}
		}
	}

	/**
	 * Never returns null; fields read as "" when prefs are unset or a key was never written.
	 */
	public static WxInfo getWeatherBug() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ WXINFO getWeatherBug() +++ ");
		}

		WxInfo wxinfo = new WxInfo();
		if (StepLeaderApplication.sPrefs != null) {
			wxinfo.title = StepLeaderApplication.sPrefs.getString(WX_INFO_PREF + "title", "");
			wxinfo.tempF = StepLeaderApplication.sPrefs.getString(WX_INFO_PREF + "temp_f", "");
			wxinfo.icon = StepLeaderApplication.sPrefs.getString(WX_INFO_PREF + "icon", "");
			wxinfo.url = StepLeaderApplication.sPrefs.getString(WX_INFO_PREF + "url", "");
			wxinfo.condition = StepLeaderApplication.sPrefs.getString(WX_INFO_PREF + "condition", "");
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" --- WXINFO getWeatherBug() - " + wxinfo + " --- ");
		}
		return wxinfo;
	}
	
	/**
	 * Removes both the unprefixed keys and the prefixed ones written by updateWeatherBug, in one
	 * commit. sPrefs must be set.
	 */
	public static void clearWeatherBug() {
		SharedPreferences.Editor editor = StepLeaderApplication.sPrefs.edit();
		
		// unprefixed keys
		editor.remove("temp_f");
		editor.remove("icon");
		editor.remove("url");
		editor.remove("condition");
		
		editor.remove(WX_INFO_PREF + "title");
		editor.remove(WX_INFO_PREF + "temp_f");
		editor.remove(WX_INFO_PREF + "icon");
		editor.remove(WX_INFO_PREF + "url");
		editor.remove(WX_INFO_PREF + "condition");
		
		editor.commit();
	}

	/**
	 * Builds the JSON sent on boot. Never returns null; a JSONException stops the filling, and the
	 * partly built object is still returned.
	 */
	public static JSONObject getBootJson() {
		JSONObject json = new JSONObject();
		try {
			JSONArray supportedAssetsJson = AssetFactory.getSupportedAssetTypes();

			if (supportedAssetsJson != null) {
				// Left out entirely when the asset factory reports no types.
				json.putOpt("supported_asset_types", supportedAssetsJson);
			}

			JSONArray supportedConfigItems = new JSONArray();
			supportedConfigItems.put(MARKUP_BODY);
			supportedConfigItems.put(TABOOLA);
			supportedConfigItems.put(CONTENT_IN_NAVIGATION);
			json.put(SUPPORTED_CONFIG_ITEMS, supportedConfigItems);
			
			json.put(MAX_MENU_DEPTH, ThemeTemplateManager.getMenuDepthLevel());
			// The key comes from the build_type resource, so setGlobalValues must have run first.
			json.put(SharedGlobals.sProdBuildKey, SharedGlobals.sProdBuildValue);
			json.put(OS_VERSION, Build.VERSION.RELEASE);
			// The Locale object is written through its toString, for example "en_US".
			json.put(LOCALE, java.util.Locale.getDefault());
		} catch (JSONException ex) {
			DebugLog.ex("Error", ex);
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ getBootJson() - " + json + " --- ");
		}

		return json;
	}
	
	/** Save the ad systems from the server bootstrap**/
	public static void setAdSystems(AdSystems adSystems) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ setAdSystems(" + adSystems + ") +++ ");
		}

		// All systems write into one editor and are committed together. A system missing from
		// adSystems keeps its previously saved values.
		if (StepLeaderApplication.sPrefs != null && adSystems != null) {
			SharedPreferences.Editor editor = StepLeaderApplication.sPrefs.edit();

			if (adSystems.mocean != null) {
				adSystems.mocean.save(editor);
			}

			if (adSystems.yume != null) {
				adSystems.yume.save(editor);
			}

			if (adSystems.admarvel != null) {
				adSystems.admarvel.save(editor);
			}

			if (adSystems.misavo != null) {
				adSystems.misavo.save(editor);
			}

			if (adSystems.taboola != null) {
				adSystems.taboola.save(editor);
			}

			if (adSystems.yieldmo != null) {
				adSystems.yieldmo.save(editor);
			}

			if (adSystems.outbrain != null) {
				adSystems.outbrain.save(editor);
			}

			if (adSystems.nativo != null) {
				adSystems.nativo.save(editor);
			}

			if (adSystems.priorities != null) {
				adSystems.priorities.save(editor);
			}

			editor.commit();
		}
	}

	/** Retrieve the ad systems from saved preferences **/
	public static AdSystems getAdSystems() {
		return new AdSystems (StepLeaderApplication.sPrefs);
	}

	/** Save the product info from the server bootstrap**/
	public static void setProductInfo(ProductInfo productInfo) {
		// A null id, title or logo is stored as "", so later reads never fall back to a missing
		// key.
		if (StepLeaderApplication.sPrefs != null && productInfo != null) {
			SharedPreferences.Editor editor = StepLeaderApplication.sPrefs.edit();
			editor.putString(PRODUCT_INFO_ID, productInfo.id != null ? productInfo.id : "");
			editor.putString(PRODUCT_INFO_TITLE, productInfo.title != null ? productInfo.title : "");

			String logo = "";
			if (productInfo.configuration != null) {
				logo = productInfo.configuration.logoSmall;
			}

			editor.putString(PRODUCT_INFO_LOGO, logo != null ? logo : "");
			editor.commit();
		}
	}

	/**
	 * Returns null only when prefs are unset. The logo is restored only if a new ProductInfo
	 * already has a configuration object.
	 */
	public static ProductInfo getProductInfo() {
		ProductInfo productInfo = null;

		if (StepLeaderApplication.sPrefs != null) {
			productInfo = new ProductInfo();
			productInfo.id = StepLeaderApplication.sPrefs.getString(PRODUCT_INFO_ID, "");
			productInfo.title = StepLeaderApplication.sPrefs.getString(PRODUCT_INFO_TITLE, "");

			if (productInfo.configuration != null) {
				productInfo.configuration.logoSmall = StepLeaderApplication.sPrefs.getString(PRODUCT_INFO_LOGO, "");
			}
		}

		return productInfo;
	}

	/** Save the navigation from the server bootstrap**/
	public static void setNavigationFeed(String navigation) {
		// An empty string is ignored, so the previously saved navigation stays.
		if (!TextUtils.isEmpty(navigation) && StepLeaderApplication.sPrefs != null) {
			SharedPreferences.Editor editor = StepLeaderApplication.sPrefs.edit();
			editor.putString(NAVIGATION, navigation); 
			editor.commit();
		}
	}

	/** Retrieve the navigation from saved preferences **/
	public static NavigationFeed getNavigationFeed() {
		// Returns null only when prefs are unset. A stored value that is unparsable or not a JSON
		// object is logged, and a NavigationFeed is built from null JSON.
		NavigationFeed navigation = null;

		if (StepLeaderApplication.sPrefs != null) {
			String navigationString = StepLeaderApplication.sPrefs.getString(NAVIGATION, ""); 
			JSONObject navigationJson = null;
			try {
				Object json = new JSONTokener(navigationString).nextValue();
				navigationJson = (JSONObject) json;
			} catch (Exception ex) {
				DebugLog.ex("Error", ex);
			}
			navigation = new NavigationFeed(navigationJson);
		}

		return navigation;
   }
}
