/*
 * Holds the yieldmo block's enabled flag, read from JSON and passed through a Parcel as one byte.
 * writeToParcel stores 1 for true and 0 for false, and the Parcel constructor treats only 1 as
 * true, so the single-byte layout must match on both sides.
 */
package com.valreren.android.library.uberfeed.assets.adsystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;

import org.json.JSONObject;

public final class YieldmoData extends BaseGenericAsset {
    /* Parcel data */
    public static final Parcelable.Creator<YieldmoData> CREATOR = new Parcelable.Creator<YieldmoData>() {
        @Override
        public YieldmoData createFromParcel(Parcel in) {
            return new YieldmoData(in);
        }

        @Override
        public YieldmoData[] newArray(int size) {
            return new YieldmoData[size];
        }
    };

    /* Members */
    public static final String ENABLED = "enabled";

    /* Properties */
    public boolean enabled = false;

    public YieldmoData() {
    }

    /**
     * Create a new instance of YieldmoData from a JSONObject.
     *
     * @param jsonObject
     */
    public YieldmoData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optBoolean gives false when enabled is missing, so yieldmo stays off unless the JSON
            // turns it on.
            enabled = jsonObject.optBoolean(ENABLED);
        }
    }

    /**
     * Create a new instance of YieldmoData from a Parcel.
     *
     * @param in
     */
    public YieldmoData(Parcel in) {
        this();
        if (in != null) {
            // Reads back the one byte written by writeToParcel; 1 means enabled, anything else
            // disabled.
            enabled = (in.readByte() == 1);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("YieldmoData [enabled=").append(enabled)
                .append("]");
        return builder.toString();
    }

    /**************************************
     * Parcelable
     **************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
    }
}
