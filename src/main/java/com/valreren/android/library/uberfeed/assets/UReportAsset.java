/*
 * Menu item asset that adds an email address and a phone number, read from the JSON keys email and
 * phone, to the data MenuItemAsset handles. Constructors let the superclass read first and then
 * take the two strings. writeToParcel appends them in the same order after the superclass data,
 * writing null as "". equals and hashCode build on the superclass versions, so the inherited state
 * and both fields must match.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UReportAsset extends MenuItemAsset {
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    
    public static final Parcelable.Creator<UReportAsset> CREATOR = new Parcelable.Creator<UReportAsset>() {

	@Override
	public UReportAsset createFromParcel(Parcel in) {
	    return new UReportAsset(in);
	}

	@Override
	public UReportAsset[] newArray(int size) {
	    return new UReportAsset[size];
	}
    };

    /**
     * Both stay "" with the no-arg constructor or a null source; optString also gives "" when a
     * key is missing.
     */
    public String email = "";
    public String phone = "";
    
    public UReportAsset() {
    }

    public UReportAsset (Parcel in) {
	super(in);
	if (in != null) {
	    this.email = in.readString();
	    this.phone = in.readString();
	}
    }

    public UReportAsset(JSONObject json) {
	super(json);
	if (json != null) {
	    this.email = json.optString(EMAIL);
	    this.phone = json.optString(PHONE);
	}
    }
    
    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("UReportAsset [email=");
	builder.append(email);
	builder.append(", phone=");
	builder.append(phone);
	builder.append(", toString()=");
	builder.append(super.toString());
	builder.append("]");
	return builder.toString();
    }
    
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = super.hashCode();
	result = prime * result + ((email == null) ? 0 : email.hashCode());
	result = prime * result + ((phone == null) ? 0 : phone.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (!super.equals(obj))
	    return false;
	// Runs only after super.equals has accepted obj; instanceof lets subclasses through before the
	// two strings are compared.
	if (!(obj instanceof UReportAsset))
	    return false;
	UReportAsset other = (UReportAsset) obj;
	if (email == null) {
	    if (other.email != null)
		return false;
	} else if (!email.equals(other.email))
	    return false;
	if (phone == null) {
	    if (other.phone != null)
		return false;
	} else if (!phone.equals(other.phone))
	    return false;
	return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	super.writeToParcel(dest, flags);
	dest.writeString((this.email != null) ? this.email : "");
	dest.writeString((this.phone != null) ? this.phone : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
