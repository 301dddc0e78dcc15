package com.valreren.android.library.network.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.interfaces.MessageHandlerInterface;
import com.valreren.android.library.uberfeed.assets.BaseAsset;
import com.valreren.android.library.utilities.SharedGlobals;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Shared HTTP helper methods
 *
 */
public final class HttpUtilities  {

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	public static final int DEFAULT_HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

	/**
	 * Private Constructor
	 */
	private HttpUtilities() {}

	/**
	 * Placeholder for the HTTP cache setup; does nothing
	 *
	 * @param cacheDir
	 * @param maxCacheSize
	 */
	public static void setupCache(File cacheDir, int maxCacheSize) {
	}

	/**
	 * Placeholder for the HTTP cache flush; does nothing
	 */
	public static void flushCache() {
	}

	/**
	 * Installs a default cookie manager that accepts all cookies
	 */
	@TargetApi(9)
	public static void setupCookieManager() {
		// A null store makes CookieManager use its own in-memory store. This call replaces any
		// handler set earlier, including one set through setCookieStore.
		CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(manager);
	}

	/**
	 * This is the shared place to load in all of the settings
	 * for any HTTP Requests from the app at large
	 */
	public static void populateHeaders(final AsyncHttpUrlConnection httpConnection, final Location location, boolean sendAllHeaders) {
		DebugLog.v(" +++ populateHeader() +++ ");

		try {
			/**  Send the shared Client ID in headers */
			if(sendAllHeaders) {
				// The SharedGlobals values are read when the connection is created, not when each
				// request is sent.
				httpConnection.addHeader("CLIENTID", SharedGlobals.sCLIENTID);
				httpConnection.addHeader("X-BUNDLE-ID", SharedGlobals.sXBundleId);
				httpConnection.addHeader("X-BUNDLE-VERSION", SharedGlobals.sXBundleVersion);
			}

			/** Add Location Information if it exists */
			if(location != null) {
				// Sent as Double.toString text, for example "-73.98".
				httpConnection.addHeader("X-GPS-CURRENT-LONGITUDE", Double.toString(location.getLongitude()));
				httpConnection.addHeader("X-GPS-CURRENT-LATITUDE", Double.toString(location.getLatitude()));
			} else {
				DebugLog.d("No Location Data");
			}
		} catch (final Exception e) {
			DebugLog.ex("Error", e);
		}

		DebugLog.v(" --- populateHeader() --- ");
	}

	/**
	 * Creates an AsyncHttpUrlConnection with all shared headers
	 * 
	 * @return
	 */
	public static AsyncHttpUrlConnection newAsyncHttpUrlConnection() {
		// Each call creates a new client with its own thread pool.
		final AsyncHttpUrlConnection httpConnection = new AsyncHttpUrlConnection();
		
		/** Add our HTTP Headers */
		populateHeaders(httpConnection, null, true);

		return httpConnection;
	}
	
	/**
	 * Creates an AsyncHttpUrlConnection with all shared headers and the location
	 * 
	 * @return
	 */
	public static AsyncHttpUrlConnection newAsyncHttpUrlConnection(Location location) {
		final AsyncHttpUrlConnection httpConnection = new AsyncHttpUrlConnection();
		
		/** Add our HTTP Headers */
		populateHeaders(httpConnection, location, true);

		return httpConnection;
	}
	
	/**
	 * Creates an AsyncHttpUrlConnection with the location and,
	 * if requested, all shared headers
	 * 
	 * @return
	 */
	public static AsyncHttpUrlConnection newAsyncHttpUrlConnection(Location location, boolean sendAllHeaders) {
		final AsyncHttpUrlConnection httpConnection = new AsyncHttpUrlConnection();
		
		/** Add our HTTP Headers */
		populateHeaders(httpConnection, location, sendAllHeaders);

		return httpConnection;
	}

	/**
	 * Stats Call and then continue with the 
	 * current transaction
	 */
	public static void statsCall(final BaseAsset asset) {
		if(asset != null) {
			// With a null context the request is not tracked and cannot be cancelled.
			statsCall(null, asset.statsUrl);
		}
	}

