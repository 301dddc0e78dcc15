/*
 * Menu item asset for a stack that adds a menu name, read from the JSON key menu_name, to what
 * MenuItemAsset handles. Each constructor lets the superclass consume its share of the JSON or
 * Parcel first and then takes menuName. writeToParcel appends menuName after the superclass data
 * to match that order.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * tile asset containing tiles
 */
public class StackAsset extends MenuItemAsset {
    /** api key menu_name  */
    public static final String MENU_NAME = "menu_name";
    
    public static final Parcelable.Creator<StackAsset> CREATOR = new Parcelable.Creator<StackAsset>() {

	@Override
	public StackAsset createFromParcel(Parcel in) {
	    return new StackAsset(in);
	}

	@Override
	public StackAsset[] newArray(int size) {
	    return new StackAsset[size];
	}
    };

    /**
     * Stays "" with the no-arg constructor or a null source; optString also gives "" when the key
     * is missing.
     */
    public String menuName = "";

    public StackAsset() {
    }
	
    public StackAsset(Parcel in) {
	super(in);
	if (in != null) {
	    this.menuName = in.readString();
	}
    }
    
    public StackAsset(JSONObject json) {
	super(json);
	if (json != null) {
	    this.menuName = json.optString(MENU_NAME);
	}
    }
    
    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("StackAsset [menuName=");
	builder.append(menuName);
	builder.append(", toString()=");
	builder.append(super.toString());
	builder.append("]");
	return builder.toString();
    }
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = super.hashCode();
	result = prime * result + ((menuName == null) ? 0 : menuName.hashCode());
	return result;
    }
    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	// Superclass fields are compared first. The instanceof check then admits subclasses before
	// menuName is compared.
	if (!super.equals(obj))
	    return false;
	if (!(obj instanceof StackAsset))
	    return false;
	StackAsset other = (StackAsset) obj;
	if (menuName == null) {
	    if (other.menuName != null)
		return false;
	} else if (!menuName.equals(other.menuName))
	    return false;
	return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	super.writeToParcel(dest, flags);
	// A null name is written as "", so it comes back empty after a round trip.
	dest.writeString((this.menuName != null) ? this.menuName : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
