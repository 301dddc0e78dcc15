/*
 * A menu item that takes its ad-system data and stats URL from another asset and leaves every
 * other field at the MenuItemAsset defaults. Its parcel form is the same as MenuItemAsset's.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

public class BlackbirdHomeAsset extends MenuItemAsset {

	/**
	 * Only these two values are copied from the source, so its title, URL and icon stay at their
	 * defaults.
	 */
	public BlackbirdHomeAsset(Asset from) {
		super();
		this.adSystemData = from.getAdSystemData();
		this.statsUrl = from.getStatsUrl();
	}

	public static final Parcelable.Creator<BlackbirdHomeAsset> CREATOR = new Parcelable.Creator<BlackbirdHomeAsset>() {

		@Override
		public BlackbirdHomeAsset createFromParcel(Parcel source) {
			return new BlackbirdHomeAsset(source);
		}

		@Override
		public BlackbirdHomeAsset[] newArray(int size) {
			return new BlackbirdHomeAsset[size];
		}

	};

	/**
	 * Reads exactly what the superclass wrote, because writeToParcel adds nothing of its own.
	 */
	public BlackbirdHomeAsset(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
