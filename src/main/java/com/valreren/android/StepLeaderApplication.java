/*
 * Holds process-wide state in static fields: debug flags read from resources, feature-support
 * flags, screen info, shared preferences and the last known device location. onCreate fills these
 * in and sets up the image and HTTP caches, ads and analytics, so static getters such as
 * getAppContext and getLocation depend on it having run first. Location arrives two ways: a
 * listener registered by startLocationManager pushes fixes, and getLocation pulls from the cache
 * or polls every enabled provider. Both paths write sCurrentLocation and sLastLocationUpdate and
 * persist through saveLocation. Memory callbacks trim the caches, and a counter records whether
 * any activity reports itself running.
 */
package com.valreren.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.network.http.HttpUtilities;
import com.valreren.android.library.utilities.ImageUtilities;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.themes.ThemeTemplateManager;
import com.valreren.android.utilities.AdManager;
import com.valreren.android.utilities.AnalyticsManager;
import com.valreren.android.utilities.GlobalUtilities;
import com.calrefen.YumeUtilities;

import java.text.DecimalFormat;
import java.util.List;

public class StepLeaderApplication extends Application {
	
	/**
	 * Assigned in onCreate and null before then; getInstance and the lazy service lookup in
	 * getLocation rely on it.
	 */
	private static StepLeaderApplication sInstance = null;
	
	public static boolean 	 		   		bProviderChanged 		 = true;
	/**
	 * Keeps at most two decimals and drops trailing zeros, e.g. 12.3456 gives "12.35" and 40.0
	 * gives "40".
	 */
	public static DecimalFormat 	   		mDecimalFormat 			 = new DecimalFormat("###.##");
	public static boolean 	 		   		sIsLargeScreen 			 = false;
	public static int 		 		   		sScreenWidth;
	public static int 		 		   		sScreenHeight;
	/**
	 * Both flags start true and are lowered only by initGCM or initMaps when their check throws.
	 */
	public static boolean 			   		sIsCloudMessagingSupported = true;
	public static boolean 			   		sIsGoogleMapsSupported	 = true;
	/**
	 * Volatile because the listener callback and getLocation both write it; it stays null until
	 * the first fix or the first getLocation call.
	 */
	public static volatile Location    		sCurrentLocation 		 = null;
	/**
	 * Milliseconds since the epoch, refreshed each time a location is cached.
	 */
	public static long 				   		sLastLocationUpdate		 = 0;
	public static LocationManager 	   		mLocationManager 		 = null;
	private static Context			   		mContext 				 = null;
	/**
	 * Raised and lowered by setAppRunning; isAppRunning treats any nonzero value as running.
	 */
	private static int 						appActivityCount		 = 0;
	
	public static SharedPreferences sPrefs;
	/**
	 * Preference keys under which saveLocation stores coordinates as strings.
	 */
	public static final String SAVED_LONGITUDE = "saved_longitude";
	public static final String SAVED_LATITUDE  = "saved_latitude";
	
	// Debug settings
	public static boolean sDebug 			 = false;
	/**
	 * These flags default to false and are overwritten from boolean resources by initDebugProps.
	 */
	public static boolean sDebugPrefs 		 = false;
	public static boolean sDebugPerformance  = false;
	public static boolean sDebugMocean 		 = false;
	public static boolean sDebugImages		 = false;
	
	// Location options
	public static final long LOCATION_CACHE_TIMEOUT 	= 1000 * 60 * 60; 	// 1 hour
	/**
	 * Minimum movement in meters before the listener is notified again.
	 */
	public static final long LOCATION_DISTANCE_CHANGE = 8045L; 	// about 5 miles, in meters
	
