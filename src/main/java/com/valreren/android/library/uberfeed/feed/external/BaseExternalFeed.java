/*
 * A feed that holds a plain list of assets plus an optional error. It starts with an empty list,
 * and getFeedItems hands that list out directly. For a Parcel, the list travels inside a Bundle
 * under the "assets" key, and the Parcel constructor reads it back with Asset's class loader. Only
 * the list crosses a Parcel.
 */
package com.valreren.android.library.uberfeed.feed.external;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.assets.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseExternalFeed
 * 
 * 
 */
public class BaseExternalFeed implements Feed {

    /** JSON assets element */
    public static final String ASSETS = "assets";

    /** Holds the entities in this feed */
    public List<Asset> mAssets;

    /** The error of the last load, if any */
    private Throwable mError;

    /**
     * Constructor
     */
    public BaseExternalFeed() {
        super();
        // Starting non-null means getFeedItems returns a list even before anything is added.
        mAssets = new ArrayList<Asset>();
    }

    // Feed definition

    /** {@inheritDoc} */
    @Override
    public List<Asset> getFeedItems() {
        // The live list, not a copy.
        return mAssets;
    }

    /** {@inheritDoc} */
    @Override
    public void setError(Throwable error) {
        mError = error;
    }

    /** {@inheritDoc} */
    @Override
    public Throwable getError() {
        return mError;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasError() {
        return mError != null;
    }

    // Object definition

    /** {@inheritDoc} */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("BaseExternalFeed [mAssets=");
        builder.append(mAssets);
        builder.append("]");
        return builder.toString();
    }

    //
    // Parcelable
    //

    /** {@inheritDoc} */
    public static final Parcelable.Creator<BaseExternalFeed> CREATOR = new Parcelable.Creator<BaseExternalFeed>() {

        /** {@inheritDoc} */
        public BaseExternalFeed createFromParcel(Parcel p) {
            return new BaseExternalFeed(p);
        }

        /** {@inheritDoc} */
        public BaseExternalFeed[] newArray(int size) {
            return new BaseExternalFeed[size];
        }

    };

    /**
     * Constructor for Parcelable interface
     * 
     * @param p
     */
    public BaseExternalFeed(Parcel p) {
        this();
        if (p != null) {
            if (mAssets == null) {
                mAssets = new ArrayList<Asset>();
            }
            // Asset's class loader is needed so the Bundle can rebuild the Parcelable asset
            // objects.
            final Bundle bundle = p.readBundle(Asset.class.getClassLoader());
            if (bundle != null) {
                // Replaces the empty list from this() with the one written by writeToParcel.
                mAssets = bundle.getParcelableArrayList(ASSETS);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        if (mAssets == null) {
            // Ensures an empty list is written rather than null.
            mAssets = new ArrayList<Asset>();
        }
        final Bundle bundle = new Bundle();
        // The cast needs the list to be an ArrayList at run time, or a ClassCastException follows,
        // and every element must be Parcelable for the Bundle to hold it.
        bundle.putParcelableArrayList(ASSETS, (ArrayList<? extends Parcelable>)mAssets);
        // One Bundle is written, matching the single readBundle in the Parcel constructor.
        p.writeBundle(bundle);
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

}
