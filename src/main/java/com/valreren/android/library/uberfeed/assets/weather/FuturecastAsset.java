/*
 * A map asset tagged "wxc_futurecast" with no fields of its own: parsing, parceling, equals and
 * hashCode come from BaseMapAsset, including its list of weather sources.
 */
package com.valreren.android.library.uberfeed.assets.weather;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FuturecastAsset extends BaseMapAsset {

	public FuturecastAsset() {

		type = "wxc_futurecast";
	}

	@Override
	public String toString() {

		final StringBuilder builder = new StringBuilder();
		builder.append("FuturecastAsset [toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Its own CREATOR makes unparceling produce a FuturecastAsset, reading the layout that
	 * BaseMapAsset writes.
	 */
	public static final Parcelable.Creator<FuturecastAsset> CREATOR = new Parcelable.Creator<FuturecastAsset>() {

		@Override
		public FuturecastAsset createFromParcel(Parcel source) {

			return new FuturecastAsset(source);
		}

		@Override
		public FuturecastAsset[] newArray(int size) {

			return new FuturecastAsset[size];
		}
	};

	public FuturecastAsset(Parcel in) {

		super(in);
	}

	public FuturecastAsset(JSONObject jsonObject) {

		super(jsonObject);
	}
}
