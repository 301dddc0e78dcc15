/*
 * Keeps a list of WeatherSources on top of the inherited weather asset data, filled from a JSON
 * "sources" array or from a Parcel. writeToParcel appends a Bundle after the parent's data, and
 * the Parcel constructor reads the parent part first and then that Bundle, so both must keep this
 * order. equals and hashCode extend the parent's results with the list.
 */
package com.valreren.android.library.uberfeed.assets.weather;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseMapAsset extends BaseWeatherAsset {

	public static final String SOURCES = "sources";

	public List<WeatherSources> weatherSources = new ArrayList<WeatherSources>();

	public BaseMapAsset() {
	}

	@Override
	public String toString() {

		final StringBuilder builder = new StringBuilder();
		builder.append("BaseMapAsset [weatherSources=");
		builder.append(weatherSources);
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
				+ ((weatherSources == null) ? 0 : weatherSources.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		// The parent decides first; the list is then compared with List.equals, which checks
		// WeatherSources entries pairwise in order.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof BaseMapAsset)) {
			return false;
		}
		BaseMapAsset other = (BaseMapAsset) obj;
		if (weatherSources == null) {
			if (other.weatherSources != null) {
				return false;
			}
		} else if (!weatherSources.equals(other.weatherSources)) {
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

		// A null list is swapped for an empty one, so the Bundle always carries a list under the
		// key.
		if (weatherSources == null) {

			weatherSources = new ArrayList<WeatherSources>();
		}

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("WeatherSources",
				(ArrayList<WeatherSources>) weatherSources);

		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator<BaseMapAsset> CREATOR = new Parcelable.Creator<BaseMapAsset>() {

		@Override
		public BaseMapAsset createFromParcel(Parcel source) {

			return new BaseMapAsset(source);
		}

		@Override
		public BaseMapAsset[] newArray(int size) {

			return new BaseMapAsset[size];
		}
	};

	public BaseMapAsset(Parcel in) {

		super(in);

		if (in != null) {

			// This class's loader lets the Bundle rebuild WeatherSources objects; the key read
			// here must match the one written in writeToParcel.
			Bundle bundle = in.readBundle(BaseMapAsset.class.getClassLoader());
			if (bundle != null) {

				weatherSources = bundle.getParcelableArrayList("WeatherSources");
			}
		}
	}

	public BaseMapAsset(JSONObject jsonObject) {

		super(jsonObject);

		if (jsonObject != null) {

			final JSONArray sources = jsonObject.optJSONArray(SOURCES);
			// A fresh list is made even when the "sources" key is absent, which leaves an empty
			// list.
			weatherSources = new ArrayList<WeatherSources>();

			if (sources != null) {

				final int length = sources.length();
				for (int i = 0; i < length; i++) {

					// Entries that are not JSON objects are skipped, so [{...}, 5, {...}] yields
					// two sources.
					final JSONObject data = sources.optJSONObject(i);

					if (data != null) {

						final WeatherSources weatherSource = new WeatherSources(data);
						if (weatherSource != null) {

							weatherSources.add(weatherSource);
						}
					}
				}
			}
		}
	}
}