	private LocationListener mLocationListener = new LocationListener(){
		public void onLocationChanged(Location location){
			if(DebugLog.isInDebugMode())
				DebugLog.v("LOCATION", " +++ onLocationChanged(" + location + ") +++ ");
			// Null fixes are only logged; they leave the cache, timestamp and preferences
			// unchanged.
			if (location != null){
				sCurrentLocation = location;			
				saveLocation(Double.toString(location.getLongitude()), Double.toString(location.getLatitude()));
				sLastLocationUpdate = System.currentTimeMillis();
			}
			if(DebugLog.isInDebugMode())
				DebugLog.v("LOCATION", " --- LOC onLocationChanged() --- ");
		}
		public void onStatusChanged(String provider, int status, Bundle extras){
			if(DebugLog.isInDebugMode())
				DebugLog.v("LOCATION", " +++ onStatusChanged(" + provider + ", " + status + ") --- ");
		}
		public void onProviderEnabled(String provider){
			if(DebugLog.isInDebugMode())
				DebugLog.v("LOCATION", " +++ onProviderEnabled(" + provider + ") --- ");
		}
		public void onProviderDisabled(String provider){
			if(DebugLog.isInDebugMode())
				DebugLog.v("LOCATION", " +++ onProviderDisabled(" + provider + ") --- ");
		}
	};
	
	@Override
    public void onCreate() {
    	super.onCreate();
    	
		Resources res = getResources();
		// Must run before DebugLog.setInDebugMode below, which reads sDebug.
		initDebugProps(res);
		
    	mContext   = getApplicationContext();
    	sInstance  = StepLeaderApplication.this;
    	// saveLocation does nothing while sPrefs is null, so preferences are opened before any
    	// location code can run.
    	sPrefs	   = getSharedPreferences("com.galrevex.kdfw", MODE_PRIVATE);

		SharedUtilities.setupScreenDimensions(sInstance);
		ThemeTemplateManager.setupTheme(this.getResources().getString(R.string.layoutTemplate));
    	GlobalUtilities.setGlobalValues(sInstance);
    	
    	DebugLog.setInDebugMode(sDebug);
    	DebugLog.setInPerformanceMode(sDebugPerformance);
    	// Strict mode is enabled only when the resource debug flag is true.
    	if(DebugLog.isInDebugMode())
    		DebugLog.setStrictMode();

		// Initialize app specific libraries and APIs
    	initMaps();
    	initGCM();
    	AdManager.init(mContext);
		AnalyticsManager.init(mContext);
    	YumeUtilities.setupYumeSdk();
    	
    	// Set app layout and properties
		sIsLargeScreen = SharedUtilities.isLargeScreen(sInstance);
    	ImageUtilities.setupCache(this, sDebugImages);    	
    	// The HTTP response cache lives in the app's cache directory with the library's default
    	// size.
    	HttpUtilities.setupCache(getCacheDir(), HttpUtilities.DEFAULT_HTTP_CACHE_SIZE);
        HttpUtilities.setupCookieManager();
		ThemeTemplateManager.setupTheme(res.getString(R.string.layoutTemplate));
    }
	
	protected void initDebugProps(Resources res){
		try {
			// One try covers all five reads, so if one resource lookup throws, the later flags
			// keep their false defaults.
			sDebug 				= res.getBoolean(R.bool.debug_mode);
			sDebugPrefs 		= res.getBoolean(R.bool.debug_prefs);
			sDebugPerformance	= res.getBoolean(R.bool.debug_performance);
			sDebugMocean 		= res.getBoolean(R.bool.debug_mocean);
			sDebugImages		= res.getBoolean(R.bool.debug_images);
		}
		catch (Exception ex) {
			DebugLog.ex("Error while setting up debugging. Check settings.", ex);
		}
	}
	
	protected void initMaps() {
		// Check Google Maps support
		try {
			// Succeeds only when the maps library class can be loaded; any failure marks maps as
			// unsupported.
			Class.forName("com.google.android.maps.MapActivity");
		}
		catch (Exception e) {
			sIsGoogleMapsSupported = false;
		}
		DebugLog.d("Google Maps Supported: {0}", sIsGoogleMapsSupported);
	}
	
	protected void initGCM() {
		// Check GCM support
		try {
			// Throws NameNotFoundException when the services package is not installed, which marks
			// cloud messaging as unsupported.
			getPackageManager().getApplicationInfo("com.google.android.gms", 0);
		} catch (Exception e) {
			sIsCloudMessagingSupported = false;
		}
		DebugLog.d("Google Cloud Messaging Supported: {0}", sIsCloudMessagingSupported);
	}
	
	@Override
	public void onLowMemory() {
		// Both memory callbacks trim the same caches.
		ImageUtilities.trimCache();
		HttpUtilities.flushCache();
	}
	
