/*
 * Menu item asset for video that adds no state of its own: every constructor hands its JSON or
 * Parcel straight to MenuItemAsset. writeToParcel, equals and hashCode are not overridden, so the
 * inherited versions apply and the Parcel constructor reads exactly what the inherited
 * writeToParcel wrote.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** 
 * video asset
 */
public class VideoAsset extends MenuItemAsset {
    /**
     * createFromParcel builds the object through the VideoAsset Parcel constructor, so the
     * restored object keeps this class.
     */
    public static final Parcelable.Creator<VideoAsset> CREATOR = new Parcelable.Creator<VideoAsset>() {

	@Override
	public VideoAsset createFromParcel(Parcel in) {
	    return new VideoAsset(in);
	}

	@Override
	public VideoAsset[] newArray(int size) {
	    return new VideoAsset[size];
	}
    };

    public VideoAsset() {
    }

    public VideoAsset(JSONObject json) {
	super(json);
    }
    
    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("VideoAsset [toString()=");
	builder.append(super.toString());
	builder.append("]");
	return builder.toString();
    }

    public VideoAsset(Parcel in) {
	super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
