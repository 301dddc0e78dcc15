/*
 * Holds the current weather conditions for one city as display-ready strings plus a day/night
 * flag, layered on BaseFeedItem. It is Parcelable: writeToParcel appends its eighteen values after
 * the base class's data, and the Parcel constructor reads them back in the identical sequence
 * after super(in). Any field that is added or reordered must therefore change in both places. It
 * overrides neither sameFields nor fieldsHashCode, so comparisons and hashes use only the base
 * class's versions.
 */
package com.valreren.android.library.uberfeed.feed.external.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;

/**
 * A current conditions item.
 */
public class CurrentConditionsItem extends BaseFeedItem {
	/**
	 * All values are kept as text exactly as supplied; none is parsed into a number here, and each
	 * starts as "".
	 */
	public String		city						= "";				// City Name
	public String		stateAbbreviation			= "";				// State abbreviation
	public String		currentTemperature			= "";				// Current temperature
	public String		skyCondition				= "";				// Current Sky Condition
	/**
	 * Defaults to true, so an item that is never given this value reads as daytime.
	 */
	public boolean		dayLight					= true;				// false at night
	public String		sunrise						= "";				// Time of sunrise
	public String		sunset						= "";				// Time of sunset
	public String		feelsLike					= "";				// Current Feels Like Temperature
	public String		precipitation				= "";				// Current Precipitation
	public String		windSpeed					= "";				// Current Wind Speed
	public String		windDirection				= "";				// Current Wind Direction
	public String		dewPoint					= "";				// Current Dew Point
	public String		humidity					= "";				// Current humidity
	public String		pressure					= "";				// Current pressure
	public String		high						= "";				// Current High Temperature
	public String		low							= "";				// Current Low Temperature
	public String		visibility					= "";				// Current visibility
	public String		heatIndex					= "";				// Current heat index

	public CurrentConditionsItem() {
		super();
	}

	/**
	 * Read order mirrors writeToParcel, including the dayLight byte between skyCondition and
	 * sunrise; a null Parcel leaves the defaults in place.
	 */
	public CurrentConditionsItem(Parcel in) {
		super(in);
		
		if (in != null) {
			city						= in.readString();
			stateAbbreviation			= in.readString();
			currentTemperature			= in.readString();
			skyCondition				= in.readString();
			// 1 means daylight, and any other byte reads as night.
			dayLight					= (in.readByte() == 1) ? true : false;
			sunrise						= in.readString();
			sunset						= in.readString();
			feelsLike					= in.readString();
			precipitation				= in.readString();
			windSpeed					= in.readString();
			windDirection				= in.readString();
			dewPoint					= in.readString();
			humidity					= in.readString();
			pressure					= in.readString();
			high						= in.readString();
			low							= in.readString();
			visibility					= in.readString();
			heatIndex					= in.readString();
		}
	}

	public static final Parcelable.Creator<CurrentConditionsItem> CREATOR = new Parcelable.Creator<CurrentConditionsItem>() {
		public CurrentConditionsItem createFromParcel(Parcel in) {
			return new CurrentConditionsItem(in);
		}

		public CurrentConditionsItem[] newArray(int size) {
			return new CurrentConditionsItem[size];
		}
	};

	@Override
	public String toString() {
		// Base text comes first, then each field as a ", Label : value" fragment; feelsLike and
		// precipitation are not included in this text.
		String base = super.toString();
		String cityStr = ", City : " + city;
		String stateStr = ", StateAbbr : " + stateAbbreviation;
		String curTempStr = ", CurTemp : " + currentTemperature;
		String skyConditionStr = ", SkyCondition : " + skyCondition;
		String dayLightStr = ", DayLight : " + dayLight;
		String sunriseStr = ", Sunrise : " + sunrise;
		String sunsetStr = ", Sunset : " + sunset;
		String windSpeedStr = ", Wind Speed: " + windSpeed;
		String windDirStr = ", Wind Direction: " + windDirection;
		String dewPointStr = ", Dew Point: " + dewPoint;
		String humidityStr = ", Humidity: " + humidity;
		String pressureStr = ", Pressure: " + pressure;
		String highStr = ", High: " + high;
		String lowStr = ", Low: " + low;
		String visibilityStr = ", Visibility: " + visibility;
		String heatIndexStr = ", Heat Index: " + heatIndex;

		return base + cityStr + stateStr + curTempStr + skyConditionStr + dayLightStr + sunriseStr + sunsetStr + windSpeedStr + windDirStr + dewPointStr + humidityStr + pressureStr
			+ highStr + lowStr + visibilityStr + heatIndexStr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		// Null strings become "", so after a round trip no string field is null.
		dest.writeString((city == null) ? "" : city);
		dest.writeString((stateAbbreviation == null) ? "" : stateAbbreviation);
		dest.writeString((currentTemperature == null) ? "" : currentTemperature);
		dest.writeString((skyCondition == null) ? "" : skyCondition);
		// Stored as a single byte, 1 for true and 0 for false, matching the read in the Parcel
		// constructor.
		dest.writeByte((byte)(dayLight ? 1 : 0));
		dest.writeString((sunrise == null) ? "" : sunrise);
		dest.writeString((sunset == null) ? "" : sunset);
		dest.writeString((feelsLike == null) ? "" : feelsLike);
		dest.writeString((precipitation == null) ? "" : precipitation);
		dest.writeString((windSpeed == null) ? "" : windSpeed);
		dest.writeString((windDirection == null) ? "" : windDirection);
		dest.writeString((dewPoint == null) ? "" : dewPoint);
		dest.writeString((humidity == null) ? "" : humidity);
		dest.writeString((pressure == null) ? "" : pressure);
		dest.writeString((high == null) ? "" : high);
		dest.writeString((low == null) ? "" : low);
		dest.writeString((visibility == null) ? "" : visibility);
		dest.writeString((heatIndex == null) ? "" : heatIndex);
	}
}
