/*
 * Resolves drawable resource ids from icon file names, weather-feed image URLs and numeric weather
 * codes. Icon names are looked up in a fixed table first, then by a runtime lookup of an
 * "ic_"-prefixed drawable name, and fall back to a generic category icon. A weather URL is cut
 * down to a condition word that getWeatherIconResource tests with prefix and substring checks in a
 * fixed order. Numeric codes pick a trim drawable or a 256x256 hero icon, some with separate day
 * and night versions. All fields are static and final, the table is built once in the static
 * initializer, and no call order is required.
 */
package com.valreren.android.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members and is declared abstract, so it is used through the class name and
 * never instantiated.
 */
public abstract class ResourceUtilities {
    /**
     * Prefix for a fully qualified "package:type/entry" name, so getIdentifier can be called with
     * null type and package arguments.
     */
    private static final String DRAWABLE_PATH = "com.galrevex.kdfw:drawable/";
    private static final String PRE_FILENAME_STR = "ic_";
    /**
     * Passed to replaceAll as a regular expression, so its dot matches any single character, not
     * only a literal dot.
     */
    private static final String FILENAME_EXT_STR = ".png";
    /**
     * Used as the icon id when getIconImageDrawable receives a null or empty id; it is also a key
     * in ICON_ID_MAP.
     */
    private static final String GENERIC_FILENAME = "gen_category.png";
    /**
     * Fallback id when a name lookup finds nothing or throws.
     */
    private static final int GENERIC_ICON = R.drawable.ic_gen_category;
    /**
     * Condition words tested by getWeatherIconResource against the condition string built from a
     * feed URL.
     */
    public static final String CLOUDY = "cloudy";
    public static final String CLEAR = "clear";
    public static final String FREEZING = "freezing";
    public static final String PARTLY = "partly";
    public static final String MOSTLY = "mostly";
    public static final String RAIN = "rain";
    public static final String SLEET = "sleet";
    public static final String NIGHT = "night";
    public static final String MIX = "mix";
    public static final String SNOW = "snow";
    public static final String LIGHT = "light";
    public static final String MEDIUM = "medium";
    public static final String HEAVY = "heavy";
    public static final String LIGHTNING = "lightning";
    public static final String VERY_LIGHT = "verylight";

    /**
     * Small condition icons, returned only by getWeatherIconResource.
     */
    public static final int ICON_CLEAR             = R.drawable.wx_icon_clear;
    public static final int ICON_CLEAR_NIGHT       = R.drawable.wx_icon_night_clear;
    public static final int ICON_CLOUDY            = R.drawable.wx_icon_cloudy;
    public static final int ICON_CLOUDY_NIGHT      = R.drawable.wx_icon_night_cloudy;
    public static final int ICON_CLOUD_SNOW_RAIN   = R.drawable.wx_icon_cloudsnowrain;
    public static final int ICON_LIGHT_RAIN        = R.drawable.wx_icon_lightrain;
    public static final int ICON_MOSTLY_CLEAR      = R.drawable.wx_icon_mostlyclear;
    public static final int ICON_MOSTLY_CLOUDY     = R.drawable.wx_icon_mostlycloudy;
    public static final int ICON_NIGHT_PARTLY_CLOUDY = R.drawable.wx_icon_night_partlycloudy;
    public static final int ICON_PARTLY_CLOUDY     = R.drawable.wx_icon_partlycloudy;
    public static final int ICON_RAIN              = R.drawable.wx_icon_rain;
    public static final int ICON_SLEET             = R.drawable.wx_icon_sleet;
    public static final int ICON_SNOW              = R.drawable.wx_icon_snow;
    public static final int ICON_STORM             = R.drawable.wx_icon_storm;
    public static final int ICON_SUN_CLOUDS_LIGHTNING = R.drawable.wx_icon_suncloudslightning;
    public static final int ICON_SUN_CLOUDS_RAIN   = R.drawable.wx_icon_suncloudsrain;
    public static final int ICON_SUN_CLOUDS_SNOW   = R.drawable.wx_icon_suncloudssnow;

