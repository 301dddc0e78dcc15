/*
 * Adds no state of its own to MenuItemAsset. The JSON and Parcel constructors hand their input
 * straight to the superclass, and CREATOR rebuilds instances through the Parcel constructor, so
 * the parcel layout is entirely the superclass's.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WebAsset extends MenuItemAsset {
    /* Parcel data */
    public static final Parcelable.Creator<WebAsset> CREATOR = new Parcelable.Creator<WebAsset>() {
        public WebAsset createFromParcel(Parcel in) {
            return new WebAsset(in);
        }

        public WebAsset[] newArray(int size) {
            return new WebAsset[size];
        }
    };

    public WebAsset() {
    }

    /**
     * Create a new instance of WebAsset from a JSONObject.
     *
     * @param jsonObject
     */
    public WebAsset(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Wraps the superclass description so logs show the concrete type.
        builder.append("WebAsset [toString()=").append(super.toString())
                .append("]");
        return builder.toString();
    }

    public WebAsset(Parcel in) {
        super(in);
    }
}
