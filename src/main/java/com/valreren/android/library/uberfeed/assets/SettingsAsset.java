/*
 * A settings entry with no fields of its own, built empty or from a parcel through the BaseAsset
 * constructors.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingsAsset extends BaseAsset {

	// CREATOR
	public static final Parcelable.Creator<SettingsAsset> CREATOR = new Parcelable.Creator<SettingsAsset>() {

		@Override
		public SettingsAsset createFromParcel(Parcel in) {
			return new SettingsAsset(in);
		}

		@Override
		public SettingsAsset[] newArray(int size) {
			return new SettingsAsset[size];
		}

	};

	public SettingsAsset() {
		super();
	}

	/**
	 * Reads only what BaseAsset reads, since this class adds nothing to the parcel.
	 */
	public SettingsAsset(Parcel in) {
		super(in);
	}
}