    /**
     * Large hero icons, returned only by getCurrentWeatherIcon.
     */
    public static final int ICON_CLEAR_HERO             = R.drawable.wx_icon_clear_w_256x256;
    public static final int ICON_CLEAR_NIGHT_HERO       = R.drawable.wx_icon_night_clear_w_256x256;
    public static final int ICON_CLOUDY_HERO            = R.drawable.wx_icon_cloudy_w_256x256;
    public static final int ICON_CLOUDY_NIGHT_HERO      = R.drawable.wx_icon_night_cloudy_w_256x256;
    public static final int ICON_CLOUD_SNOW_RAIN_HERO   = R.drawable.wx_icon_cloudsnowrain_w_256x256;
    public static final int ICON_LIGHT_RAIN_HERO        = R.drawable.wx_icon_lightrain_w_256x256;
    public static final int ICON_MOSTLY_CLEAR_HERO      = R.drawable.wx_icon_mostlyclear_w_256x256;
    public static final int ICON_MOSTLY_CLOUDY_HERO     = R.drawable.wx_icon_mostlycloudy_w_256x256;
    public static final int ICON_NIGHT_PARTLY_CLOUDY_HERO = R.drawable.wx_icon_night_partlycloudy_w_256x256;
    public static final int ICON_PARTLY_CLOUDY_HERO     = R.drawable.wx_icon_partlycloudy_w_256x256;
    public static final int ICON_RAIN_HERO              = R.drawable.wx_icon_rain_w_256x256;
    public static final int ICON_SLEET_HERO             = R.drawable.wx_icon_sleet_w_256x256;
    public static final int ICON_SNOW_HERO              = R.drawable.wx_icon_snow_w_256x256;
    public static final int ICON_STORM_HERO             = R.drawable.wx_icon_storm_w_256x256;
    public static final int ICON_SUN_CLOUDS_LIGHTNING_HERO = R.drawable.wx_icon_suncloudslightning_w_256x256;
    public static final int ICON_SUN_CLOUDS_RAIN_HERO   = R.drawable.wx_icon_suncloudsrain_w_256x256;
    public static final int ICON_SUN_CLOUDS_SNOW_HERO   = R.drawable.wx_icon_suncloudssnow_w_256x256;
    public static final int ICON_FOG_HERO               = R.drawable.wx_icon_fog_w_256x256;
    public static final int ICON_HAIL_HERO              = R.drawable.wx_icon_hail_sun_w_256x256;
    public static final int ICON_HAZE_HERO              = R.drawable.wx_icon_haze_w_256x256;

    /**
     * Background trim drawables, returned only by getWeatherTrim.
     */
    public static final int TRIM_HAIL         = R.drawable.trim_hail;
    public static final int TRIM_LIGHTNING    = R.drawable.trim_lightning;
    public static final int TRIM_RAINY        = R.drawable.trim_rainy;
    public static final int TRIM_SNOW         = R.drawable.trim_snow;
    public static final int TRIM_SUNNY        = R.drawable.trim_sunny;
    public static final int TRIM_CLEAR_NIGHT  = R.drawable.trim_clear_night;
    public static final int TRIM_CLOUDY       = R.drawable.trim_cloudy;
    public static final int TRIM_CLOUDY_NIGHT = R.drawable.trim_cloudy_night;

