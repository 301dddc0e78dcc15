package com.valreren.android.loaders;

import android.content.Context;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.network.http.AsyncHttpUrlConnection;
import com.valreren.android.library.network.http.HttpResponseHandler;
import com.valreren.android.library.network.http.HttpUtilities;
import com.valreren.android.library.network.http.SessionExpiredException;
import com.valreren.android.library.uberfeed.feed.FeedFactory;

/*
 * FeedLoader
 */
public class FeedLoader<T> extends Loader<T> {

	// Properties
	protected boolean bDeliveredError = false;
	/**
	 * Last result, kept so onStartLoading can deliver it again without waiting for the network.
	 */
	protected String mUrl;
	protected T mFeedData;
	protected Class<T> mClass;

	// Constructors
	public FeedLoader(final Context context, final String url, final Class<T> clazz) {
		super(context);

		mUrl = url;
		mClass = clazz;
	}

	@Override
	public void deliverResult(T data) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ deliverResult(" + data + ") --- ");
		}

		// After a reset, data is released and never stored or delivered.
		if(isReset()) {
			// Came here due to a reset, release our resources.
			onReleaseResources(data);
			return;
		}

		final T oldData = mFeedData;
		mFeedData = data;
		// Set after any delivery, so a later failure callback will not replace an already
		// delivered result on screen.
		bDeliveredError = true;

		if(isStarted()) {
			// Send the data to the client if loading has started.
			super.deliverResult(data);
		}

		// Release our older data (now replaced with newer data)
		if(oldData != null && !oldData.equals(data)) {
			onReleaseResources(oldData);
		}
	}

	@Override
	protected void onStartLoading() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onStartLoading() --- ");
		}

		// Deliver any previously loaded data we may have
		if(mFeedData != null) {
			// Cached data is shown first; a fresh request is still sent below when the URL is
			// non-empty.
			deliverResult(mFeedData);
		}

		// Start loading the data stream
		if(!TextUtils.isEmpty(mUrl)) {
			HttpResponseHandler responseListener;
			// Cleared for each new request so its failure can still reach the client.
			bDeliveredError = false;

			// Handle the response of the GET request
			responseListener = new HttpResponseHandler() {
				
				@Override
				public void onSuccess(final Object object) {
					if(DebugLog.isInDebugMode()) {
						DebugLog.v(" +++ onSuccess(" + object + ") +++ ");
					}
					
					// Build the data array
					mFeedData = (T) FeedFactory.getFeed(object, mClass);

					if(DebugLog.isInDebugMode()) {
						DebugLog.v("mFeedData = " + mFeedData);
					}
					
					// Send the data back to the UI
					if(isStarted()) {
						deliverResult(mFeedData);
					}

					if(DebugLog.isInDebugMode()) {
						DebugLog.v(" --- onSuccess() --- ");
					}
				}
				
				@Override
				public void onFailure(final Throwable error, final String response) {
					if(DebugLog.isInDebugMode()) {
						DebugLog.v(" +++ loadingError - onFailure(" + error + ", " + response + ") --- ");
					}
				
					// The error feed replaces mFeedData even when it is not delivered, so the next
					// start redelivers the error.
					mFeedData = (T) FeedFactory.getFeed(error, mClass);
					
					// Send the error data back to the main UI
					if(isStarted() && !bDeliveredError) {
						deliverResult(mFeedData);
					}
				}
				
				@Override
				public void onSessionExpired(final SessionExpiredException error) {
					if(DebugLog.isInDebugMode()) {
						DebugLog.v(" +++ loadingError - onSessionExpired(" + error + ") --- ");
					}
					
					mFeedData = (T) FeedFactory.getFeed(error, mClass);

					// Send the error data back to the main UI
					if(isStarted() && !bDeliveredError) {
						deliverResult(mFeedData);
					}
				}

			}; // HttpResponseHandler()

			final AsyncHttpUrlConnection asyncUrlConnection = HttpUtilities.newAsyncHttpUrlConnection(StepLeaderApplication.getLocation(), true);

			asyncUrlConnection.get(mUrl, responseListener);

		} // !TextUtils.isEmpty(mUrl)

		if(takeContentChanged() || mFeedData == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Only logs; an in-flight request keeps running and its callbacks check isStarted before
	 * delivering.
	 */
	@Override
	protected void onStopLoading() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onStopLoading() --- ");
		}
	}

	@Override
	protected void onReset() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onReset() --- ");
		}

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with the loaded data if needed.
		if(mFeedData != null) {
			// Dropping the cache means the next start has nothing to redeliver and waits for the
			// network.
			onReleaseResources(mFeedData);
			mFeedData = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(T data) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onReleaseResources(" + data + ") --- ");
		}

		// for a simple List, there is nothing  to do.  For something  like  
		// a cursor, we would close it here.
	}
}
