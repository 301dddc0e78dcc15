/*
 * Extends a menu item with a save flag and a format string, both read from JSON or a parcel after
 * the menu-item fields. Equality and hashing add these two fields to the superclass result. The
 * parcel stores the flag as one byte and then the format, after whatever MenuItemAsset writes.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GalleryAsset extends MenuItemAsset {

	public static final String CAN_SAVE = "can_save";
	public static final String FORMAT = "format";

	public boolean canSave = false;
	public String format = "";

	public static final Parcelable.Creator<GalleryAsset> CREATOR = new Parcelable.Creator<GalleryAsset>() {

		@Override
		public GalleryAsset createFromParcel(Parcel source) {
			return new GalleryAsset(source);
		}

		@Override
		public GalleryAsset[] newArray(int size) {
			return new GalleryAsset[size];
		}

	};

	public GalleryAsset() {
		super();
	}

	/**
	 * The superclass reads the shared keys first. A missing can_save gives false, and a missing
	 * format gives an empty string through optString.
	 */
	public GalleryAsset(JSONObject jsonObject) {
		super(jsonObject);

		if (jsonObject != null) {
			this.canSave = jsonObject.optBoolean(GalleryAsset.CAN_SAVE, false);
			this.format = jsonObject.optString(FORMAT);
		}
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("GalleryAsset [canSave=").append(this.canSave)
			   .append(", format=").append(this.format)
			   .append(", toString()=").append(super.toString()).append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = (prime * result) + (this.canSave ? 1231 : 1237);
		result = (prime * result) + ((this.format == null) ? 0 : this.format.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// This runs before the instanceof check, so the superclass equals decides first whether
		// obj is comparable at all.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof GalleryAsset)) {
			return false;
		}
		final GalleryAsset other = (GalleryAsset) obj;
		if (this.canSave != other.canSave) {
			return false;
		}
		if (this.format == null) {
			if (other.format != null) {
				return false;
			}
		} else if (!this.format.equals(other.format)) {
			return false;
		}
		return true;
	}

	public GalleryAsset(Parcel in) {
		super(in);

		if (in != null) {
			// Any byte other than 1 reads as false. This matches the 1/0 written by writeToParcel.
			this.canSave = (in.readByte() == 1) ? true : false;
			this.format = in.readString();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (this.canSave ? 1 : 0));
		// A null format is written as "", so after a round trip through a parcel null becomes an
		// empty string.
		dest.writeString((this.format == null) ? "" : this.format);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
