/*
 * Turns server JSON into concrete asset objects and decides which asset types this device can
 * show. A fixed map lists each known type string with an enabled flag, and isSupported combines
 * that flag with runtime checks for the Google Maps library and for Kindle devices. getAsset runs
 * the support check first and then picks the asset class by exact type string, so a type must pass
 * both to yield an object. getSupportedAssetTypes walks the same map to report the enabled,
 * supported types as a JSON array.
 */
package com.valreren.android.library.uberfeed.assets;

import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.weather.ForecastAsset;
import com.valreren.android.library.uberfeed.assets.weather.FuturecastAsset;
import com.valreren.android.library.uberfeed.assets.weather.RadarAsset;
import com.valreren.android.library.utilities.SharedGlobals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An asset factory that deals with creating assets from JSON
 * 
 * 
 * 
 */

public abstract class AssetFactory {
	/**
	 * These strings are matched against the value stored under BaseAsset.TYPE in each asset's
	 * JSON; IMAGE and ANIMATION both end up as an ImageAsset.
	 */
	public static final String IMAGE = "image";
	public static final String MENU = "menu";
	public static final String ANIMATION = "animation";
	public static final String STACK = "stack";
	public static final String STORY = "story";
	public static final String UREPORT = "ureport";
	public static final String VIDEO = "video";
	public static final String AUDIO = "audio";
	public static final String WEB = "web";
	public static final String ALARM = "alarm_clock";
	public static final String GALLERY = "gallery";
	
	// require Google Maps
	public static final String WXC_RADAR = "wxc_radar";
	public static final String WSI_TRAFFIC = "wsi_traffic";
    public static final String WXC_FUTURECAST = "wxc_futurecast";
	
	/**
	 * Of these forecast variants only WXC_FORECAST is enabled; the hourly and three-day types are
	 * in the map but flagged false, so they are never reported or built.
	 */
	public static final String WXC_THREE_DAY = "wxc_forecast_threeday";
	public static final String WXC_FORECAST = "wxc_forecast";
	public static final String WXC_HOURLY = "wxc_forecast_hourly";
	
	// not supported
	public static final String SPONSORED_CONTENT = "sponsored_content";
	
    public static final String SUPPORTED_ASSET_TYPES = "supported_asset_types";
    

    /**
     * Keys are lowercase type strings and values say whether the type is enabled; a type missing
     * from the map, such as SPONSORED_CONTENT, is unsupported. The map is wrapped unmodifiable, so
     * the flags cannot change after class load.
     */
    private static final Map<String, Boolean> ASSET_MAP;
    static {
        Map<String, Boolean> aMap = new HashMap<String, Boolean>();
        
        aMap.put(ALARM, true);
        aMap.put(ANIMATION, true);
        aMap.put(AUDIO, true);
        aMap.put(IMAGE, true);
        aMap.put(GALLERY, true);
        aMap.put(MENU, true);
        aMap.put(STACK, true);
        aMap.put(STORY, true);
        aMap.put(UREPORT, true);
        aMap.put(VIDEO, true);
        aMap.put(WEB, true);
        
        aMap.put(WXC_FORECAST, true);
        aMap.put(WXC_HOURLY, false);
        aMap.put(WXC_THREE_DAY, false);
        aMap.put(WXC_RADAR, true);
        aMap.put(WXC_FUTURECAST, true);
        
        aMap.put(WSI_TRAFFIC, true);
        
        ASSET_MAP = Collections.unmodifiableMap(aMap);
    }

	/**
	 * Tells whether the device supports the asset type
	 * 
	 * @param asset
	 *            asset to verify support
	 * @return supportsAsset - whether device supports that asset type
	 * 
	 */

	public static boolean isSupported(Asset asset) {
	    // A null asset is unsupported; otherwise the decision rests only on its type string.
	    return (asset != null) ? isSupported(asset.getType()) : false;
	}
	
	/**
	 * Tells whether the device supports the asset type
	 * 
	 * @param assetType The asset type
	 * @return Whether the device supports that asset type
	 * 
	 */

	public static boolean isSupported(String assetType) {
	    boolean ret = false;
	    
		if (DebugLog.isInDebugMode()) {
		    DebugLog.v(" +++ isSupported(" + assetType + ") +++ ");
		}
	    
		// A null or empty type returns false without reaching the exit log below.
		if (!TextUtils.isEmpty(assetType)) {
		    // Lowercasing with a fixed locale keeps the lookup independent of the device language,
		    // so "Video" and "VIDEO" both find the "video" key.
		    final String type = assetType.toLowerCase(Locale.US);
		    if (ASSET_MAP.containsKey(type)) {
		        // The three map-based types are refused when the Maps library is missing, whatever
		        // their flag says; this probes for the class again on every call.
		        if (((type.compareTo(AssetFactory.WSI_TRAFFIC) == 0) ||
                        (type.compareTo(AssetFactory.WXC_RADAR) == 0) ||
                        (type.compareTo(AssetFactory.WXC_FUTURECAST) == 0)) && 
                        !isGoogleMapsSupported()) {
                    if (DebugLog.isInDebugMode()) {
                        DebugLog.d("WXC Map Code off");
                    }
                    ret = false;
		        }
		        else if ((type.compareTo(AssetFactory.ALARM) == 0) && SharedGlobals.sIsKindle) {
                    // Kindle Fires cannot support alarm clock assets
                    ret = false;
                }
		        else {
		            // The static block stores only true or false, so unboxing here never meets
		            // null; disabled types such as wxc_forecast_hourly come back false.
		            ret = ASSET_MAP.get(type);
		        }
		    }
		    
		    if (DebugLog.isInDebugMode()) {
		        DebugLog.v(" --- isSupported() - " + ret + " --- ");
		    }
		}
        
        return ret;
    }
	
