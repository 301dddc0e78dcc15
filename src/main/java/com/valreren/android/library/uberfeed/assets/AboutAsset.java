package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An About asset
 * 
 * 
 * 
 */

public class AboutAsset extends BaseAsset {

	/**
	 * Constructor
	 * 
	 */

    public AboutAsset() {
		super();
	}
	
	/**
	 * Constructor from parcel
     * 
     * @param in The parcel to use
	 * 
	 */

    public AboutAsset(Parcel in) {
        // Adds no fields, so parcel reading and writing are entirely those of BaseAsset.
        super(in);
    }

	/**
	 * CREATOR required for the Parcelable interface
	 * 
	 */

	public static final Parcelable.Creator<AboutAsset> CREATOR = new Parcelable.Creator<AboutAsset>() {
		@Override
		public AboutAsset createFromParcel(Parcel in) {
			// Rebuilds an AboutAsset so the subtype survives unparcelling. BaseAsset's CREATOR
			// would return a plain BaseAsset.
			return new AboutAsset(in);
		}

		@Override
		public AboutAsset[] newArray(int size) {
			return new AboutAsset[size];
		}
    };
}
