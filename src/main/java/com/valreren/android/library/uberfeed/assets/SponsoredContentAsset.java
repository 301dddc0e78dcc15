/*
 * Sponsored-content asset that adds a numeric sponsored type, two URLs and a byline to the data of
 * BaseAsset, and is passed around as a Parcel. Its own fields are written after the base class
 * data and read back in the same order.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * sponsored content asset
 */
public class SponsoredContentAsset extends BaseAsset {
    public static final int TYPE_OUTBRAIN = 100;
    public static final Parcelable.Creator<SponsoredContentAsset> CREATOR = new Parcelable.Creator<SponsoredContentAsset>() {

	@Override
	public SponsoredContentAsset createFromParcel(Parcel source) {
	    return new SponsoredContentAsset(source);
	}

	@Override
	public SponsoredContentAsset[] newArray(int size) {
	    return new SponsoredContentAsset[size];
	}
    };
    
    public int sponsoredType = 0;
    public String outbrainUrl;
    public String privacyPolicyUrl;
    public String byLine;
    
    public SponsoredContentAsset() {
	super();
	// type is inherited. The no-arg constructor marks the asset as sponsored_content, while the
	// Parcel constructor leaves type to super(in).
	type = "sponsored_content";
    }
    
    public SponsoredContentAsset (Parcel in) {
	super(in);
	if (in != null) {
	    this.sponsoredType = in.readInt();
	    this.outbrainUrl = in.readString();
	    this.privacyPolicyUrl = in.readString();
	    this.byLine = in.readString();
	}
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
	super.writeToParcel(dest, flags);
	// Written after the base data in the order the Parcel constructor reads them: one int, then
	// three strings. Null strings are written as they are, not replaced.
	dest.writeInt(this.sponsoredType);	
	dest.writeString(this.outbrainUrl);
	dest.writeString(this.privacyPolicyUrl);
	dest.writeString(this.byLine);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
