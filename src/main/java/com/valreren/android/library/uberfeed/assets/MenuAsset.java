/*
 * A menu item with one extra flag, isComposite, read from JSON or a parcel after the menu-item
 * fields. The parcel stores the flag as one byte after the superclass data. The hash code includes
 * the flag on top of the superclass hash.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MenuAsset extends MenuItemAsset {

	private static final String IS_COMPOSITE = "is_composite";

	// /
	// Fields
	// /

	private boolean isComposite = false;

	// /
	// Library Methods
	// /

	public MenuAsset() {
		// isComposite stays false.
		super();
	}

	public MenuAsset(JSONObject jsonObject) {
		// The superclass reads the shared keys first. A missing is_composite key gives false
		// through optBoolean.
		super(jsonObject);

		if (jsonObject != null) {
			this.isComposite = jsonObject.optBoolean(MenuAsset.IS_COMPOSITE);
		}
	}

	public MenuAsset(Parcel in) {
		super(in);

		if (in != null) {
			// The flag byte follows the superclass data, and only the value 1 reads as true.
			this.isComposite = (in.readByte() == 1) ? true : false;
		}
	}

	// /
	// Getters
	// /

	public boolean isComposite() {
		return this.isComposite;
	}

	// /
	// Required Methods
	// /

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written last, so the parcel constructor must read it last.
		dest.writeByte((byte) (this.isComposite ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// /
	// Overidden Methods
	// /

	// CREATOR
	public static final Parcelable.Creator<MenuAsset> CREATOR = new Parcelable.Creator<MenuAsset>() {

		@Override
		public MenuAsset createFromParcel(Parcel source) {
			return new MenuAsset(source);
		}

		@Override
		public MenuAsset[] newArray(int size) {
			return new MenuAsset[size];
		}

	};

	// Hashcode
	@Override
	public int hashCode() {
		// 1231 and 1237 are Boolean.hashCode's values for true and false, folded on top of the
		// superclass hash.
		final int prime = 31;
		int result = super.hashCode();
		result = (prime * result) + (this.isComposite ? 1231 : 1237);
		return result;
	}

	// ToString
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("MenuAsset [isComposite=").append(this.isComposite).append(super.toString()).append("]");
		return builder.toString();
	}
}
