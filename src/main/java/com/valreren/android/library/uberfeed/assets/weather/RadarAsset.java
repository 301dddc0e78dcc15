/*
 * A map asset tagged "wxc_radar" that relies on BaseMapAsset for its sources list, JSON parsing,
 * parceling, equality and hashing, and adds only its own toString label and CREATOR.
 */
package com.valreren.android.library.uberfeed.assets.weather;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RadarAsset extends BaseMapAsset {

	public static final String SOURCES = "sources";

	/**
	 * Only the no-argument constructor sets the type tag.
	 */
	public RadarAsset() {

		type = "wxc_radar";
	}

	@Override
	public String toString() {

		final StringBuilder builder = new StringBuilder();
		builder.append("RadarAsset [toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	public static final Parcelable.Creator<RadarAsset> CREATOR = new Parcelable.Creator<RadarAsset>() {

		@Override
		public RadarAsset createFromParcel(Parcel source) {

			return new RadarAsset(source);
		}

		@Override
		public RadarAsset[] newArray(int size) {

			return new RadarAsset[size];
		}
	};

	public RadarAsset(Parcel in) {

		super(in);
	}

	public RadarAsset(JSONObject jsonObject) {

		super(jsonObject);
	}
}
