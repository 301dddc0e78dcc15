/*
 * Holds the custom_params object of the admarvel block as a map. JSON input is converted with
 * DataUtilities.jsonToMap. For parceling, the map is flattened to one JSON string by
 * mapToJsonString and turned back into a map by the String form of jsonToMap, so writeToParcel and
 * the Parcel constructor each handle exactly one string and nothing from the superclass.
 */
package com.valreren.android.library.uberfeed.assets.adsystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;
import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AdMarvelData extends BaseGenericAsset {
    /* Parcel data */
    public static final Parcelable.Creator<AdMarvelData> CREATOR = new Parcelable.Creator<AdMarvelData>() {
        @Override
        public AdMarvelData createFromParcel(Parcel in) {
            return new AdMarvelData(in);
        }

        @Override
        public AdMarvelData[] newArray(int size) {
            return new AdMarvelData[size];
        }
    };

    /* Members */
    public static final String CUSTOM_PARAMS = "custom_params";

    /* Properties */
    public Map<String, Object> customParams = new HashMap<String, Object>();

    public AdMarvelData() {
    }

    /**
     * Create a new instance of AdMarvelData from a JSONObject.
     *
     * @param jsonObject
     */
    public AdMarvelData(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject json_custom_params = jsonObject.optJSONObject(CUSTOM_PARAMS);
            // When the JSON is null or lacks a custom_params object, customParams stays the empty
            // HashMap from its initializer rather than becoming null.
            if (json_custom_params != null) {
                customParams = DataUtilities.jsonToMap(json_custom_params);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AdMarvelData [customParams=").append(customParams)
                .append("]");
        return builder.toString();
    }

    public AdMarvelData(Parcel in) {
        this();
        if (in != null) {
            // Reads the single string that writeToParcel wrote, so the two methods must change
            // together if a field is added.
            customParams = DataUtilities.jsonToMap(in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        /** custom_params **/
        dest.writeString(DataUtilities.mapToJsonString(customParams));
    }
}
