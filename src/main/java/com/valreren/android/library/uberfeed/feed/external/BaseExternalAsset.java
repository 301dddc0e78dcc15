/*
 * An asset type that adds nothing to GenericAsset and passes both construction routes, empty and
 * from a Parcel, straight through to it.
 */
package com.valreren.android.library.uberfeed.feed.external;

import android.os.Parcel;

import com.valreren.android.library.uberfeed.assets.GenericAsset;

/**
 * BaseExternalAsset
 * 
 * 
 */
public class BaseExternalAsset extends GenericAsset {

    /**
     * Constructor
     */
    public BaseExternalAsset() {
        super();
    }

    //
    // Parcelable
    //

    /**
     * Constructor
     * 
     * @param p
     */
    public BaseExternalAsset(Parcel p) {
        super(p);
    }

}
