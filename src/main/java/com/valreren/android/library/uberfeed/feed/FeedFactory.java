/*
 * Builds a Feed of the requested class from an arbitrary source. A JSONObject is parsed, a
 * Throwable is recorded as the error of an empty feed, and any other source, null included, gives
 * an empty feed. Asking for the Feed interface itself yields an AssetFeed; any other class gives
 * null.
 */
package com.valreren.android.library.uberfeed.feed;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.feed.misc.AboutInfoFeed;

import org.json.JSONObject;

/**
 * FeedFactory
 * 
 * 
 */
public abstract class FeedFactory {

    /**
     * Creates any Feed object given a source object and feed type
     * 
     * @param feedSource
     * @param feedType
     * @return <code>Feed</code>
     */
    public static Feed getFeed(final Object feedSource, final Class<?> feedType) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getFeed(" + feedSource + ", " + feedType + ") +++ ");
        }
        Feed result = null;
        // Feed.class falls back to AssetFeed.
        if (feedType == Feed.class || feedType == AssetFeed.class) {
            if (feedSource instanceof JSONObject) {
                result = new AssetFeed((JSONObject)feedSource);
            } else if (feedSource instanceof Throwable) {
                result = new AssetFeed();
                result.setError((Throwable)feedSource);
            } else {
                result = new AssetFeed();
            }
        } else if (feedType == AboutInfoFeed.class) {
            if (feedSource instanceof JSONObject) {
                result = new AboutInfoFeed((JSONObject)feedSource);
            } else if (feedSource instanceof Throwable) {
                result = new AboutInfoFeed();
                result.setError((Throwable)feedSource);
            } else {
                result = new AboutInfoFeed();
            }
        }
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getFeed() - " + result + " --- ");
        }
        // Null for any feedType other than the three handled above, including null.
        return result;
    }

}
