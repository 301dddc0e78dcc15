/*
 * Holds a single disabled flag for the nativo block. The flag is read from JSON with optBoolean
 * and carried through a Parcel as one byte. writeToParcel stores true as 1 and false as 0, and the
 * Parcel constructor turns the byte back into true only when it equals 1.
 */
package com.valreren.android.library.uberfeed.assets.adsystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;

import org.json.JSONObject;

public final class NativoData extends BaseGenericAsset {
    /* Parcel data */
    public static final Parcelable.Creator<NativoData> CREATOR = new Parcelable.Creator<NativoData>() {
        @Override
        public NativoData createFromParcel(Parcel in) {
            return new NativoData(in);
        }

        @Override
        public NativoData[] newArray(int size) {
            return new NativoData[size];
        }
    };

    /* Members */
    public static final String DISABLED = "disabled";

    /* Properties */
    public boolean disabled = false;

    public NativoData() {
    }

    /**
     * Create a new instance of NativoData from a JSONObject.
     *
     * @param jsonObject
     */
    public NativoData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optBoolean returns false when the key is missing, so the flag stays off unless the
            // JSON sets it.
            disabled = jsonObject.optBoolean(DISABLED);
        }
    }

    /**
     * Create a new instance of NativoData from a Parcel.
     *
     * @param in
     */
    public NativoData(Parcel in) {
        this();
        if (in != null) {
            // Reads the one byte that writeToParcel writes; any value other than 1 reads as false.
            disabled = (in.readByte() == 1);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NativoData [disabled=").append(disabled)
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
