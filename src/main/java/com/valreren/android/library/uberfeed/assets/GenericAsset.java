/*
 * An asset that carries only ad-system data and a stats URL and exposes them through the Asset
 * getters. It is parcelled as the ad data followed by the URL.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;

public class GenericAsset extends BaseGenericAsset {

	/**
	 * Starts as an empty AdSystemData, so the getter never returns null unless the field is
	 * reassigned.
	 */
	public AdSystemData adSystemData = new AdSystemData();
	public String	 statsUrl	  = "";

	public GenericAsset() {
		super();
	}

	@Override
	public AdSystemData getAdSystemData() {
		return adSystemData;
	}

	@Override
	public String getStatsUrl() {
		return statsUrl;
	}

	@Override
	public boolean isBreaking() {
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("GenericAsset [adSystemData=").append(adSystemData)
			   .append(", statsUrl=").append(statsUrl).append("]");
		return builder.toString();
	}

	public static final Parcelable.Creator<GenericAsset> CREATOR = new Parcelable.Creator<GenericAsset>() {
		@Override
		public GenericAsset createFromParcel(Parcel source) {
			return new GenericAsset(source);
		}

		@Override
		public GenericAsset[] newArray(int size) {
			return new GenericAsset[size];
		}
	};

	/**
	 * Reads the ad data and then the URL, the same order as writeToParcel. Without a parcel the
	 * defaults from the field initialisers stay in place.
	 */
	public GenericAsset(Parcel parcel) {
		this();
		if (parcel != null) {
			this.adSystemData = parcel.readParcelable(AdSystemData.class.getClassLoader());

			this.statsUrl = parcel.readString();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writing swaps a null ad-data field for a new empty instance, which changes this object
		// as a side effect of parcelling.
		if (this.adSystemData == null) {
			this.adSystemData = new AdSystemData();
		}

		parcel.writeParcelable(this.adSystemData, flags);
		parcel.writeString(this.statsUrl);
	}
}
