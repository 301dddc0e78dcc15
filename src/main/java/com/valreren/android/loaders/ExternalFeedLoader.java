/*
 * Runs a BaseFeedParser on the loader's background thread and returns what it parses as the Feed
 * result. Any Exception from parsing, including a failed cast or a null parser, is caught and
 * returned as a new BaseExternalFeed that carries the error, so callers check the result for an
 * error rather than handling a thrown exception.
 */
package com.valreren.android.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedParser;

/*
 * ExternalFeedLoader
 */
public class ExternalFeedLoader extends AsyncTaskLoader<Feed> {
	
	// Properties
	private BaseFeedParser mFeedParser;

	// Constructors
	public ExternalFeedLoader(final Context context, final BaseFeedParser feedParser) {
		super(context);
		
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ ExternalFeedLoader(context, " + feedParser + ") --- ");
		}
		
		mFeedParser = feedParser;
	}
	
	@Override
	public Feed loadInBackground() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ loadInBackground() +++ ");
		}
		
		BaseExternalFeed feedData;

		try {
			// A parser result that is not a BaseExternalFeed fails this cast and reaches the error
			// path as a ClassCastException.
			feedData = (BaseExternalFeed)mFeedParser.parse();
		} catch(Exception ex) {
			DebugLog.ex("Error getting feed", ex);
			feedData = new BaseExternalFeed();
			feedData.setError(ex);
		}

		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" --- loadInBackground() - " + feedData + " --- ");
		}
		
		return feedData;
	}
}
