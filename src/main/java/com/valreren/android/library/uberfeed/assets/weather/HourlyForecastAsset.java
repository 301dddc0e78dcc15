/*
 * A forecast asset tagged "wxc_forecast_hourly" that adds nothing to ForecastAsset except its
 * toString label; all three URLs, including the offset added to the hourly URL during JSON
 * parsing, come from the parent.
 */
package com.valreren.android.library.uberfeed.assets.weather;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HourlyForecastAsset extends ForecastAsset {

	public HourlyForecastAsset() {

		type = "wxc_forecast_hourly";
	}

	@Override
	public String toString() {

		final StringBuilder builder = new StringBuilder();
		builder.append("HourlyForecastAsset [toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Lets unparceling return this subclass while reading the ForecastAsset layout.
	 */
	public static final Parcelable.Creator<HourlyForecastAsset> CREATOR = new Parcelable.Creator<HourlyForecastAsset>() {

		@Override
		public HourlyForecastAsset createFromParcel(Parcel source) {

			return new HourlyForecastAsset(source);
		}

		@Override
		public HourlyForecastAsset[] newArray(int size) {

			return new HourlyForecastAsset[size];
		}
	};

	public HourlyForecastAsset(Parcel in) {

		super(in);
	}

	public HourlyForecastAsset(JSONObject jsonObject) {

		super(jsonObject);
	}
}
