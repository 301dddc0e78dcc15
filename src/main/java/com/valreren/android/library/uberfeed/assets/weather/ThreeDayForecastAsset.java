/*
 * A forecast asset tagged "wxc_forecast_threeday" with no fields or overrides of its own; because
 * it keeps ForecastAsset's toString, its text starts with "ForecastAsset [".
 */
package com.valreren.android.library.uberfeed.assets.weather;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ThreeDayForecastAsset extends ForecastAsset {

	public ThreeDayForecastAsset() {

		type = "wxc_forecast_threeday";
	}

	/**
	 * Makes unparceling return this subclass from the ForecastAsset layout.
	 */
	public static final Parcelable.Creator<ThreeDayForecastAsset> CREATOR = new Parcelable.Creator<ThreeDayForecastAsset>() {

		@Override
		public ThreeDayForecastAsset createFromParcel(Parcel source) {

			return new ThreeDayForecastAsset(source);
		}

		@Override
		public ThreeDayForecastAsset[] newArray(int size) {

			return new ThreeDayForecastAsset[size];
		}
	};

	public ThreeDayForecastAsset(Parcel in) {

		super(in);
	}

	public ThreeDayForecastAsset(JSONObject jsonObject) {

		super(jsonObject);
	}
}
