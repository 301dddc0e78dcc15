/*
 * Holds the state shared by feeds: a weather info object and an optional recorded error. The
 * constructor always starts with a fresh WxInfo, and subclasses replace it through setWxInfo when
 * they parse a result. By default there are no feed items and nothing is written to a Parcel, so
 * subclasses override both. Equality and hash code are defined over the error and the weather info
 * only.
 */
package com.valreren.android.library.uberfeed.feed;

import android.os.Parcel;

import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.assets.Asset;

import java.util.List;

import org.json.JSONObject;

/**
 * BaseFeed
 * 
 * 
 */
public abstract class BaseFeed implements Feed {

    /** JSON wx_info element */
    public static final String WX_INFO = "wx_info";

    /** Provides WxInfo entity for this feed */
    public WxInfo wxInfo;

    /** Error recorded for this feed, if any */
    private Throwable mError;

    /**
     * Constructor
     */
    public BaseFeed() {
        super();
        // A fresh WxInfo here means a feed built without JSON still has weather info; the public
        // field can still be set to null, which equals and hashCode allow for.
        wxInfo = new WxInfo();
    }

    /**
     * Set the Wx Info object for this class
     * 
     * @param json
     */
    protected final void setWxInfo(final JSONObject json) {
        // A new WxInfo is built every time, even when json is null.
        this.wxInfo = new WxInfo(json);
    }

    // Getters / Setters

    /** {@inheritDoc} */
    @Override
    public List<Asset> getFeedItems() {
        // default implementation
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void setError(Throwable e) {
        this.mError = e;
    }

    /** {@inheritDoc} */
    @Override
    public Throwable getError() {
        return mError;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasError() {
        // True only once setError was given a non-null Throwable.
        return mError != null;
    }

    // Parcelable

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        // no-op
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("BaseFeed [wxInfo=");
        builder.append(wxInfo);
        builder.append(", mError=");
        builder.append(mError);
        builder.append("]");
        return builder.toString();
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With no error and no weather info the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((mError == null) ? 0 : mError.hashCode());
        result = prime * result + ((wxInfo != null) ? wxInfo.hashCode() : 0);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Any subclass passes this check, so two different feed subclasses with equal error and
        // weather info count as equal here unless a subclass adds its own type check.
        if (!(obj instanceof BaseFeed)) {
            return false;
        }
        BaseFeed other = (BaseFeed)obj;
        if (mError == null) {
            if (other.mError != null) {
                return false;
            }
        } else if (!mError.equals(other.mError)) {
            return false;
        }
        if (wxInfo == null) {
            if (other.wxInfo != null) {
                return false;
            }
        } else if (!wxInfo.equals(other.wxInfo)) {
            return false;
        }
        return true;
    }

}
