/*
 * Chooses image pixel sizes by screen type and uses them both to build a request-size query
 * fragment and to pick size-specific URLs from an asset. Each of five unmodifiable maps pairs the
 * LARGE and SMALL keys with a width-by-height string. SCREEN_TO_IMG_SIZE_MAP links screen types
 * 240, 320, 480 and 600 to four of them, and getSizeMap falls back to the XVGA sizes for any other
 * type. setupRequestSizes stores the "rs=" string in sREQUESTSIZES, which stays null until it is
 * called. getImageUrl resolves an asset to its SizeUrls through getUrlSource, then asks for the
 * URL matching the chosen size.
 */
package com.valreren.android.library.uberfeed.utilities;

import android.util.SparseArray;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.BaseAsset;
import com.valreren.android.library.uberfeed.assets.ImageAsset;
import com.valreren.android.library.uberfeed.assets.SizeUrls;
import com.valreren.android.library.utilities.SharedGlobals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ImageUrlFactory {
    public static final String REQUEST_SIZES_PARAM = "rs=";
    public final static String LARGE = "large";
    public final static String SMALL = "small";

    private static final char SEPARATOR_CHAR = ',';
    /**
     * Set only by setupRequestSizes; each call rebuilds it, so a later call with another screen
     * type replaces it.
     */
    public static String sREQUESTSIZES;

    /**
     * QVGA display
     */
    private static final Map<String, String> QVGA_REQUEST_SIZES;

    static {
        Map<String, String> temp = new HashMap<>();
        temp.put(LARGE, "230x195");
        temp.put(SMALL, "150x113");
        QVGA_REQUEST_SIZES = Collections.unmodifiableMap(temp);
    }

    /**
     * HVGA display
     */
    private static final Map<String, String> HVGA_REQUEST_SIZES;

    static {
        Map<String, String> temp = new HashMap<>();
        temp.put(LARGE, "320x240");
        temp.put(SMALL, "150x113");
        HVGA_REQUEST_SIZES = Collections.unmodifiableMap(temp);
    }

    /**
     * VGA display
     */
    private final static Map<String, String> VGA_REQUEST_SIZES;

    static {
        Map<String, String> temp = new HashMap<>();
        temp.put(LARGE, "480x320");
        temp.put(SMALL, "150x113");
        VGA_REQUEST_SIZES = Collections.unmodifiableMap(temp);
    }

    /**
     * SVGA display
     */
    private final static Map<String, String> SVGA_REQUEST_SIZES;

    static {
        Map<String, String> temp = new HashMap<>();
        temp.put(LARGE, "480x320");
        temp.put(SMALL, "170x144");
        SVGA_REQUEST_SIZES = Collections.unmodifiableMap(temp);
    }

    /**
     * XVGA display, also the fallback for unknown screen types
     */
    private static final Map<String, String> XVGA_REQUEST_SIZES;

    static {
        Map<String, String> temp = new HashMap<>();
        temp.put(LARGE, "640x480");
        temp.put(SMALL, "170x144");
        XVGA_REQUEST_SIZES = Collections.unmodifiableMap(temp);
    }

    /**
     * XVGA has no key here; getSizeMap returns it for every screen type without an entry.
     */
    private static final SparseArray<Map<String, String>> SCREEN_TO_IMG_SIZE_MAP = new SparseArray<>(5);

    static {
        SCREEN_TO_IMG_SIZE_MAP.put(240, QVGA_REQUEST_SIZES);
        SCREEN_TO_IMG_SIZE_MAP.put(320, HVGA_REQUEST_SIZES);
        SCREEN_TO_IMG_SIZE_MAP.put(480, VGA_REQUEST_SIZES);
        SCREEN_TO_IMG_SIZE_MAP.put(600, SVGA_REQUEST_SIZES);
    }

    public static void setupRequestSizes(int screenType) {
        DebugLog.v(" +++ SCREEN setupRequestSizes({0}) --- ", screenType);
        sREQUESTSIZES = generateRequestString(getSizeMap(screenType));
        DebugLog.v(" +++ SCREEN ImageUrlFactory.sREQUESTSIZES = {0}", sREQUESTSIZES);
    }

    private static String generateRequestString(Map<String, String> map) {
        StringBuilder result = new StringBuilder("");
        result.append(REQUEST_SIZES_PARAM);

        // HashMap iteration order is not defined, so for the VGA map the result is
        // "rs=480x320,150x113" or the two sizes in the other order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result.append(entry.getValue());
            result.append(SEPARATOR_CHAR);
        }

        // The check, rather than an unconditional delete, keeps the "=" when the map is empty and
        // the result is just "rs=".
        if (result.charAt(result.length() - 1) == SEPARATOR_CHAR) {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    protected static Map<String, String> getSizeMap(int screenType) {
        Map<String, String> sizeMap = SCREEN_TO_IMG_SIZE_MAP.get(screenType);
        // SparseArray.get returns null for a missing key, so a screen type of 720 gets the 640x480
        // and 170x144 sizes.
        if (sizeMap == null) {
            sizeMap = XVGA_REQUEST_SIZES;
        }
        DebugLog.v("getSizeMap(screenType: {0}, sizeMap: {1})", screenType, sizeMap);
        return sizeMap;
    }

    public static String getImageUrl(String size, Asset asset) {
        return getImageUrl(SharedGlobals.sScreenType, size, asset);
    }

    public static String getImageUrl(int screenType, String size, Asset asset) {
        DebugLog.v("getImageUrl(screenType: {0}, size: {1}, asset: {2})", screenType, size, asset);
        String result = "";
        if (asset != null) {
            SizeUrls sizeUrls = getUrlSource(asset);
            if (sizeUrls != null) {
                Map<String, String> sizeMap = getSizeMap(screenType);
                // The size argument is a key such as LARGE or SMALL; with screen type 320 and
                // SMALL it resolves to "150x113" before that string is handed to SizeUrls.
                String sizes = sizeMap.get(size);
                String imageUrl = sizeUrls.getImageUrl(sizes);
                DebugLog.v("getImageUrl() imageUrl: {0}, sizeMap: {1}, sizes: {2}", imageUrl, sizeMap, sizes);

                // A missing URL is turned into an empty string, so callers never receive null from
                // this method.
                if (imageUrl == null) {
                    imageUrl = "";
                }
                result = imageUrl;
            }
        }
        return result;
    }

    public static SizeUrls getUrlSource(Asset asset) {
        ImageAsset imageAsset = null;
        // An ImageAsset is used directly, otherwise a BaseAsset contributes its thumbnail;
        // anything else, including null, ends with null.
        if (asset instanceof ImageAsset) {
            imageAsset = (ImageAsset) asset;
        } else if (asset instanceof BaseAsset) {
            imageAsset = ((BaseAsset) asset).getThumbnail();
        }

        SizeUrls sizeUrls = null;
        if (imageAsset != null) {
            // Animated images take their URLs from animationSizeUrls instead of the still-image
            // sizeUrls.
            if (imageAsset.isAnimation) {
                sizeUrls = imageAsset.animationSizeUrls;
            } else {
                sizeUrls = imageAsset.sizeUrls;
            }
        }
        return sizeUrls;
    }

}
