/*
 * Gathers static helpers used across the feed library: string keys for parcels, display formatters
 * for weather readings and dates, a search for the first image among related assets, and
 * conversions between JSON text, org.json objects, maps and string lists. None of the helpers keep
 * state. Formatters fall back to a placeholder or an empty string when the input is empty or
 * SharedUtilities.isNumeric rejects it. The JSON helpers log parse failures and return empty
 * results instead of throwing.
 */
package com.valreren.android.library.uberfeed.utilities;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.BaseAsset;
import com.valreren.android.library.uberfeed.assets.ImageAsset;
import com.valreren.android.library.utilities.SharedUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataUtilities {
    //region Parcel Strings

    public static final String ALARMCLOCK_PARCEL_TYPE = "AlarmClockParcelType";
    public static final String PUSHALERT_PARCEL_TYPE = "PushAlertParcelType";
    public static final String PARCEL_TYPE = "BaseAsset";
    public static final String EXTERNAL_FEED_PARCEL_TYPE = "BaseExternalFeed";
    public static final String ABOUTINFO_PARCEL_TYPE = "AboutInfoParcelType";
    public static final String ABOUTINFO_SECTIONS_PARCEL_TYPE = "AboutInfoSectionsParcelType";
    public static final String MENU_POSITION_PARCEL = "MenuPosition";
    public static final String ITEMS_PARCEL_TYPE = "Items";
    public static final String NAVIGATION_POSITION_PARCEL = "NavigationPosition";
    public static final String NAVIGATION_ITEM = "NavigationItem";
    public static final String MENU_PARCEL_TYPE = "MenuItems";
    public static final String WEATHER_SOURCES_PARCEL = "WeatherSources";

    //endregion

    //region Formatting

    public static Spanned getFormattedTemperature(String rawNumber) {
        String temperature;
        // For example "72" becomes "72&deg" before Html.fromHtml turns the markup into a Spanned,
        // while null, empty or non-numeric input shows "----".
        if (TextUtils.isEmpty(rawNumber) || !SharedUtilities.isNumeric(rawNumber)) {
            temperature = "----";
        } else {
            temperature = rawNumber + "&deg";
        }
        return Html.fromHtml(temperature);
    }

    public static String getFormatedPrecipitation(String rawNumber) {
        String precipitation;
        // Null, empty, "0" and non-numeric input all display as "0%"; "45" displays as "45%".
        if (TextUtils.isEmpty(rawNumber) || rawNumber.equals("0") || !SharedUtilities.isNumeric(rawNumber)) {
            precipitation = "0";
        } else {
            precipitation = rawNumber;
        }
        return precipitation + "%";
    }

    public static String getFormattedPressure(String rawNumber) {
        String pressure = "";
        // Unlike temperature, a rejected value yields an empty string rather than a placeholder;
        // "30" becomes "30 in".
        if (!TextUtils.isEmpty(rawNumber) && SharedUtilities.isNumeric(rawNumber)) {
            pressure = rawNumber + " in";
        }
        return pressure;
    }

    public static String getFormattedVisibility(String rawNumber) {
        String visibility = "";
        if (!TextUtils.isEmpty(rawNumber) && SharedUtilities.isNumeric(rawNumber)) {
            visibility = rawNumber + " mi";
        }
        return visibility;
    }

    public static String getFormattedDate(Date date, String format) {
        String formattedDate;
        if (TextUtils.isEmpty(format) || date == null) {
            formattedDate = "";
        } else {
            // Locale.US keeps month and day names in English whatever the device locale; an
            // invalid pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException.
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            formattedDate = sdf.format(date);
        }
        return formattedDate;
    }

    //endregion

    //region Getter/Finder methods

    public static ImageAsset getFirstImage(List<Asset> assets) {
        // Only the related-asset lists of BaseAsset entries are searched, in order, not the
        // top-level entries themselves; a null list argument throws NullPointerException from the
        // loop.
        for (Asset asset : assets) {
            if (!(asset instanceof BaseAsset)) {
                continue;
            }
            BaseAsset baseAsset = (BaseAsset) asset;
            if (baseAsset.relatedAssets == null) {
                continue;
            }

            for (Asset imageCheck : baseAsset.relatedAssets) {
                if (imageCheck instanceof ImageAsset) {
                    return (ImageAsset) imageCheck;
                }
            }
        }
        return null;
    }

    public static <T> Map<String, T> jsonToMap(String str) {
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonToMap(json);
    }

    public static <T> Map<String, T> jsonToMap(JSONObject json) {
        Map<String, T> retMap = new HashMap<>();
        if (json != null) {
            try {
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // The cast to T is unchecked, so a value of another type, such as a nested
                    // JSONObject, fails only when the caller uses it; an exception part-way leaves
                    // the entries read so far in the map.
                    T value = (T) json.get(key);
                    retMap.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retMap;
    }

    public static String mapToJsonString(Map<String, Object> map) {
        // A null map gives an empty string, not the JSON text "null" or "{}".
        String jsonString = "";
        if (map != null) {
            JSONObject json = new JSONObject(map);
            jsonString = json.toString();
        }
        return jsonString;
    }

    public static String listToJsonString(List<String> list) {
        String jsonString = "";
        if (list != null) {
            JSONArray jsonArray = new JSONArray(list);
            jsonString = jsonArray.toString();
        }
        return jsonString;
    }

    public static List<String> jsonStringToList(String jsonString) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString turns non-string elements into their string form, so [1,true] gives
                // "1" and "true"; unparsable text gives an empty list.
                list.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    //endregion
}
