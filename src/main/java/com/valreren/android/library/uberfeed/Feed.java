/*
 * Describes a parcelable feed: the assets it holds, plus an error slot that callers set and then
 * test through hasError.
 */
package com.valreren.android.library.uberfeed;

import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.Asset;

import java.util.List;

/**
 * An UberFeed public interface object
 * 
 * 
 */

public interface Feed extends Parcelable {
    public List<Asset> getFeedItems();
    
    public Throwable getError();
    
    public void setError(Throwable error);
    
    public boolean hasError();
}
