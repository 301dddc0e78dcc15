/*
 * A menu entry that adds a URL, icon, ad-system data and description to BaseAsset, filled from
 * JSON keys or from a parcel. The parcel holds the superclass data and then icon, URL, ad data and
 * description. Subclasses append their own fields after these, so this order is shared by all of
 * them.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;

import org.json.JSONObject;

public class MenuItemAsset extends BaseAsset {

	public static final String AD_SYSTEM_DATA = "ad_system_data";
	public static final String ICON = "icon";
	public static final String URL = "url";
	private static final String DESCRIPTION = "description";

	public String url = "";
	public String icon = "";
	public AdSystemData adSystemData = new AdSystemData();
	public String description = "";

	public MenuItemAsset() {
		super();
	}

	// CREATOR
	public static final Parcelable.Creator<MenuItemAsset> CREATOR = new Parcelable.Creator<MenuItemAsset>() {

		@Override
		public MenuItemAsset createFromParcel(Parcel source) {
			return new MenuItemAsset(source);
		}

		@Override
		public MenuItemAsset[] newArray(int size) {
			return new MenuItemAsset[size];
		}

	};

	/**
	 * The read order icon, URL, ad data, description must match writeToParcel. Note that the icon
	 * comes before the URL here, though the JSON constructor reads the URL first.
	 */
	public MenuItemAsset(Parcel in) {
		super(in);

		if (in != null) {
			this.icon = in.readString();
			this.url = in.readString();
			this.adSystemData = in.readParcelable(AdSystemData.class.getClassLoader());
			this.description = in.readString();
		}
	}

	/**
	 * Missing string keys give "" through optString. The ad data is built from the nested object,
	 * which is null when the key is absent.
	 */
	public MenuItemAsset(JSONObject jsonObject) {
		super(jsonObject);

		if (jsonObject != null) {
			this.url = jsonObject.optString(MenuItemAsset.URL);
			this.icon = jsonObject.optString(MenuItemAsset.ICON);
			this.adSystemData = new AdSystemData(jsonObject.optJSONObject(MenuItemAsset.AD_SYSTEM_DATA));
			this.description = jsonObject.optString(MenuItemAsset.DESCRIPTION);
		}
	}

	@Override
	public AdSystemData getAdSystemData() {
		return this.adSystemData;
	}

	@Override
	public String getIcon() {
		return this.icon;
	}

	@Override
	public final String getUrl() {
		// Returns "" for both a null and an empty URL, so callers never receive null. This method
		// is final, so subclasses cannot change it.
		return TextUtils.isEmpty(this.url) ? "" : this.url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Null strings are written as "", so after a round trip through a parcel these fields are
		// empty rather than null.
		dest.writeString(this.icon == null ? "" : this.icon);
		dest.writeString(this.url == null ? "" : this.url);
		dest.writeParcelable(this.adSystemData, flags);
		dest.writeString(this.description == null ? "" : this.description);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
