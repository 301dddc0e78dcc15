/*
 * A parcelable asset built by its CREATOR through the Parcel constructor, which hands the parcel
 * straight to BaseAsset; this class reads and writes nothing of its own.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds no fields, so its parcel layout is BaseAsset's alone.
 */
public class OptionsAsset extends BaseAsset {

	// CREATOR
	public static final Parcelable.Creator<OptionsAsset> CREATOR = new Parcelable.Creator<OptionsAsset>() {

		@Override
		public OptionsAsset createFromParcel(Parcel in) {
			return new OptionsAsset(in);
		}

		@Override
		public OptionsAsset[] newArray(int size) {
			return new OptionsAsset[size];
		}

	};

	public OptionsAsset() {
		super();
	}

	public OptionsAsset(Parcel in) {
		super(in);
	}
}
