/*
 * Holds the taboola block's header text, item count and custom_params map. The JSON constructor
 * fills each field from its key, falling back to an empty header, a count of -1 and an empty map.
 * Parceling writes the header, the count and the map flattened to a JSON string by
 * DataUtilities.mapToJsonString, and the Parcel constructor reads the three back in that same
 * order.
 */
package com.valreren.android.library.uberfeed.assets.adsystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;
import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class TaboolaData extends BaseGenericAsset {
    /* Parcel data */
    public static final Parcelable.Creator<TaboolaData> CREATOR = new Parcelable.Creator<TaboolaData>() {
        @Override
        public TaboolaData createFromParcel(Parcel in) {
            return new TaboolaData(in);
        }

        @Override
        public TaboolaData[] newArray(int size) {
            return new TaboolaData[size];
        }
    };

    /* Members */
    public static final String HEADER = "header";
    public static final String COUNT = "count";
    public static final String CUSTOM_PARAMS = "custom_params";

    /* Properties */
    public String header = "";

    /**
     * -1 (not set) when the JSON object is null or has no count.
     */
    public int count = -1;

    public Map<String, Object> customParams = new HashMap<String, Object>();

    public TaboolaData() {
    }

    /**
     * Create a new instance of TaboolaData from a JSONObject.
     *
     * @param jsonObject
     */
    public TaboolaData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optString yields an empty string when header is absent, so header is not left null.
            header = jsonObject.optString(HEADER);
            count = jsonObject.optInt(COUNT, -1);
            JSONObject json_custom_params = jsonObject.optJSONObject(CUSTOM_PARAMS);
            if (json_custom_params != null) {
                // A missing custom_params keeps the initializer's empty map rather than null.
                customParams = DataUtilities.jsonToMap(json_custom_params);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TaboolaData [customParams=").append(customParams)
                .append(", header=").append(header).append(", count=")
                .append(count).append("]");
        return builder.toString();
    }

    public TaboolaData(Parcel in) {
        this();
        if (in != null) {
            // The order is header, count, custom params, exactly as writeToParcel writes them;
            // changing one side alone shifts every later read.
            header = in.readString();
            count = in.readInt();
            customParams = DataUtilities.jsonToMap(in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        /* Header */
        dest.writeString(header);
        /* Count */
        dest.writeInt(count);
        /* Custom Params */
        dest.writeString(DataUtilities.mapToJsonString(customParams));
    }
}
