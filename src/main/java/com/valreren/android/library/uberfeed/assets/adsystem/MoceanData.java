/*
 * Holds the mocean block's zone_id and custom_params, with -1 as the default zone that isActive
 * tests against. The JSON constructor reads both keys, converting custom_params to a map through
 * its string form. Parceling writes the zone as an int followed by the map flattened to a JSON
 * string, and the Parcel constructor reads them back in that order.
 */
package com.valreren.android.library.uberfeed.assets.adsystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;
import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MoceanData extends BaseGenericAsset {
    /* Parcel data */
    public static final Parcelable.Creator<MoceanData> CREATOR = new Parcelable.Creator<MoceanData>() {
        @Override
        public MoceanData createFromParcel(Parcel in) {
            return new MoceanData(in);
        }

        @Override
        public MoceanData[] newArray(int size) {
            return new MoceanData[size];
        }
    };

    /* Members */
    public static final String ZONE_ID = "zone_id";
    public static final String CUSTOM_PARAMS = "custom_params";

    /* Properties */
    public int zoneId = -1;

    public Map<String, Object> customParams = new HashMap<String, Object>();

    public MoceanData() {
    }

    /**
     * Create a new instance of MoceanData from a JSONObject.
     *
     * @param jsonObject
     */
    public MoceanData(JSONObject jsonObject) {
        if (jsonObject != null) {
            zoneId = jsonObject.optInt(ZONE_ID);
            JSONObject json_custom_params = jsonObject.optJSONObject(CUSTOM_PARAMS);
            if (json_custom_params != null) {
                customParams = DataUtilities.jsonToMap(json_custom_params.toString());
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MoceanData [zoneId=").append(zoneId)
                .append(", customParams=").append(customParams)
                .append("]");
        return builder.toString();
    }

    /**
     * isActive is false only while zoneId is -1, which is what the no-argument constructor and a
     * null JSON object leave behind; any other number, including 0, counts as active.
     */
    public boolean isActive() {
        return zoneId != -1;
    }

    public MoceanData(Parcel in) {
        this();
        if (in != null) {
            // The int must be read before the string, as writeToParcel writes them; swapping them
            // would misread the parcel.
            zoneId = in.readInt();
            customParams = DataUtilities.jsonToMap(in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        /* Zone ID */
        dest.writeInt(zoneId);
        /* Custom Params */
        dest.writeString(DataUtilities.mapToJsonString(customParams));
    }
}
