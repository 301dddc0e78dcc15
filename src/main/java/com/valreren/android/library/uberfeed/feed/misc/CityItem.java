/*
 * One city: a zip code, a city/state label, coordinates and an optional ForecastAsset, made
 * Parcelable so it can move between Android components. The string constructor fills only the zip
 * code and label from a "###"-separated entry split out by CityItems. Coordinates and the forecast
 * are assigned from outside or read back from a Parcel. Equality covers all five fields, and
 * CityItems uses it to drop duplicates.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;
import com.valreren.android.library.uberfeed.assets.weather.ForecastAsset;

public class CityItem extends BaseGenericAsset
{

	public String zipCode = "";
	public String cityState = "";
	public String longitude = "";
	public String latitude = "";
	public ForecastAsset forecastAsset;

	public CityItem()
	{
	}

	public CityItem(final String cityStringItem)
	{
		if (cityStringItem != null)
		{
			// The zip code is everything before the first "###". An entry without "###" makes
			// indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
			zipCode = cityStringItem.substring(0, cityStringItem.indexOf("###"));
			// The label is everything after the last '#'. For "12345###Town, ST", zipCode is
			// "12345" and cityState is "Town, ST". A '#' inside the label would cut it short.
			cityState = cityStringItem.substring(cityStringItem.lastIndexOf("#") + 1);
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("CityItem [");
		builder.append("zipCode=");
		builder.append(zipCode);
		builder.append(", cityState=");
		builder.append(cityState);
		builder.append(", longitude=");
		builder.append(longitude);
		builder.append(", latitude=");
		builder.append(latitude);
		builder.append(", forecastAsset=");
		builder.append(forecastAsset);
		builder.append("]");
		return builder.toString();
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (cityState == null ? 0 : cityState.hashCode());
		result = prime * result + (forecastAsset == null ? 0 : forecastAsset.hashCode());
		result = prime * result + (latitude == null ? 0 : latitude.hashCode());
		result = prime * result + (longitude == null ? 0 : longitude.hashCode());
		// Hashing is null-safe over the same five fields as equals, so equal items get the same
		// hash.
		result = prime * result + (zipCode != null ? zipCode.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		if (obj == null)
		{
			return false;
		}
		else if (obj instanceof CityItem)
		{
			final CityItem other = (CityItem) obj;
			if (cityState == null)
			{
				if (other.cityState != null) return false;
			}
			else if (!cityState.equals(other.cityState)) return false;
			if (forecastAsset == null)
			{
				if (other.forecastAsset != null) return false;
			}
			else if (!forecastAsset.equals(other.forecastAsset)) return false;
			if (latitude == null)
			{
				if (other.latitude != null) return false;
			}
			else if (!latitude.equals(other.latitude)) return false;
			if (longitude == null)
			{
				if (other.longitude != null) return false;
			}
			else if (!longitude.equals(other.longitude)) return false;
			if (zipCode == null)
			{
				if (other.zipCode != null) return false;
			}
			else if (!zipCode.equals(other.zipCode)) return false;
			return true;
		}
		else
		{
			return false;
		}
	}

	// ////////////////////////////////////
	// /// Parcel/Parcelable Methods /////
	// //////////////////////////////////
	@Override
	public int describeContents()
	{
		return 0;
	}

	/*
	 * Reconstruct from a parcel
	 */
	public CityItem(final Parcel in)
	{
		this();
		if (in != null)
		{
			// Fields are read in the exact order writeToParcel writes them: four strings, then the
			// forecast.
			zipCode = in.readString();
			cityState = in.readString();
			longitude = in.readString();
			latitude = in.readString();
			// ForecastAsset's class loader is needed to rebuild the forecast, and a null written
			// by writeParcelable comes back as null.
			forecastAsset = in.readParcelable(ForecastAsset.class.getClassLoader());
		}
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeString(zipCode);
		dest.writeString(cityState);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeParcelable(forecastAsset, flags);
		
		return;
	}

	public static final Parcelable.Creator<CityItem> CREATOR = new Parcelable.Creator<CityItem>()
	{
		public CityItem createFromParcel(final Parcel in)
		{
			return new CityItem(in);
		}

		public CityItem[] newArray(final int size)
		{
			return new CityItem[size];
		}
	};

}
