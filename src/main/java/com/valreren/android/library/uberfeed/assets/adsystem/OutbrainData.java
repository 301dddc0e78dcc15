/*
 * Holds one disabled flag for the outbrain block, taken from JSON and round-tripped through a
 * Parcel as a single byte. writeToParcel encodes true as 1 and false as 0, and the Parcel
 * constructor decodes by comparing with 1, so both sides must keep using one byte.
 */
package com.valreren.android.library.uberfeed.assets.adsystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;

import org.json.JSONObject;

public final class OutbrainData extends BaseGenericAsset {
    /* Parcel data */
    public static final Parcelable.Creator<OutbrainData> CREATOR = new Parcelable.Creator<OutbrainData>() {
        @Override
        public OutbrainData createFromParcel(Parcel in) {
            return new OutbrainData(in);
        }

        @Override
        public OutbrainData[] newArray(int size) {
            return new OutbrainData[size];
        }
    };

    /* Members */
    public static final String DISABLED = "disabled";

    /* Properties */
    public boolean disabled = false;

    public OutbrainData() {
    }

    /**
     * Create a new instance of OutbrainData from a JSONObject.
     *
     * @param jsonObject
     */
    public OutbrainData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing disabled key makes optBoolean return false, leaving outbrain enabled by
            // default.
            disabled = jsonObject.optBoolean(DISABLED);
        }
    }

    /**
     * Create a new instance of OutbrainData from a Parcel.
     *
     * @param in
     */
    public OutbrainData(Parcel in) {
        this();
        if (in != null) {
            // Only a byte equal to 1 gives true, e.g. 0 and any other value both give false.
            disabled = (in.readByte() == 1);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OutbrainData [disabled=").append(disabled)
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
        dest.writeByte((byte) (disabled ? 1 : 0));
    }
}