    /**
     * Keys are file names including ".png" with underscores. Some keys share one drawable:
     * "news_ca.png" and "california.png", and "video.png" and "newsvideo.png". The last five
     * entries point at drawables without the "ic_" prefix, so the by-name fallback would not find
     * them.
     */
    private static final Map<String, Integer> ICON_ID_MAP;
    static {
        Map<String, Integer> aMap = new HashMap<>();
        aMap.put("about.png", R.drawable.ic_about);
        aMap.put("alarm.png", R.drawable.ic_alarm);
        aMap.put("alert.png", R.drawable.ic_alert);
        aMap.put("audio.png", R.drawable.ic_audio);
        aMap.put("behind_bars.png", R.drawable.ic_behind_bars);
        aMap.put("business.png", R.drawable.ic_business);
        aMap.put("california.png", R.drawable.ic_california);
        aMap.put("go_ask_mom.png", R.drawable.ic_go_ask_mom);
        aMap.put("classifieds.png", R.drawable.ic_classifieds);
        aMap.put("closings.png", R.drawable.ic_closings);
        aMap.put("consumer.png", R.drawable.ic_consumer);
        aMap.put("entertainment.png", R.drawable.ic_entertainment);
        aMap.put("facebook.png", R.drawable.ic_facebook);
        aMap.put("family.png", R.drawable.ic_family);
        aMap.put("features.png", R.drawable.ic_features);
        aMap.put("gen_category.png", R.drawable.ic_gen_category);
        aMap.put("golo.png", R.drawable.ic_golo);
        aMap.put("health_life.png", R.drawable.ic_health_life);
        aMap.put("home.png", R.drawable.ic_home);
        aMap.put("house_home.png", R.drawable.ic_house_home);
        aMap.put("indystyle.png", R.drawable.ic_indystyle);
        aMap.put("lottery.png", R.drawable.ic_lottery);
        aMap.put("ncaa_bb.png", R.drawable.ic_ncaa_bb);
        aMap.put("news_ca.png", R.drawable.ic_california);
        aMap.put("news.png", R.drawable.ic_news);
        aMap.put("newsvideo.png", R.drawable.ic_newsvideo);
        aMap.put("out_about.png", R.drawable.ic_out_about);
        aMap.put("politics.png", R.drawable.ic_politics);
        aMap.put("results.png", R.drawable.ic_results);
        aMap.put("radar.png", R.drawable.ic_radar);
        aMap.put("rosters.png", R.drawable.ic_rosters);
        aMap.put("satellite.png", R.drawable.ic_satellite);
        aMap.put("schedule.png", R.drawable.ic_schedule);
        aMap.put("schools.png", R.drawable.ic_schools);
        aMap.put("scores.png", R.drawable.ic_scores);
        aMap.put("settings.png", R.drawable.ic_settings);
        aMap.put("sharephoto.png", R.drawable.ic_sharephoto);
        aMap.put("slideshow.png", R.drawable.ic_slideshow);
        aMap.put("sports.png", R.drawable.ic_sports);
        aMap.put("stormtracker.png", R.drawable.ic_stormtracker);
        aMap.put("strangenews.png", R.drawable.ic_strangenews);
        aMap.put("surf.png", R.drawable.ic_surf);
        aMap.put("tickets.png", R.drawable.ic_tickets);
        aMap.put("traffic.png", R.drawable.ic_traffic);
        aMap.put("travel.png", R.drawable.ic_travel);
        aMap.put("twitter.png", R.drawable.ic_twitter);
        aMap.put("ureport.png", R.drawable.ic_ureport);
        aMap.put("usnews.png", R.drawable.ic_usnews);
        aMap.put("video.png", R.drawable.ic_newsvideo);
        aMap.put("video_tv.png", R.drawable.ic_video_tv);
        aMap.put("voices.png", R.drawable.ic_voices);
        aMap.put("weather.png", R.drawable.ic_weather);
        aMap.put("web.png", R.drawable.ic_web);
        aMap.put("worldnews.png", R.drawable.ic_worldnews);
        aMap.put("arrow_left.png", R.drawable.arrow_left);
        aMap.put("arrow_right.png", R.drawable.arrow_right);
        aMap.put("font.png", R.drawable.font);
        aMap.put("location.png", R.drawable.location);
        aMap.put("refresh.png", R.drawable.refresh);

        // Read-only after class load: any put on the wrapper throws UnsupportedOperationException.
        ICON_ID_MAP = Collections.unmodifiableMap(aMap);
    }