    /**
     * Detects if Google Maps can be loaded
     * @return Whether Google Maps can be loaded
     */

    public static boolean isGoogleMapsSupported() {
        boolean ret = false;
        
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ isGoogleMapsSupported() +++ ");
        }

        // Loading the class by name tells at runtime whether the Maps library is on the class
        // path; a ClassNotFoundException lands in the catch and leaves ret false. The result is
        // not cached, so each call repeats the lookup and the logging.
        try {
            Class.forName("com.google.android.maps.MapActivity");
            
            if (DebugLog.isInDebugMode()) {
                DebugLog.v("Device Supports Google Maps, weather turned on");
            }
            
            ret = true;
        }
        catch (Exception ex) {
            DebugLog.ex("No Google Maps, weather turned off", ex);
        }
        
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- isGoogleMapsSupported() - " + ret + " --- ");
        }
        
        return ret;
    }

	/**
	 * Creates an asset from a json body
	 * 
	 * @param object
	 *            JSON portion of the asset from the server.
	 * 
	 * @return the asset object
	 */

	public static Asset getAsset(Object object) {
	    if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getAsset(" + object + ") +++ ");
        }
	    
	    // Stays null for input that is not a JSONObject (null included), lacks a type, names an
	    // unsupported type, or throws while being built, so callers must check for null.
	    Asset asset = null;

		if (object instanceof JSONObject) {
		    JSONObject jsonObject = (JSONObject) object;
			try {
				if (jsonObject.has(BaseAsset.TYPE)) {
				    String assetType = jsonObject.getString(BaseAsset.TYPE);
	                
					// Support is checked before dispatch, so a disabled type or a Maps type on a
					// device without Maps returns null instead of an object.
					if (AssetFactory.isSupported(assetType)) {
					    if (assetType.equals(AssetFactory.IMAGE) || assetType.equals(AssetFactory.ANIMATION)) {
					        asset = new ImageAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.MENU)) {
                            asset = new MenuAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.STORY)) {
                            asset = new StoryAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.STACK)) {
                            asset = new StackAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.AUDIO)) {
                            asset = new AudioAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.VIDEO)) {
                            asset = new VideoAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.WEB)) {
                            asset = new WebAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.WXC_FORECAST)) {
                            asset = new ForecastAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.UREPORT)) {
                            asset = new UReportAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.WXC_RADAR)) {
                            asset = new RadarAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.WXC_FUTURECAST)) {
                            asset = new FuturecastAsset(jsonObject);
                        } 
                        else if (assetType.equals(AssetFactory.ALARM)) {
                            asset = new AlarmClockAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.GALLERY)) {
                            asset = new GalleryAsset(jsonObject);
                        }
                        else if (assetType.equals(AssetFactory.WSI_TRAFFIC)) {
                            asset = new WSITrafficAsset(jsonObject);
                        }
					}
				}
			}
			catch (Exception ex) {
			    // Any exception from reading the type or from an asset constructor is logged and
			    // swallowed, and null is returned.
			    DebugLog.ex("Error", ex);
			}
		}
		
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getAsset() - " + asset + " --- ");
        }
        
		return asset;
	}
    
    /**
     * Returns the enabled types that also pass isSupported, in HashMap iteration order, which is
     * unspecified; on a device without Maps the three map types are dropped.
     */
    public static JSONArray getSupportedAssetTypes() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getSupportedAssetTypes() +++ ");
        }
        
        JSONArray jsonArray = new JSONArray();
        
        try {
            for (Map.Entry<String, Boolean> entry : ASSET_MAP.entrySet()) {
                Boolean supported = entry.getValue();
                final String asset = entry.getKey();
                
                // An entry is added only when its flag is true and isSupported agrees, so on a
                // Kindle alarm_clock is left out even though its flag is true.
                if ((supported != null) && supported && isSupported(asset) && (asset != null)) {
                    jsonArray.put(asset);
                }
            }
        }
        catch (Exception ex) {
            DebugLog.ex("Error generating JSON", ex);
            // Failure is reported as null rather than as an empty array.
            jsonArray = null;
        }
        
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getSupportedAssetTypes() - " + jsonArray + " --- ");
        }
        
        return jsonArray;
    }
}
