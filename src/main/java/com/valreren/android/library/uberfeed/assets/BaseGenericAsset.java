/*
 * Supplies fallback values for every Asset accessor, so a subclass overrides only the data it
 * carries: empty strings, null ad data and related assets, -1 for thumbnail position, and false
 * for breaking.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;

import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;

import java.util.List;

public abstract class BaseGenericAsset implements Asset {

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public final String getType() {
		return "";
	}

	@Override
	public AdSystemData getAdSystemData() {
		return null;
	}

	@Override
	public String getStatsUrl() {
		return "";
	}

	@Override
	public String getIcon() {
		return "";
	}

	@Override
	public String getUrl() {
		return "";
	}

	@Override
	public int getThumbnailPosition() {
		return -1;
	}

	@Override
	public List<Asset> getRelatedAssets() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	@Override
	public boolean isBreaking() {
		return false;
	}
}
