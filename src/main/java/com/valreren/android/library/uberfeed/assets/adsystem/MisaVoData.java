/*
 * Carries the misavo custom_params map through a Parcel as a single JSON string. writeToParcel
 * serializes the map with DataUtilities.mapToJsonString, and the Parcel constructor rebuilds it
 * with the String form of jsonToMap. Nothing from BaseGenericAsset is written or read, so the
 * parcel holds exactly that one string.
 */
package com.valreren.android.library.uberfeed.assets.adsystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;
import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the custom_params object of the misavo block as a map, empty unless JSON supplies that
 * object.
 */
public final class MisaVoData extends BaseGenericAsset {
    /* Parcel data */
    public static final Parcelable.Creator<MisaVoData> CREATOR = new Parcelable.Creator<MisaVoData>() {
        @Override
        public MisaVoData createFromParcel(Parcel in) {
            return new MisaVoData(in);
        }

        @Override
        public MisaVoData[] newArray(int size) {
            return new MisaVoData[size];
        }
    };

    /* Members */
    public static final String CUSTOM_PARAMS = "custom_params";

    /* Properties */
    public Map<String, Object> customParams = new HashMap<String, Object>();

    public MisaVoData() {
    }

    /**
     * Create a new instance of MisaVoData from a JSONObject.
     *
     * @param jsonObject
     */
    public MisaVoData(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject json_custom_params = jsonObject.optJSONObject(CUSTOM_PARAMS);
            if (json_custom_params != null) {
                // The nested object goes straight through the JSONObject form of jsonToMap, with
                // no string round trip.
                customParams = DataUtilities.jsonToMap(json_custom_params);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MisaVoData [customParams=").append(customParams).append("]");
        return builder.toString();
    }

    public MisaVoData(Parcel in) {
        this();
        if (in != null) {
            // Must read exactly the one string that writeToParcel wrote; adding a field means
            // adding a matching read and write at the same position.
            customParams = DataUtilities.jsonToMap(in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        /* Custom Params */
        dest.writeString(DataUtilities.mapToJsonString(customParams));
    }
}
