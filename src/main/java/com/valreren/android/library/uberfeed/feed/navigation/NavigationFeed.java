/*
 * Collects the sections of a navigation response: product info, the navigation asset list, ad
 * systems, comment system, app upgrade, share settings, beacons and weather info, each read from
 * its own key of one JSON object. The asset list doubles as the feed's items through getFeedItems.
 * Parceling carries only that asset list inside a Bundle; the other sections come back from a
 * parcel as the defaults set by the field initializers. Equality and hashing start from BaseFeed
 * and then cover the seven fields declared here.
 */
package com.valreren.android.library.uberfeed.feed.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.BaseFeed;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;
import com.valreren.android.library.uberfeed.feed.misc.Beacons;
import com.valreren.android.library.uberfeed.utilities.AssetUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Defines all navigation assets
 */
public class NavigationFeed extends BaseFeed {

    /**
     * Private key used both for the JSON array and for the Bundle entry in the parcel, so reading
     * and writing stay matched.
     */
    private static final String NAVIGATION_ASSETS = "navigation";

    public static final String SHARE = "share";
    public static final String PRODUCT_INFO = "product_info";
    public static final String AD_SYSTEMS = "ad_systems";
    public static final String COMMENT_SYSTEM = "comment_system";
    public static final String APP_UPGRADE = "app_upgrade";
    public static final String BEACONS = "beacons";

    /**
     * Every section starts as an empty instance, so the default constructor yields no null
     * sections.
     */
    public Share share = new Share();
    public ProductInfo productInfo = new ProductInfo();
    public AdSystems adSystems = new AdSystems();
    public CommentSystem commentSystem = new CommentSystem();
    public AppUpgrade appUpgrade = new AppUpgrade();
    public List<Asset> navigation = new ArrayList<Asset>();
    public Beacons beacons = new Beacons();

    public NavigationFeed() {
        super();
    }

    public NavigationFeed(JSONObject pJsonObject) {
        super();

        // With a null object the constructor keeps the field defaults; otherwise each section
        // constructor gets optJSONObject's result, which is null for a missing key, and
        // CommentSystem and Share keep empty values on null.
        if (pJsonObject != null) {
            this.productInfo = new ProductInfo(pJsonObject.optJSONObject(PRODUCT_INFO));
            this.navigation = AssetUtilities.getAssetsFromJson(pJsonObject.optJSONArray(NAVIGATION_ASSETS));
            this.adSystems = new AdSystems(pJsonObject.optJSONObject(AD_SYSTEMS));
            this.commentSystem = new CommentSystem(pJsonObject.optJSONObject(COMMENT_SYSTEM));
            this.appUpgrade = new AppUpgrade(pJsonObject.optJSONObject(APP_UPGRADE));
            this.share = new Share(pJsonObject.optJSONObject(SHARE));
            this.beacons = new Beacons(pJsonObject.optJSONObject(BEACONS));
            // setWxInfo is inherited from BaseFeed and receives null when "wx_info" is absent.
            this.setWxInfo(pJsonObject.optJSONObject("wx_info"));
        }
    }

    /**
     * Returns the live list, not a copy, so changes by callers alter this feed; final keeps
     * subclasses from redirecting it.
     */
    @Override
    public final List<Asset> getFeedItems() {
        return this.navigation;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NavigationFeed [share=");
        builder.append(this.share);
        builder.append(", productInfo=");
        builder.append(this.productInfo);
        builder.append(", adSystems=");
        builder.append(this.adSystems);
        builder.append(", commentSystem=");
        builder.append(this.commentSystem);
        builder.append(", appUpgrade=");
        builder.append(this.appUpgrade);
        builder.append(", beacons=");
        builder.append(this.beacons);
        builder.append(", navigation=");
        builder.append(this.navigation);
        builder.append(", toString()=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Seeds with BaseFeed's hash so inherited state contributes, then folds in each section
        // with null counted as 0.
        int result = super.hashCode();
        result = prime * result + ((this.adSystems == null) ? 0 : this.adSystems.hashCode());
        result = prime * result + ((this.appUpgrade == null) ? 0 : this.appUpgrade.hashCode());
        result = prime * result + ((this.commentSystem == null) ? 0 : this.commentSystem.hashCode());
        result = prime * result + ((this.navigation == null) ? 0 : this.navigation.hashCode());
        result = prime * result + ((this.productInfo == null) ? 0 : this.productInfo.hashCode());
        result = prime * result + ((this.share == null) ? 0 : this.share.hashCode());
        result = prime * result + ((this.beacons == null) ? 0 : this.beacons.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) return true;
        // BaseFeed's equals runs first, so inherited state must match before any section is
        // compared.
        if (!super.equals(pObject)) return false;
        if (!(pObject instanceof NavigationFeed)) return false;
        NavigationFeed other = (NavigationFeed) pObject;
        if (this.adSystems == null) {
            if (other.adSystems != null) return false;
        } else if (!this.adSystems.equals(other.adSystems)) return false;
        if (this.appUpgrade == null) {
            if (other.appUpgrade != null) return false;
        } else if (!this.appUpgrade.equals(other.appUpgrade)) return false;
        if (this.commentSystem == null) {
            if (other.commentSystem != null) return false;
        } else if (!this.commentSystem.equals(other.commentSystem)) return false;
        if (this.navigation == null) {
            if (other.navigation != null) return false;
        } else if (!this.navigation.equals(other.navigation)) return false;
        if (this.productInfo == null) {
            if (other.productInfo != null) return false;
        } else if (!this.productInfo.equals(other.productInfo)) return false;
        if (this.share == null) {
            if (other.share != null) return false;
        } else if (!this.share.equals(other.share)) return false;
        if (this.beacons == null) {
            if (other.beacons != null) return false;
        } else if (!this.beacons.equals(other.beacons)) return false;
        return true;
    }

    /**
     * Android rebuilds parceled NavigationFeed instances through this static CREATOR, which
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<NavigationFeed> CREATOR = new Parcelable.Creator<NavigationFeed>() {

        @Override
        public NavigationFeed createFromParcel(Parcel pParcel) {
            return new NavigationFeed(pParcel);
        }

        @Override
        public NavigationFeed[] newArray(int pSize) {
            return new NavigationFeed[pSize];
        }
    };

    public NavigationFeed(Parcel pParcel) {
        // Calling this() first gives every section its default, since only the navigation list is
        // restored from the parcel.
        this();
        if (pParcel != null) {
            this.readFromParcel(pParcel);
        }
    }

    private void readFromParcel(Parcel pParcel) {
        if (this.navigation == null) {
            this.navigation = new ArrayList<Asset>();
        }

        // The Asset class loader lets the Bundle unmarshal the Asset parcelables; with no Bundle
        // the list stays empty, and a Bundle without the key leaves navigation null.
        Bundle bundle = pParcel.readBundle(Asset.class.getClassLoader());
        if (bundle != null) {
            this.navigation = bundle.getParcelableArrayList(NAVIGATION_ASSETS);
        }
    }

    @Override
    public void writeToParcel(Parcel pParcel, int pFlag) {
        if (this.navigation == null) {
            this.navigation = new ArrayList<Asset>();
        }

        Bundle args = new Bundle();
        // The cast needs navigation to be an ArrayList at runtime, otherwise ClassCastException is
        // thrown; the null check above guarantees at least an empty one.
        args.putParcelableArrayList(NAVIGATION_ASSETS, (ArrayList<Asset>) this.navigation);

        pParcel.writeBundle(args);
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }
}
