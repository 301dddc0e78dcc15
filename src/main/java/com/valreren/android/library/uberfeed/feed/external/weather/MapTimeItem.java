/*
 * Holds one time label string on top of BaseFeedItem. The label is parceled after the base data
 * and joins the base fields in sameFields and fieldsHashCode.
 */
package com.valreren.android.library.uberfeed.feed.external.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;

/**
 * A map time item.
 */
public class MapTimeItem extends BaseFeedItem {
	
	/**
	 * As a date-format pattern this yields an hour such as "3 PM".
	 */
	public final static String		TIME_FORMAT = "h a";
	/**
	 * Starts as null, but a parceled copy of a null time comes back as "".
	 */
	public String	time = null;

	public MapTimeItem() {
		super();
	}	
	
	public MapTimeItem(Parcel in) {
		super(in);
		
		if (in != null) {
			time			= in.readString();
		}
	}

	public static final Parcelable.Creator<MapTimeItem> CREATOR = new Parcelable.Creator<MapTimeItem>() {
		public MapTimeItem createFromParcel(Parcel in) {
			return new MapTimeItem(in);
		}

		public MapTimeItem[] newArray(int size) {
			return new MapTimeItem[size];
		}
	};

	@Override
	public String toString() {
		String base = super.toString();
		String tempStr = ", Time : " + time;

		return base + tempStr; 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString((time == null) ? "" : time);
	}
	
	@Override
	protected boolean sameFields(BaseFeedItem that) {
		// The cast runs only if the base check passes; TextUtils.equals counts two nulls as equal
		// but null and "" as different.
		return super.sameFields(that) && TextUtils.equals(time, ((MapTimeItem) that).time);
	}

	@Override
	protected int fieldsHashCode() {
		int result = super.fieldsHashCode();
		
		// Example: with time "" (hash 0), the result is 31 times the base hash.
		result = 31 * result + ((time != null) ? time.hashCode() : 0);
		
		return result;
	}

}
