/*
 * Turns a JSON array of asset objects into Asset instances through AssetFactory, and reads assets
 * out of a Feed by position, logging arguments and results only when DebugLog reports debug mode.
 * The feed-based helpers treat a null feed or a null item list as empty, returning null, zero or a
 * zero hash. getThumbnailPosition finds the first image in a list of related assets.
 */
package com.valreren.android.library.uberfeed.utilities;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.AssetFactory;
import com.valreren.android.library.uberfeed.assets.ImageAsset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AssetUtilities {

    private AssetUtilities() {
    }

    /**
     * Entries that are not JSON objects, and objects for which AssetFactory returns null, are
     * skipped, so the result can be shorter than the input; a null array gives an empty list,
     * never null.
     */
    public static ArrayList<Asset> getAssetsFromJson(JSONArray arrayAssets) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getAssetsFromJson(" + arrayAssets + ") +++ ");
        }

        List<Asset> assets = new ArrayList<Asset>();

        if (arrayAssets != null) {
            int assetsLength = arrayAssets.length();
            for (int i = 0; i < assetsLength; ++i) {
                JSONObject jsonObject = arrayAssets.optJSONObject(i);
                if (jsonObject != null) {
                    Asset asset = AssetFactory.getAsset(jsonObject);
                    if (asset != null) {
                        assets.add(asset);
                    }
                }
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getAssetsFromJson(" + arrayAssets + ") - " + assets + " --- ");
        }

        // The cast always succeeds because the list was created as an ArrayList above.
        return (ArrayList<Asset>) assets;
    }

    public static Asset getAssetFromFeed(Feed feed, int position) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getAssetsFromJson(" + feed + ", " + position + ") --- ");
        }

        if (feed != null) {
            List<Asset> feedItems = feed.getFeedItems();
            if (feedItems != null) {
                // The position is not range-checked here, so an out-of-range value makes List.get
                // throw IndexOutOfBoundsException rather than return null.
                return feedItems.get(position);
            }
        }
        return null;
    }

    public static int getAssetListSizeFromFeed(Feed feed) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getAssetListSizeFromFeed(" + feed + ") --- ");
        }

        int size = 0;
        if (feed != null) {
            List<Asset> assets = feed.getFeedItems();
            if (assets != null) {
                size = assets.size();
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getAssetListSizeFromFeed() - " + size + " --- ");
        }

        return size;
    }

    public static int getAssetHashCodeFromFeed(Feed feed, int position) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getAssetListSizeFromFeed(" + feed + ") +++ ");
        }

        // Zero is returned for a missing feed, a missing list and a null entry at that position
        // alike, so callers cannot tell those cases from a real zero hash.
        int hashCode = 0;

        if (feed != null) {
            List<Asset> feedItems = feed.getFeedItems();
            if (feedItems != null) {
                Asset asset = feedItems.get(position);
                if (asset != null) {
                    hashCode = asset.hashCode();
                }
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getAssetListSizeFromFeed() - " + hashCode + " --- ");
        }

        return hashCode;
    }

    public static int getThumbnailPosition(List<Asset> relatedAssets) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getThumbnailPosition(" + relatedAssets + ") --- ");
        }

        if (relatedAssets != null) {
            int i = 0;
            // The counter advances once per element, so for a list whose first ImageAsset sits
            // third, the loop returns 2.
            for (Asset relatedAsset : relatedAssets) {
                if (relatedAsset instanceof ImageAsset) {
                    return i;
                }
                ++i;
            }
        }

        // no image among the related assets
        return -1;
    }

}
