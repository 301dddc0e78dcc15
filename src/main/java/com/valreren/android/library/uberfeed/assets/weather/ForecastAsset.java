/*
 * Carries three weather URLs (conditions, forecast, hourly) read from JSON keys or from a Parcel,
 * and is the base of the hourly and three-day forecast types. The JSON constructor adds a
 * local-time offset parameter to the hourly URL, while the Parcel path restores the URLs exactly
 * as written. A parceled copy therefore keeps the offset once and does not add it again. Parcel
 * data follows the parent's data in the order conditions, forecast, hourly.
 */
package com.valreren.android.library.uberfeed.assets.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valreren.android.library.utilities.SharedUtilities;

import org.json.JSONObject;

public class ForecastAsset extends BaseWeatherAsset {

	public static final String CONDITIONS_URL = "conditions_url";
	public static final String FORECAST_URL = "forecast_url";
	public static final String HOURLY_URL = "hourly_url";
	public static final String OFFSET = "&offset=";

	public String conditionsUrl = "";
	public String forecastUrl = "";
	public String hourlyUrl = "";

	/**
	 * Only this constructor sets the type tag; the Parcel and JSON constructors do not assign it
	 * here.
	 */
	public ForecastAsset() {

		type = "wxc_forecast";
	}

	@Override
	public String toString() {

		final StringBuilder builder = new StringBuilder();
		builder.append("ForecastAsset [conditionsUrl=");
		builder.append(conditionsUrl);
		builder.append(", forecastUrl=");
		builder.append(forecastUrl);
		builder.append(", hourlyUrl=");
		builder.append(hourlyUrl);
		builder.append(", toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((conditionsUrl == null) ? 0 : conditionsUrl.hashCode());
		result = prime * result
				+ ((forecastUrl == null) ? 0 : forecastUrl.hashCode());
		result = prime * result
				+ ((hourlyUrl == null) ? 0 : hourlyUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof ForecastAsset)) {
			return false;
		}
		ForecastAsset other = (ForecastAsset) obj;
		if (conditionsUrl == null) {
			if (other.conditionsUrl != null) {
				return false;
			}
		} else if (!conditionsUrl.equals(other.conditionsUrl)) {
			return false;
		}
		if (forecastUrl == null) {
			if (other.forecastUrl != null) {
				return false;
			}
		} else if (!forecastUrl.equals(other.forecastUrl)) {
			return false;
		}
		if (hourlyUrl == null) {
			if (other.hourlyUrl != null) {
				return false;
			}
		} else if (!hourlyUrl.equals(other.hourlyUrl)) {
			return false;
		}
		return true;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		super.writeToParcel(dest, flags);
		// Nulls are written as empty strings, so a round trip turns a null URL into "".
		dest.writeString(conditionsUrl == null ? "" : conditionsUrl);
		dest.writeString(forecastUrl == null ? "" : forecastUrl);
		dest.writeString(hourlyUrl == null ? "" : hourlyUrl);
	}

	public static final Parcelable.Creator<ForecastAsset> CREATOR = new Parcelable.Creator<ForecastAsset>() {

		@Override
		public ForecastAsset createFromParcel(Parcel source) {

			return new ForecastAsset(source);
		}

		@Override
		public ForecastAsset[] newArray(int size) {

			return new ForecastAsset[size];
		}
	};

	public ForecastAsset(Parcel in) {

		super(in);

		if (in != null) {

			// Read in the same order that writeToParcel writes them, after super(in) has consumed
			// the parent's part.
			conditionsUrl = in.readString();
			forecastUrl = in.readString();
			hourlyUrl = in.readString();
		}
	}

	public ForecastAsset(JSONObject jsonObject) {

		super(jsonObject);

		if (jsonObject != null) {

			// optString gives "" for a missing key, so absent URLs stay empty rather than null.
			conditionsUrl = jsonObject.optString(CONDITIONS_URL);
			forecastUrl = jsonObject.optString(FORECAST_URL);
			hourlyUrl = jsonObject.optString(HOURLY_URL);

			// An empty or missing hourly URL gets no offset; otherwise "h?a=1" becomes
			// "h?a=1&offset=" followed by the value from SharedUtilities.getGmtToLocalOffset().
			if (!TextUtils.isEmpty(hourlyUrl)) {
				hourlyUrl += OFFSET + SharedUtilities.getGmtToLocalOffset();
			}
		}
	}
}
