/*
 * Holds one hour of a forecast on top of BaseFeedItem: temperature, precipitation, wind speed and
 * wind direction as strings, and the hour as a Date. Parceling writes the four strings and then
 * the date as epoch milliseconds, and the Parcel constructor reads them back in that order.
 * sameFields and fieldsHashCode add these five values to the base comparison and hash.
 */
package com.valreren.android.library.uberfeed.feed.external.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;

import java.util.Date;

/**
 * A hourly forecast item
 */
public class HourlyForecastItem extends BaseFeedItem {
	
	/**
	 * As a date-format pattern this yields text such as "3:05 PM".
	 */
	public final static String		TIME_FORMAT_WXC = "h:mm a";
	
	/**
	 * Temperature and precipitation start as null, unlike the wind fields, which start as "".
	 */
	public String	temperature = null;
	public String	precipitation = null;
	public Date		date = null;
	public String	windSpeed = "";
	public String	windDirection = "";
	/**
	 * listIndex is not written to the Parcel and is not part of equality or hashing, so a parceled
	 * copy has 0.
	 */
	public int		listIndex = 0;

	public HourlyForecastItem() {
		super();
	}	
	
	public HourlyForecastItem(Parcel in) {
		super(in);
		
		if (in != null) {
			temperature			= in.readString();
			precipitation		= in.readString();
			windSpeed			= in.readString();
			windDirection		= in.readString();
			// A date written as null arrives as new Date(0), the epoch, not as null.
			date				= new Date(in.readLong());
		}
	}

	public static final Parcelable.Creator<HourlyForecastItem> CREATOR = new Parcelable.Creator<HourlyForecastItem>() {
		public HourlyForecastItem createFromParcel(Parcel in) {
			return new HourlyForecastItem(in);
		}

		public HourlyForecastItem[] newArray(int size) {
			return new HourlyForecastItem[size];
		}
	};

	@Override
	public String toString() {
		String base = super.toString();
		String tempStr = ", Temperature : " + temperature;
		String precipStr = ", Precipitation : " + precipitation;
		String dateStr = ", Date: " + date;
		String windStr = ", Wind Speed: " + windSpeed;
		String windDirStr = ", Wind Direction: " + windDirection;

		return base + tempStr + precipStr + dateStr + windStr + windDirStr; 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString((temperature == null) ? "" : temperature);
		dest.writeString((precipitation == null) ? "" : precipitation);
		dest.writeString((windSpeed == null) ? "" : windSpeed);
		dest.writeString((windDirection == null) ? "" : windDirection);
		// A null date is written as 0 milliseconds.
		dest.writeLong((date == null) ? 0 : date.getTime());
	}
	
	@Override
	protected boolean sameFields(BaseFeedItem o) {
		if (!super.sameFields(o)) {
			return false;
		}
		HourlyForecastItem that = (HourlyForecastItem) o;
		// Dates compare with Date.equals, meaning the same millisecond; two null dates count as
		// equal.
		return TextUtils.equals(temperature, that.temperature) && TextUtils.equals(precipitation, that.precipitation)
				&& TextUtils.equals(windSpeed, that.windSpeed) && TextUtils.equals(windDirection, that.windDirection)
				&& ((date == null) ? (that.date == null) : date.equals(that.date));
	}

	@Override
	protected int fieldsHashCode() {
		int result = super.fieldsHashCode();
		
		result = 31 * result + ((temperature != null) ? temperature.hashCode() : 0);
		result = 31 * result + ((precipitation != null) ? precipitation.hashCode() : 0);
		result = 31 * result + ((windSpeed != null) ? windSpeed.hashCode() : 0);
		result = 31 * result + ((windDirection != null) ? windDirection.hashCode() : 0);
		result = 31 * result + ((date != null) ? date.hashCode() : 0);
		
		return result;
	}

}