    /**
     * Method to get weather bug icon
     */
	public static int getWeatherBugIconResourceId(Context aContext,
            String anUrl) {
        // Stays empty when the URL has no "static_" or no later underscore. An empty condition
        // matches no branch in getWeatherIconResource, so the result is ICON_CLEAR.
        String filename = "";

        // The replacements run before extraction so markers survive the cut at the next
        // underscore. For example, "a/static_nt_cloudy_1.png" becomes
        // "a/static_nightcloudy_1.png", which extracts "nightcloudy". "tstorms" becomes
        // "lightning" so the LIGHTNING branch can match.
        String url = anUrl.replace("nt_", "night");
        url = url.replace("tstorms", "lightning");
        String front = "static_";
        String back = "_";
        int ind1 = url.indexOf(front);
        if (ind1 != -1) {
            // The search starts after "static_" so the underscore inside the marker itself is not
            // taken as the end.
            int end = url.indexOf(back, ind1 + front.length());
            if (end != -1) {
                filename = url.substring(ind1 + front.length(), end);
            }
        }

        // Move the night marker to the end so the condition prefix can be matched
        if (filename.contains("night")) {
            // Example: "nightpartlycloudy" becomes "partlycloudynight", which passes
            // startsWith("partlycloudy") and then gives ICON_NIGHT_PARTLY_CLOUDY.
            filename = filename.replace("night", "");
            filename += "night";
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("WeatherBugIcon filename: " + anUrl + ", condition: "
                    + filename);
        }

		return getWeatherIconResource(filename);
	}

    /**
     * Method to get the icon image drawable resource for the ID passed in.
     */
    public static Drawable getIconImageDrawable(Context someContext, String anId) {
        // Returns null when anything in the lookup or drawable load throws, so callers must handle
        // a null drawable.
        Drawable icon;

        if (TextUtils.isEmpty(anId)) {
            anId = GENERIC_FILENAME;
        }
        else {
            // Hyphens become underscores so, for example, "go-ask-mom.png" matches the table key
            // "go_ask_mom.png". Other characters and case are left unchanged.
            anId = anId.replaceAll("-", "_");
        }
        try {
            Resources res = someContext.getResources();
            // Never 0 here: getIconImageResource replaces a 0 from the name lookup with
            // GENERIC_ICON.
            int resId = getIconImageResource(someContext, anId);
            icon = res.getDrawable(resId);
        }
        catch (Exception e1) {
            DebugLog.ex("Error", e1);
            icon = null;
        }

        return icon;
    }

    /**
     * Method to get the drawable resource for the name passed in.
     */
    public static int getIconImageResource(Context aContext, String aName) {
        // Lookup order: exact table key, then the "ic_" name lookup, then GENERIC_ICON when that
        // lookup reports 0. A null name misses the table, and the NullPointerException it then
        // causes inside getIconResourceIdByName is caught there, also giving GENERIC_ICON.
        int rid;
        if (ICON_ID_MAP.containsKey(aName)) {
            rid = ICON_ID_MAP.get(aName);
        }
        else {
            rid = getIconResourceIdByName(aContext, aName);
            if (rid == 0) {
                rid = GENERIC_ICON;
            }
        }
        return rid;
    }

