/*
 * Holds one day of a forecast on top of BaseFeedItem: the day label, minimum and maximum
 * temperature, and maximum precipitation, all as strings. The Parcel constructor and writeToParcel
 * share one field order (day, min, max, precipitation), so both must change together.
 */
package com.valreren.android.library.uberfeed.feed.external.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;

/**
 * A daily forecast item.
 */
public class DailyForecastItem extends BaseFeedItem {
	
	public String	day = "";
	public String	maxTemperature = "";
	public String	minTemperature = "";
	public String	maxPrecipitation = "";

	public DailyForecastItem() {
		super();
	}	

	public DailyForecastItem(Parcel in) {
		super(in);

		if (in != null) {
			day				= in.readString();
			minTemperature	= in.readString();
			maxTemperature	= in.readString();
			maxPrecipitation = in.readString();
		}
	}

	public static final Parcelable.Creator<DailyForecastItem> CREATOR = new Parcelable.Creator<DailyForecastItem>() {
		public DailyForecastItem createFromParcel(Parcel in) {
			return new DailyForecastItem(in);
		}

		public DailyForecastItem[] newArray(int size) {
			return new DailyForecastItem[size];
		}
	};
	
	public String getDay() {
		// Substitutes "----" for a null day so display text never shows "null"; an empty day is
		// returned as is.
		return (day != null) ? day : "----";
	}

	@Override
	public String toString() {
		String base = super.toString();
		String tempStr = ", Day : " + getDay();
		String tempMinStr = ", Min Temp : " + minTemperature;
		String tempMaxStr = ", Max Temp : " + maxTemperature;
		String precipitationStr = ", Max Precipitation : " + maxPrecipitation;

		return base + tempStr + tempMinStr + tempMaxStr + precipitationStr;
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Null strings are written as "", so a null day becomes "" after a round trip, and getDay
		// then returns "" rather than "----".
		dest.writeString((day == null) ? "" : day);
		dest.writeString((minTemperature == null) ? "" : minTemperature);
		dest.writeString((maxTemperature == null) ? "" : maxTemperature);
		dest.writeString((maxPrecipitation == null) ? "" : maxPrecipitation);
	}
	
}