	@Override
	public void onTrimMemory(int level) {
		// The level is ignored; every trim request trims the image cache and flushes the HTTP
		// cache.
		ImageUtilities.trimCache();
		HttpUtilities.flushCache();
	}
	
	@Override
	public void onTerminate() {
		// Close Yume session
		YumeUtilities.deinitializeYume();
	}
	
	public static StepLeaderApplication getInstance() {
		return sInstance;
	}
	
	public static Context getAppContext(){
		return mContext;
	}
	
	public static void resetBranding() {
		GlobalUtilities.clearWeatherBug();
	}
	
	protected void startLocationManager() {
		if(DebugLog.isInDebugMode())
			DebugLog.v("LOCATION", " +++ startLocationManager() +++ ");
		// Get the location manager
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Coarse accuracy together with enabledOnly=true picks the best provider that is currently
		// switched on.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String bestProvider = mLocationManager.getBestProvider(criteria, true);
		if(DebugLog.isInDebugMode())
			DebugLog.v("LOCATION", "Provider - " + bestProvider + (bestProvider != null ? ", registered for location" : ", no location provider or location turned off"));
		// With no enabled provider, no listener is registered and only getLocation's polling
		// supplies fixes.
		if(bestProvider != null) {
			mLocationManager.requestLocationUpdates(bestProvider, LOCATION_CACHE_TIMEOUT, LOCATION_DISTANCE_CHANGE, mLocationListener);
		}
		if(DebugLog.isInDebugMode())
			DebugLog.v(" --- LOC startLocationManager() --- ");
	}
	
	public void stopLocationUpdates() {
		// The manager may also have been obtained lazily by getLocation; without one there is
		// nothing to remove.
		if(mLocationManager != null) {
			if(DebugLog.isInDebugMode())
				DebugLog.v("LOCATION", "Removing Location Updates");
			mLocationManager.removeUpdates(mLocationListener);
		}
	}
	
	public static void saveLocation(String longitude, String latitude) {
		if(DebugLog.isInDebugMode())
			DebugLog.v(" +++ saveLocation(" + longitude + ", " + latitude + ") +++ ");
		if(sPrefs != null) {
			// Each coordinate is written only if non-empty, and commit, which writes
			// synchronously, runs only when at least one was written.
			boolean useEditor = false;
			SharedPreferences.Editor editor = sPrefs.edit();
			if(!TextUtils.isEmpty(longitude)) {
				editor.putString(SAVED_LONGITUDE, longitude);
				useEditor = true;
			}
			if(!TextUtils.isEmpty(latitude)) {
				editor.putString(SAVED_LATITUDE, latitude);
				useEditor = true;
			}
			if(useEditor)
				editor.commit();
			if(DebugLog.isInDebugMode())
				DebugLog.v(" --- saveLocation() --- ");
		}
	}
	
	public static String getLastLongitude() {
		if(DebugLog.isInDebugMode())
			DebugLog.v(" +++ getLastLongitude() +++ ");
		// The startup value survives only if reading preferences throws, e.g. while sPrefs is
		// null; a missing key yields "0".
		String retVal = SharedGlobals.sStartupLongitude;
		try {
			retVal = sPrefs.getString(SAVED_LONGITUDE, "0");
		}
		catch(Exception ex) {
			DebugLog.ex("Error", ex);
		}
		if(DebugLog.isInDebugMode())
			DebugLog.v(" --- getLastLongitude() - " + retVal + " --- ");
		return retVal;
	}
	
	public static String getLastLatitude() {
		if(DebugLog.isInDebugMode())
			DebugLog.v(" +++ getLastLatitude() +++ ");
		// Same fallback rules as getLastLongitude: the startup latitude survives only on an
		// exception, and a missing key gives "0".
		String retVal = SharedGlobals.sStartupLatitude;
		try {
			retVal = sPrefs.getString(SAVED_LATITUDE, "0");
		}
		catch(Exception ex) {
			DebugLog.ex("Error", ex);
		}
		if(DebugLog.isInDebugMode())
			DebugLog.v(" --- getLastLatitude() - " + retVal + " --- ");
		return retVal;
	}
	
	public static String getFormattedLongitude() {
		// Formats the rounded coordinate; e.g. a longitude of -96.79712 becomes "-96.8".
		Location location = getLocation();
		Double longitude = 0.0;
		if(location != null)
			longitude = location.getLongitude();
		return mDecimalFormat.format(longitude);
	}

