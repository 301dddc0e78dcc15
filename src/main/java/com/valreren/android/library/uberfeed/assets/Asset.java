/*
 * Declares the read-only view of a feed asset, parcelable so it can pass between Android
 * components; related assets nest further Asset objects, and the thumbnail position is an index
 * into that list.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;

import java.util.List;

/**
 * Public interface for an asset
 * 
 * 
 * 
 */

public interface Asset extends Parcelable {
	public String getTitle();

	public String getType();
	
    public AdSystemData getAdSystemData();

	public String getStatsUrl();

	public String getIcon();

	public String getUrl();

	public int getThumbnailPosition();

	public List<Asset> getRelatedAssets();

	public boolean isBreaking();
}
