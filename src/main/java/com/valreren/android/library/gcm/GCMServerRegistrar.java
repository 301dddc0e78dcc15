/*
 * Keeps the server's affiliate push subscriptions for this app in line with local state.
 * registerWithServer builds an enable request with getRequestData and sends it through post,
 * retrying with growing delays while exceptions escape. unregisterWithServer first fetches the
 * server's registered affiliates with a bodiless request, then posts a disable request for them.
 * post relies on postRegistration and getResponse, and on a true success flag it stores the
 * request's enable value as the local registered-on-server flag. These methods block on network
 * I/O and sleep, so they must not run on the UI thread.
 */
package com.valreren.android.library.gcm;

import android.content.Context;

import com.valreren.android.library.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.network.http.AsyncHttpResponseHandler;
import com.valreren.android.library.network.http.AsyncHttpUrlConnectionRequest;
import com.valreren.android.library.network.http.RequestData;
import com.valreren.android.library.uberfeed.feed.misc.PushAlertItem;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class GCMServerRegistrar {

	// Member Vars
	public static final int REGISTERED_STATUS = 1;
	public static final int AUTH_ERROR_STATUS = 2;
	public static final int UNREGISTERED_STATUS = 3;
	public static final int ERROR_STATUS = 4;
	public static final String STATUS_EXTRA = "Status";

	public static final String REG_ID = "reg_token";
	public static final String PROVIDER = "provider";
	public static final String ENABLED = "enabled";
	public static final String DISABLED = "disabled";

	private static final String MESSAGE = "message";
	private static final String SUCCESS = "success";

	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	/**
	 * Adds 0 to 999 ms of random jitter to the first retry delay.
	 */
	private static final Random RANDOM = new Random();

	// Constructor
	private GCMServerRegistrar() {
		// The class holds only static helpers, so no instances are made.
		return;
	}

	public static void registerWithServer(Context context, String deviceRegistrationId, List<String> affl_ids) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ registerWithServer(" + context + ", " + deviceRegistrationId + ", " + affl_ids + ") --- ");
			DebugLog.d("Server Register URL = " + SharedGlobals.sGCMServerURL);
		}

		final RequestData params = getRequestData(deviceRegistrationId, affl_ids, true);

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("requestData " + params);
		}

		// Register the id on the server. As the server might be down, retry
		// a few times with backoff.
		if (affl_ids == null || affl_ids.size() == 0) {
			// With no affiliates there is nothing to enable, so the user gets an error toast and
			// no request is sent. A failure while showing the toast is only logged.
			try {
				SharedUtilities.makeLongToast(context, context.getResources().getString(R.string.push_alert_error_message), true);
				return;
			} catch (Exception e) {
				DebugLog.ex("Error", e);
				return;
			}
		}
		// Example: with a jitter of 500, the sleeps after failed attempts 1 to 4 are 2500, 5000,
		// 10000 and 20000 ms. The fifth failure shows the toast instead of sleeping.
		long backoff = BACKOFF_MILLI_SECONDS + RANDOM.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			DebugLog.d("Attempt #" + i + " to register");
			try {
				// post returns normally even when the server answers success false, so only a
				// thrown exception leads to another attempt.
				post(context, SharedGlobals.sGCMServerURL, params);
				return;
			} catch (Exception e) {
				DebugLog.ex("Failed to register on attempt " + i, e);
				if (i == MAX_ATTEMPTS) {
					try {
						SharedUtilities.makeLongToast(context, context.getResources().getString(R.string.push_alert_error_message), true);
						return;
					} catch (Exception e1) {
						DebugLog.ex("Error", e1);
						return;
					}
				}
				try {
					if (DebugLog.isInDebugMode()) {
						DebugLog.d("Sleeping for " + backoff + " ms before retry");
					}
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					DebugLog.d("Thread interrupted: abort remaining retries!");
					// Restores the interrupt status so code further up can still see the
					// interruption.
					Thread.currentThread().interrupt();
					return;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
	}

	public static void unregisterWithServer(Context context, String deviceRegistrationId, List<String> affl_ids) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ unregisterWithServer(" + context + ", " + deviceRegistrationId + ") --- ");
			DebugLog.d("Server Unregister URL = " + SharedGlobals.sGCMServerURL);
		}

		try {
			// The server's own list is disabled rather than the ids passed in, so every affiliate
			// the server reports is covered.
			PushAlertItem alertItem = getRegisteredAffiliates(context, SharedGlobals.sGCMServerURL);
			if (alertItem.afflIds.size() > 0) {
				final RequestData params = getRequestData(deviceRegistrationId, alertItem.afflIds, false);
				post(context, SharedGlobals.sGCMServerURL, params);
			} else {
				// The server reports nothing registered, so only the local flag is cleared.
				GCMRegistrar.setRegisteredOnServer(context, false);
			}
		} catch (Exception e) {
			DebugLog.ex("Still Register with the Server", e);

			// Any failure also clears the local flag, so a later onUnregistered skips the server
			// call.
			GCMRegistrar.setRegisteredOnServer(context, false);
		}

	}

	private static StringBuilder getResponse(String url, RequestData requestData) {
		HttpURLConnection httpUrlConnection = null;
		StringBuilder response = null;
		try {
			// Returns the response body, or null when any step throws. Errors are logged rather
			// than rethrown, and the connection is disconnected either way.
			URL connectUrl = new URL(url);
			httpUrlConnection = (HttpURLConnection) connectUrl.openConnection();

			if (DebugLog.isInDebugMode()) {
				DebugLog.v("HTTP httpUrlConnection - " + httpUrlConnection);
			}

			// Follow redirects
			httpUrlConnection.setInstanceFollowRedirects(true);
			// This static setter changes the default for every HttpURLConnection created later in
			// the process, not just this one.
			HttpURLConnection.setFollowRedirects(true);

			// Need request headers
			httpUrlConnection.addRequestProperty("CLIENTID", SharedGlobals.sCLIENTID);
			httpUrlConnection.addRequestProperty("X-BUNDLE-ID", SharedGlobals.sXBundleId);

			// Without a body the request stays a GET. setDoOutput turns it into a POST carrying
			// the request's text, encoded in the platform default charset.
			if (requestData != null && requestData.data != null) {
				OutputStream output = null;
				// Post body
				httpUrlConnection.setDoOutput(true);
				httpUrlConnection.setRequestProperty("Content-Type", requestData.getContentType());

				try {
					output = httpUrlConnection.getOutputStream();
					output.write(requestData.toString().getBytes());
					output.flush();

					if (DebugLog.isInDebugMode()) {
						DebugLog.v("HTTP output - " + output.toString());
					}
					if (DebugLog.isInDebugMode()) {
						DebugLog.v("HTTP mRequestData - " + requestData);
					}
					if (DebugLog.isInDebugMode()) {
						DebugLog.v("HTTP mRequestData.toString().getBytes() - " + requestData.toString().getBytes());
					}
					if (DebugLog.isInDebugMode()) {
						DebugLog.v("HTTP responseCode - " + httpUrlConnection.getResponseCode());
					}
					if (DebugLog.isInDebugMode()) {
						DebugLog.v("HTTP responseMessage = " + httpUrlConnection.getResponseMessage());
					}

					if (DebugLog.isInDebugMode()) {
						AsyncHttpUrlConnectionRequest.logHeaders(1, httpUrlConnection);
					}

				} finally {
					try {
						output.close();
					} catch (Exception e) {
						DebugLog.ex("Error", e);
					}
				}
			}

			// getInputStream throws for HTTP error statuses, which lands in the catch below and
			// yields null.
			InputStream input = httpUrlConnection.getInputStream();

			if (DebugLog.isInDebugMode()) {
				DebugLog.v("HTTP response = " + input.toString() + " response.available() = " + input.available());
			}

			response = AsyncHttpResponseHandler.getResponseData(input);

			if (DebugLog.isInDebugMode()) {
				DebugLog.v("HTTP responseBody = " + response.toString());
			}
		} catch (Exception e) {
			DebugLog.ex("Error", e);
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return response;
	}

	public static PushAlertItem getRegisteredAffiliates(Context context, String url) throws Exception {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ getRegisteredAffiliates(context, " + url + ") +++ ");
		}

		// Starts from a default item, so a reply whose top-level value is not a JSON object
		// returns this item.
		PushAlertItem alertItem = new PushAlertItem();

		try {
			// Only JSONException is handled here. Other exceptions, such as the one raised when
			// getResponse returns null, reach the caller.
			StringBuilder response = getResponse(url, null);

			JSONTokener jsonTokener = new JSONTokener(response.toString());
			Object json;

			json = jsonTokener.nextValue();
			if (json instanceof JSONObject) {
				alertItem = new PushAlertItem((JSONObject) json);

				if (DebugLog.isInDebugMode()) {
					DebugLog.v("Push Alert Bean = " + alertItem.toString());
				}
			}
		} catch (JSONException e) {
			DebugLog.ex("JSON ERROR", e);
		}

		return alertItem;
	}

	public static boolean postRegistration(Context context, String url, RequestData requestData) throws Exception {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ getRegisteredAffiliates(context, " + url + ", " + requestData + ") +++ ");
		}

		boolean success = false;
		try {
			StringBuilder response = getResponse(url, requestData);

			JSONTokener jsonTokener = new JSONTokener(response.toString());
			Object json;

			json = jsonTokener.nextValue();
			if (json instanceof JSONObject) {
				JSONObject obj = (JSONObject) json;

				// optBoolean gives false when the key is missing or its value cannot be read as a
				// boolean, so an unexpected reply counts as failure.
				success = obj.optBoolean(SUCCESS);

				if (DebugLog.isInDebugMode()) {
					DebugLog.v(SUCCESS + " = " + success);
				}
				// The message is only logged and does not affect the result.
				String message = obj.optString(MESSAGE);

				if (DebugLog.isInDebugMode()) {
					DebugLog.v(MESSAGE + " = " + message);
				}
			}
		} catch (JSONException e) {
			DebugLog.ex("JSON ERROR", e);
		}

		return success;
	}

	protected static void post(Context context, String url, RequestData requestData) throws Exception {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ post(" + url + ", " + requestData + ") +++ ");
		}

		boolean success = postRegistration(context, url, requestData);

		// Only GCMRequestData carries an enable value. On success it becomes the local flag: true
		// after an enable request, false after a disable request.
		if (success && requestData instanceof GCMRequestData) {
			GCMRegistrar.setRegisteredOnServer(context, ((GCMRequestData) requestData).enable);
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" --- post() --- ");
		}
	}

	/**
	 * Builds the JSON request that enables or disables push alerts for the
	 * given affiliates on the server.
	 *
	 * @param registrationId
	 * @param affl_ids
	 * @param enable
	 *
	 * @return
	 */
	protected static RequestData getRequestData(String registrationId, List<String> affl_ids, boolean enable) {
		// Example: ids "12" and "7" with enable true give
		// {"enabled":[{"provider":12},{"provider":7}],"reg_token":registrationId}. With enable
		// false, the array is stored under "disabled" instead.
		JSONObject jsonObject = new JSONObject();

		try {
			JSONArray aff = new JSONArray();
			for (String id : affl_ids) {
				JSONObject jobj = new JSONObject();
				// Each id must be a decimal integer string; otherwise Integer.parseInt throws
				// NumberFormatException, which the JSONException catch does not handle.
				jobj.put(PROVIDER, Integer.parseInt(id));

				aff.put(jobj);
			}

			jsonObject.put(enable ? ENABLED : DISABLED, aff);
			jsonObject.put(REG_ID, registrationId);
		} catch (JSONException e) {
			DebugLog.ex("Error", e);
		}

		RequestData requestData = new GCMRequestData(jsonObject, enable);

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ getBootJson() - " + requestData + " --- ");
		}

		return requestData;
	}

}