	public static String getFormattedLatitude() {
		Location location = getLocation();
		Double latitude = 0.0;
		if(location != null)
			latitude = location.getLatitude();
		return mDecimalFormat.format(latitude);
	}
	
	public String getCurrentLongitude() {
		Location location = getLocation();
		String retStr = "0";
		// Full precision via Double.toString; "0" is returned if anything throws.
		try {retStr = Double.toString(location.getLongitude());}
		catch(Exception ex){DebugLog.ex("Error getting Longitude", ex);}
		return retStr;
	}
	
	public String getCurrentLatitude() {
		Location location = getLocation();
		String retStr = "0";
		// Mirrors getCurrentLongitude: full-precision latitude, or "0" if anything throws.
		try {retStr = Double.toString(location.getLatitude());}
		catch(Exception ex){DebugLog.ex("Error getting Latitude", ex);}
		return retStr;
	}
	
	public static Location getLocation(){
		if(DebugLog.isInDebugMode())
			DebugLog.v("LOCATION", " +++ getLocation() +++ ");
		Location location;
		// Cached fix is reused only while GlobalUtilities reports that the cache has not timed
		// out; otherwise every enabled provider is polled.
		if(sCurrentLocation != null && !GlobalUtilities.locationCacheTimeOut()){
			if(DebugLog.isInDebugMode())
				DebugLog.v("LOCATION", " --- getLocation() -> CACHED LOCATION = " + sCurrentLocation + " --- ");
			location = sCurrentLocation;
		} else {
			// Fallback starts at the startup coordinates and is replaced by any provider fix found
			// below.
			location = new Location("");
			double longitude = Double.parseDouble(SharedGlobals.sStartupLongitude); 
			double latitude  = Double.parseDouble(SharedGlobals.sStartupLatitude);
			location.setLongitude(longitude);
			location.setLatitude(latitude);
			// Lazily obtain the location manager
			if(mLocationManager == null)
				mLocationManager = (LocationManager) sInstance.getSystemService(Context.LOCATION_SERVICE);
			try {
				// Float.MAX_VALUE lets the first fix win; later ones must be strictly more
				// accurate, e.g. network 500 m then gps 20 m picks gps, and a tie keeps the
				// earlier one.
				float accuracy   = Float.MAX_VALUE;
				// To obtain the list of all Location Providers, iterate through the returned List object,
				// retrieving the Location Provider's name
				List<String> matchingProviders = mLocationManager.getAllProviders();
				for (String provider: matchingProviders) {
					if(mLocationManager.isProviderEnabled(provider)){
						Location currentLocation = mLocationManager.getLastKnownLocation(provider);
						if(DebugLog.isInDebugMode())
							DebugLog.v("Provider - " + provider + ", Location = " + (currentLocation != null ? currentLocation.toString() : "UNKOWN"));
						if (currentLocation != null) {
							float newAccuracy = currentLocation.getAccuracy();
							if (newAccuracy < accuracy) {
								location = currentLocation;
								longitude = location.getLongitude();
								latitude = location.getLatitude();
								accuracy = newAccuracy;
							}
						}
					}
				}
			} catch (Exception noLocationData) {
				DebugLog.ex("LOCATION not found", noLocationData);
			}
			// Save Location
			saveLocation(Double.toString(longitude), Double.toString(latitude));
			sCurrentLocation = location;
			// Refreshing the timestamp lets calls within the cache timeout take the cached branch.
			sLastLocationUpdate = System.currentTimeMillis();
			if(DebugLog.isInDebugMode())
				DebugLog.v("LOCATION", " --- getLocation() -> " + longitude + ", " + latitude + " - " + location + " --- ");
		}

		return location;
	}

	public static boolean isAppRunning() {
		// Logs the raw counter value.
		DebugLog.v("isAppRunning(): ", appActivityCount);
		return (appActivityCount != 0);
	}
	
	public static void setAppRunning(boolean running) {
		DebugLog.v("setAppRunning({0})", running);
		// Each call moves the counter by one in the given direction.
		if(running)
			appActivityCount++;
		else
			appActivityCount--;
	}

}