	/**
	 * Stats Call and then continue with the 
	 * current transaction
	 */
	public static void statsCall(final Context context, final BaseAsset asset) {
		if(asset != null) {
			statsCall(context, asset.statsUrl);
		}
	}

	/**
	 * Stats Call and then continue with the 
	 * current transaction
	 */
	public static void statsCall(final Context context, final String statsURL) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ STATS.statsCall("+context+", "+statsURL+") +++ "); }
		
		try {
			if (!TextUtils.isEmpty(statsURL)) {
				final AsyncHttpUrlConnection httpConnection = newAsyncHttpUrlConnection();
				// The result is only logged; nothing waits for this call to finish.
				httpConnection.get(statsURL, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String statsResponseData) { 
						DebugLog.v("Stats Delivered Sucessfully ["+statsResponseData+"] --- ");
					}
				});
			}
		} catch (Exception e) {
			DebugLog.ex("Stats Error", e);
		}
		
		if(DebugLog.isInDebugMode()) { DebugLog.v(" --- STATS.statsCall() --- "); }
	}

	/**
	 * Ads Call and then continue with the
	 * current transaction
	 */
	public static void adCall(final MessageHandlerInterface context, final BaseAsset asset) {
		if(asset != null) {
			adCall(context, "todo");
		}
	}

	/**
	 * Ads Call; the result is sent back as message 1299
	 * to the message handler of the context
	 */
	public static void adCall(final MessageHandlerInterface context, final String adURL) {
		if(DebugLog.isInDebugMode()) DebugLog.v("ADS +++ adCall("+context+", "+adURL+") +++ ");

		// The handler gets message 1299 in every case: with the response string on success, and
		// with no obj on failure or an empty URL. Receivers must handle a null obj.
		if ((context != null) && (!TextUtils.isEmpty(adURL))) {
			final AsyncHttpUrlConnection httpConnection = newAsyncHttpUrlConnection();
			httpConnection.get(adURL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String adData) {
					if (DebugLog.isInDebugMode()) DebugLog.v("ADS +++ onSuccess(" + adData + ") --- ");

                    // The handler is fetched when the response arrives, not when the request is
                    // sent; null means no receiver.
                    Handler messageHandler = context.getMessageHandler();

                    /** Leave if no handler available */
                    if(messageHandler != null) {
                        /** Build Message and send it back to the Main Activity/Thread */
						Message mainActivityMessage = messageHandler.obtainMessage(1299, adData);
                        messageHandler.sendMessage(mainActivityMessage);
                    }
				}

				@Override
				public void onFailure(Throwable e, String html) {
					if (DebugLog.isInDebugMode()) DebugLog.v("ADS +++ onSuccess(" + e + ", "+html+") --- ");

                    Handler messageHandler = context.getMessageHandler();

                    /** Leave if no handler available */
                    if(messageHandler != null) {
                        /** Build Message and send it back to the Main Activity/Thread */
						messageHandler.sendEmptyMessage(1299);
                    }
				}
			});
		} else {
			if(DebugLog.isInDebugMode()) { DebugLog.v("ADS empty url");	}

			if (context != null) {
	            Handler messageHandler = context.getMessageHandler();

	            /** Leave if no handler available */
	            if(messageHandler != null) {
	                /** Build Message and send it back to the Main Activity/Thread */
					messageHandler.sendEmptyMessage(1299);
	            }
			}
		}

		if(DebugLog.isInDebugMode()) { DebugLog.v(" --- adCall() --- "); }
	}

	/**
	 * Builds a URL encoded name=value query string
	 *
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getParameterString(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		// A "&" goes before every pair except the first. Example: (a,1),(b,"x y") gives
		// "a=1&b=x+y", since URLEncoder turns spaces into "+".
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first) first = false;
			else result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			// A null name or value makes URLEncoder throw.
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}
}
