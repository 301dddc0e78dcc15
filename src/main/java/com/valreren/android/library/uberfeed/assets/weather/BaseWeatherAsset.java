/*
 * Adds no fields of its own: each constructor and writeToParcel pass straight to MenuItemAsset, so
 * its parcel layout is exactly the parent's, and the map and forecast assets build on it.
 */
package com.valreren.android.library.uberfeed.assets.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.MenuItemAsset;

import org.json.JSONObject;

public class BaseWeatherAsset extends MenuItemAsset {

	public BaseWeatherAsset() {
		super();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		super.writeToParcel(dest, flags);
	}

	/**
	 * Declared here so that unparceling through this type yields a BaseWeatherAsset rather than
	 * the parent type.
	 */
	public static final Parcelable.Creator<BaseWeatherAsset> CREATOR = new Parcelable.Creator<BaseWeatherAsset>() {

		@Override
		public BaseWeatherAsset createFromParcel(Parcel source) {

			return new BaseWeatherAsset(source);
		}

		@Override
		public BaseWeatherAsset[] newArray(int size) {

			return new BaseWeatherAsset[size];
		}
	};

	public BaseWeatherAsset(Parcel in) {

		super(in);
	}

	public BaseWeatherAsset(JSONObject jsonObject) {

		super(jsonObject);
	}
}
