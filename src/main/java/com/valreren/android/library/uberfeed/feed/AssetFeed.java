/*
 * Wraps a single asset read from the "item" element of a JSON result and keeps the weather info
 * from its "wx_info" element through the base class. The feed items it reports are that asset's
 * related assets, not the asset itself. A JSON object and a Parcel are the two ways to build it,
 * and only the asset is carried across a Parcel. Equality and hash code combine the base-class
 * state with the asset.
 */
package com.valreren.android.library.uberfeed.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.AssetFactory;
import com.valreren.android.library.uberfeed.assets.BaseAsset;

import java.util.List;

import org.json.JSONObject;

/**
 * AssetFeed
 * 
 * 
 */
public class AssetFeed extends BaseFeed {

    /** JSON item element */
    public static final String ASSET_ITEM = "item";

    /** Single asset item */
    public Asset assetItem;

    /**
     * Constructor
     */
    public AssetFeed() {
        super();
    }

    /**
     * @param result
     */
    public AssetFeed(JSONObject result) {
        super();
        if (result != null) {
            // optJSONObject gives null when "item" is missing or is not an object, and the factory
            // is then handed null.
            final JSONObject itemJson = result.optJSONObject(ASSET_ITEM);
            assetItem = AssetFactory.getAsset(itemJson);
            // This replaces the empty WxInfo the base constructor created; with a null result that
            // default stays.
            setWxInfo(result.optJSONObject(WX_INFO));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Asset> getFeedItems() {
        List<Asset> resultList = null;
        if (assetItem != null && assetItem instanceof BaseAsset) {
            BaseAsset baseAsset = (BaseAsset)assetItem;
            if (baseAsset != null) {
                // This is the asset's own list, not a copy, so a caller that changes it changes
                // the asset.
                resultList = baseAsset.relatedAssets;
            }
        }
        // Null when there is no asset or when it is not a BaseAsset.
        return resultList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("AssetFeed [assetItem=");
        builder.append(assetItem);
        builder.append(", toString()=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The base hash is folded in first; for example, with a base hash h and no asset the
        // result is 31 * h.
        result = prime * result + ((assetItem == null) ? 0 : assetItem.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The base check already rejects null and non-BaseFeed objects and compares the error and
        // weather info; the next check narrows it to this type.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof AssetFeed)) {
            return false;
        }
        AssetFeed other = (AssetFeed)obj;
        if (assetItem == null) {
            if (other.assetItem != null) {
                return false;
            }
        } else if (!assetItem.equals(other.assetItem)) {
            return false;
        }
        return true;
    }

    //
    // Parcelable
    //

    /** {@inheritDoc} */
    public static final Parcelable.Creator<AssetFeed> CREATOR = new Parcelable.Creator<AssetFeed>() {

        /** {@inheritDoc} */
        public AssetFeed createFromParcel(Parcel p) {
            return new AssetFeed(p);
        }

        /** {@inheritDoc} */
        public AssetFeed[] newArray(int size) {
            return new AssetFeed[size];
        }

    };

    /**
     * Constructor for Parcelable interface
     * 
     * @param p
     */
    public AssetFeed(Parcel p) {
        this();
        if (p != null) {
            // The asset is rebuilt with Asset's class loader, while the weather info and error
            // keep the defaults from this().
            assetItem = p.readParcelable(Asset.class.getClassLoader());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Writes only the asset, matching the single read in the Parcel constructor; the two must
        // stay in step.
        p.writeParcelable(assetItem, flags);
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

}
