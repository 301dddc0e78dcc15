/*
 * Describes one weather source by a name, a data URL and a legend URL, built from a JSON object or
 * a Parcel and held inside BaseMapAsset's list. Its parcel data is just the three strings. equals
 * and hashCode use only those fields, so two sources with the same strings compare equal, and
 * BaseMapAsset's list equality follows from that.
 */
package com.valreren.android.library.uberfeed.assets.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;

import org.json.JSONObject;

public class WeatherSources extends BaseGenericAsset {

	public static final String DATA_URL = "data_url";
	public static final String LEGEND_URL = "legend_url";
	public static final String NAME = "name";

	public String name = "";
	public String dataUrl = "";
	public String legendUrl = "";

	public WeatherSources() {
	}

	@Override
	public String toString() {

		final StringBuilder builder = new StringBuilder();
		builder.append("WeatherSources [name=");
		builder.append(name);
		builder.append(", dataUrl=");
		builder.append(dataUrl);
		builder.append(", legendUrl=");
		builder.append(legendUrl);
		builder.append(", toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((dataUrl == null) ? 0 : dataUrl.hashCode());
		result = prime * result
				+ ((legendUrl == null) ? 0 : legendUrl.hashCode());
		// With all three fields empty, each string hash is 0 and the result is
		// 31*(31*(31*1+0)+0)+0 = 29791.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof WeatherSources)) {
			return false;
		}
		WeatherSources other = (WeatherSources) obj;
		if (dataUrl == null) {
			if (other.dataUrl != null) {
				return false;
			}
		} else if (!dataUrl.equals(other.dataUrl)) {
			return false;
		}
		if (legendUrl == null) {
			if (other.legendUrl != null) {
				return false;
			}
		} else if (!legendUrl.equals(other.legendUrl)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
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

		// Nulls become empty strings; the order name, data URL, legend URL must match the reads in
		// the Parcel constructor.
		dest.writeString(name == null ? "" : name);
		dest.writeString(dataUrl == null ? "" : dataUrl);
		dest.writeString(legendUrl == null ? "" : legendUrl);
	}

	public static final Parcelable.Creator<WeatherSources> CREATOR = new Parcelable.Creator<WeatherSources>() {

		@Override
		public WeatherSources createFromParcel(Parcel source) {

			return new WeatherSources(source);
		}

		@Override
		public WeatherSources[] newArray(int size) {

			return new WeatherSources[size];
		}
	};

	public WeatherSources(Parcel in) {

		// With a null Parcel or a null JSON object, the fields keep their empty-string defaults.
		if (in != null) {

			name = in.readString();
			dataUrl = in.readString();
			legendUrl = in.readString();
		}
	}

	public WeatherSources(JSONObject jsonObject) {

		if (jsonObject != null) {

			// optString returns "" for a missing key, so absent fields stay empty rather than
			// null.
			name = jsonObject.optString(NAME);
			dataUrl = jsonObject.optString(DATA_URL);
			legendUrl = jsonObject.optString(LEGEND_URL);
		}
	}
}