    /**
     * Example: "Traffic.png" has "png" and the preceding character removed, is lowercased and
     * prefixed, giving "ic_traffic". It is then looked up as
     * "com.galrevex.kdfw:drawable/ic_traffic". Removal runs before lowercasing and is
     * case-sensitive, so "Traffic.PNG" becomes "ic_traffic.png".
     */
    public static int getIconResourceIdByName(Context aContext,
            String searchName) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getIconResourceIdByName(" + aContext + ", "
                    + searchName + ")" + " +++ ");
        }
        int resID;
        try {
            String filenameStr = PRE_FILENAME_STR
                    + searchName.replaceAll(FILENAME_EXT_STR, "").toLowerCase(Locale.US);
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("Resource Filename = [" + filenameStr + "]");
            }
            // getIdentifier returns 0 when no such drawable exists, and that 0 goes back to the
            // caller unchanged. Only the exception path substitutes GENERIC_ICON.
            resID = aContext.getResources().getIdentifier(
                    DRAWABLE_PATH + filenameStr, null, null);
        }
        catch (Exception e1) {
            DebugLog.ex("Error Getting resource", e1);
            resID = GENERIC_ICON;
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getIconResourceIdByName() - " + resID + " --- ");
        }

        return resID;
    }

    /**
     * Branches are tried top to bottom and the first match wins, so order decides the result for
     * strings holding several words. A null input returns -1, which is not a resource id. Input
     * matching no branch, including the empty string, keeps the ICON_CLEAR default.
     */
    public static int getWeatherIconResource(String filename) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getWeatherIconResource(" + filename + ") +++ ");
        }

        int retInt = ICON_CLEAR;
        if (filename == null) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.v(" --- getWeatherIconResource() - " + -1
                        + " --- ");
            }
            return -1;
        }
        // The "clear" prefix is tested first, so "clearnight" gives ICON_CLEAR_NIGHT and any other
        // "clear..." string keeps ICON_CLEAR, even if it contains rain or snow.
        if (filename.startsWith(CLEAR)) {
            if (filename.contains(NIGHT))
                retInt = ICON_CLEAR_NIGHT;
        }
        else if (filename.contains(MIX)) {
            retInt = ICON_CLOUD_SNOW_RAIN;
        }
        else if (filename.contains(SLEET)) {
            retInt = ICON_SLEET;
        }
        else if (filename.contains(LIGHTNING)) {
            // A "mostlyclear" or "partlycloudy" prefix selects the sun-and-clouds version.
            // Example: "partlycloudylightning" gives ICON_SUN_CLOUDS_LIGHTNING, while "lightning"
            // alone gives ICON_STORM.
            if (filename.startsWith("mostlyclear")
                    || filename.startsWith("partlycloudy")) {
                retInt = ICON_SUN_CLOUDS_LIGHTNING;
            }
            else {
                retInt = ICON_STORM;
            }
        }
        else if (filename.contains(RAIN)) {
            if (filename.startsWith("mostlyclear")
                    || filename.startsWith("partlycloudy")) {
                retInt = ICON_SUN_CLOUDS_RAIN;
            }
            else {
                retInt = ICON_RAIN;
                // Reached only without a sun prefix: "lightrain" gives ICON_LIGHT_RAIN, but
                // "partlycloudylightrain" already took ICON_SUN_CLOUDS_RAIN above.
                if (filename.contains("lightrain")) {
                    retInt = ICON_LIGHT_RAIN;
                }
            }
        }
        else if (filename.contains(SNOW)) {
            if (filename.startsWith("mostlyclear")
                    || filename.startsWith("partlycloudy")) {
                retInt = ICON_SUN_CLOUDS_SNOW;
            }
            else {
                retInt = ICON_SNOW;
            }
        }
        else if (filename.startsWith("mostlyclear")) {
            retInt = ICON_MOSTLY_CLEAR;
            if (filename.contains(NIGHT)) {
                retInt = ICON_CLEAR_NIGHT;
            }
        }
        else if (filename.startsWith("cloudy")) {
            retInt = ICON_CLOUDY;
            if (filename.contains(NIGHT)) {
                retInt = ICON_CLOUDY_NIGHT;
            }
        }
        else if (filename.startsWith("mostlycloudy")) {
            retInt = ICON_MOSTLY_CLOUDY;
            if (filename.contains(NIGHT)) {
                retInt = ICON_CLOUDY_NIGHT;
            }
        }
        else if (filename.startsWith("partlycloudy")) {
            retInt = ICON_PARTLY_CLOUDY;
            if (filename.contains(NIGHT)) {
                retInt = ICON_NIGHT_PARTLY_CLOUDY;
            }
        }

        return retInt;
    }


    /**
     * Method to get the weather trim drawable based on the icon select value.
     */
    public static int getWeatherTrim(int iconSelectValue, boolean dayLight) {
        // Codes are grouped so several share one trim. Only the cloudy group (3, 4, 6) and the
        // default use dayLight. Any code not listed, such as 1, 2, 7, zero, negatives or values
        // above 16, gets the sunny trim by day or the clear-night trim by night.
        int sourceTrim;
        switch(iconSelectValue) {
            case 3:
            case 4:
            case 6:
                sourceTrim = TRIM_CLOUDY;
                if (!dayLight) {
                    sourceTrim = TRIM_CLOUDY_NIGHT;
                }
                break;
            // These are the same codes that getCurrentWeatherIcon maps to light rain,
            // sun-clouds-rain and rain hero icons.
            case 5:
            case 9:
            case 10:
                sourceTrim = TRIM_RAINY;
                break;
            // Codes 8, 13, 15 and 16 share the snow trim, although their hero icons differ
            // (sun-clouds-snow, sleet, cloud-snow-rain and snow).
            case 8:
            case 13:
            case 15:
            case 16:
                sourceTrim = TRIM_SNOW;
                break;
            case 11:
            case 12:
                sourceTrim = TRIM_LIGHTNING;
                break;
            case 14:
                sourceTrim = TRIM_HAIL;
                break;
            default:
                sourceTrim = TRIM_SUNNY;
                if (!dayLight) {
                    sourceTrim = TRIM_CLEAR_NIGHT;
                }
                break;
        }

        return sourceTrim;
    }

    /**
     * Method to get the weather icon based on the icon select value.
     */
    public static int getCurrentWeatherIcon(int iconSelectValue, boolean dayLight) {
        // Each listed code maps to its own hero icon. Only codes 1, 3, 6 and the default switch to
        // a night version when dayLight is false. Code 7 has no case and, like 1, falls to the
        // default clear icon. Example: code 3 at night gives ICON_NIGHT_PARTLY_CLOUDY_HERO, while
        // getWeatherTrim gives TRIM_CLOUDY_NIGHT for the same input.
        int weatherIcon;
        switch(iconSelectValue) {
            case 1:
                weatherIcon = ICON_CLEAR_HERO;
                if (!dayLight) {
                    weatherIcon = ICON_CLEAR_NIGHT_HERO;
                }
                break;
            case 2:
                weatherIcon = ICON_HAZE_HERO;
                break;
            case 3:
                weatherIcon = ICON_PARTLY_CLOUDY_HERO;
                if (!dayLight) {
                    weatherIcon = ICON_NIGHT_PARTLY_CLOUDY_HERO;
                }
                break;
            // Fog has no night version, so code 4 returns the same hero icon whatever dayLight is.
            case 4:
                weatherIcon = ICON_FOG_HERO;
                break;
            case 5:
                weatherIcon = ICON_LIGHT_RAIN_HERO;
                break;
            case 6:
                weatherIcon = ICON_CLOUDY_HERO;
                if (!dayLight) {
                    weatherIcon = ICON_CLOUDY_NIGHT_HERO;
                }
                break;
            case 8:
                weatherIcon = ICON_SUN_CLOUDS_SNOW_HERO;
                break;
            case 9:
                weatherIcon = ICON_SUN_CLOUDS_RAIN_HERO;
                break;
            case 10:
                weatherIcon = ICON_RAIN_HERO;
                break;
            case 11:
                weatherIcon = ICON_STORM_HERO;
                break;
            case 12:
                weatherIcon = ICON_SUN_CLOUDS_LIGHTNING_HERO;
                break;
            case 13:
                weatherIcon = ICON_SLEET_HERO;
                break;
            case 14:
                weatherIcon = ICON_HAIL_HERO;
                break;
            case 15:
                weatherIcon = ICON_CLOUD_SNOW_RAIN_HERO;
                break;
            case 16:
                weatherIcon = ICON_SNOW_HERO;
                break;
            default:
                weatherIcon = ICON_CLEAR_HERO;
                if (!dayLight) {
                    weatherIcon = ICON_CLEAR_NIGHT_HERO;
                }
                break;
        }

        return weatherIcon;
    }

    public static String getRawFileName(int rawId) {
        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ getRawFileName(" + rawId + ") +++ ");

        // Builds an android.resource URI by appending the numeric id after the package name, for
        // example rawId 5 ends in "/5". The id is not checked against existing resources.
        String retStr = "android.resource://com.galrevex.kdfw/" + rawId;

        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ getRawFileName() - " + retStr + " +++ ");

        return retStr;
    }
}
