/*
 * Runs one HTTP request on a pool thread and reports its progress to an AsyncHttpResponseHandler.
 * The constructor parses the URL and picks the user agent. run() sends the start message, then
 * makeRequestWithRetries() calls makeRequest() up to three times with growing sleeps between
 * attempts, and then sends the finish message. makeRequest() opens the connection, applies the
 * client headers and user agent, writes the body when there is request data, and passes the status
 * code and stream to the handler.
 */
package com.valreren.android.library.network.http;

import android.os.Build;
import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * This is the wrapper for Async HTTP Requests.
 * This is built around the HttpUrlConnection
 * to ensure that we have standardized requests
 *
 */
public class AsyncHttpUrlConnectionRequest implements Runnable {

	/** Connection Object */
	private URL mConnectionUrl;

	/** Response Handler Object */
	private final AsyncHttpResponseHandler mResponseHandler;

	// Retry settings
	private static final int DEFAULT_MAX_RETRIES = 3;
	/**
	 * The first sleep is this value plus a random 0–999 ms, so 2000–2999 ms; the second sleep is
	 * twice that, for example 2500 then 5000.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random RANDOM = new Random();

	/** Request Data  */
	private RequestData mRequestData;

	/** Headers Sent by the Client */
	private final Map<String, String> mClientHeaderMap;

	//HTTP Arguments
	private static final String USER_AGENT = "User-Agent"; //Case Sensitive "User-Agent"
	private String mUserAgent;

	/** Request Constructor */
	public AsyncHttpUrlConnectionRequest(final String uriConn, final Map<String, String> clientHeaderMap, final RequestData requestData, String userAgent, AsyncHttpResponseHandler responseHandler) {
		// If the URL is malformed, mConnectionUrl stays null. makeRequest() then throws a
		// NullPointerException, which the retry loop does not retry.
		try {
			this.mConnectionUrl = new URL(uriConn);
		} catch (MalformedURLException e) {
			DebugLog.ex("HTTP Error", e);
		}

		this.mResponseHandler = responseHandler;
		// The map is kept by reference, not copied, so its contents are read when makeRequest()
		// runs, not when the request is built.
		this.mClientHeaderMap = clientHeaderMap;
		this.mRequestData = requestData;

		/** Set the User Agent String */
		if(!TextUtils.isEmpty(userAgent)) {
			this.mUserAgent = userAgent;
		} else {
			// Used when no user agent is given, so mUserAgent is never empty after construction.
			this.mUserAgent = "Mozilla/5.0 (Linux; U; Android "+Build.VERSION.RELEASE+"; en-us; "+Build.MODEL+")";
		}

		if(DebugLog.isInDebugMode()) DebugLog.v("HTTP UserAgent = "+mUserAgent);
	}

	@Override
	public void run() {
		try {
			// Every handler callback checks for null, so a request without a handler still runs
			// and simply reports nothing.
			if (mResponseHandler != null) {
				mResponseHandler.sendStartMessage();
			}

			makeRequestWithRetries();

			if (mResponseHandler != null) {
				mResponseHandler.sendFinishMessage();
			}
		} catch (Exception ex) {
			// Reached when every attempt fails. The finish message is sent before the failure
			// message, the reverse of the success path's order.
			DebugLog.ex("Error Sending HTTP ", ex);
			if (mResponseHandler != null) {
				mResponseHandler.sendFinishMessage();
				mResponseHandler.sendFailureMessage(ex, null);
			}
		}
	}

	/**
	 * Performs the current request and
	 * hands the response to the response handler
	 *
	 * @throws IOException
	 */
	private void makeRequest() throws IOException {
		if(DebugLog.isInDebugMode()) DebugLog.v(" +++ HTTP makeRequest() +++ ");

		// An interrupted thread skips the request and returns normally, so the retry loop counts
		// it as a success and no response message is sent.
		if (!Thread.currentThread().isInterrupted()) {
			InputStream response = null;
			HttpURLConnection httpUrlConnection = null;
			try
			{
				/** Open Connection */
				httpUrlConnection = (HttpURLConnection) mConnectionUrl.openConnection();
				if(DebugLog.isInDebugMode()) DebugLog.v("HTTP httpUrlConnection - "+httpUrlConnection);

				httpUrlConnection.setInstanceFollowRedirects(true);
				// This static call sets the redirect default for every HttpURLConnection in the
				// process, not just this one.
				HttpURLConnection.setFollowRedirects(true);

				/** Add all Headers that we have */
				for(String key : mClientHeaderMap.keySet()) {
					httpUrlConnection.addRequestProperty(key, mClientHeaderMap.get(key));
				}

				if(!TextUtils.isEmpty(this.mUserAgent)) {
					// setRequestProperty replaces any User-Agent that was added from the client
					// header map above.
					httpUrlConnection.setRequestProperty(AsyncHttpUrlConnectionRequest.USER_AGENT, this.mUserAgent);
				}
				
				/** Log our Headers/Params */
				if(DebugLog.isInDebugMode()) logHeaders(0, httpUrlConnection);
				
				/** Send "POST" Request */
				if((mRequestData != null) && (mRequestData.data != null)) {
					// Setting doOutput makes the connection send the written body as a request
					// body.
					httpUrlConnection.setDoOutput(true);

					/** Set Headers */
					httpUrlConnection.setRequestProperty("Content-Type", mRequestData.getContentType());

					OutputStream output = null;

					try {
						/** Open the output stream and write data thereto */
						output = httpUrlConnection.getOutputStream();
						// The body is the RequestData's toString() output, encoded with the
						// platform default charset.
						output.write(mRequestData.toString().getBytes());
						output.flush();

						if(DebugLog.isInDebugMode()) {
							DebugLog.v("HTTP output - "+output.toString());
							DebugLog.v("HTTP mRequestData - "+mRequestData);
							DebugLog.v("HTTP mRequestData.toString().getBytes() - "+mRequestData.toString().getBytes() );
							DebugLog.v("HTTP responseCode - "+httpUrlConnection.getResponseCode() );
							DebugLog.v("HTTP responseMessage = "+httpUrlConnection.getResponseMessage());
						}
					} finally {
						try {
							output.close();
						}
						catch (Exception e) {
							DebugLog.ex("Error", e);
						}
					}
				}

				try {
					/** Read the incoming stream */
					response = httpUrlConnection.getInputStream();
				} catch (Exception e) {
					/** Log Error */
					DebugLog.ex("Error", e);
					// HttpURLConnection throws from getInputStream for error statuses such as 404,
					// so the error body is read instead. It may be null.
					response = httpUrlConnection.getErrorStream();
				}

				if(DebugLog.isInDebugMode()) DebugLog.v("HTTP response = "+response);

				if(DebugLog.isInDebugMode()) DebugLog.v("HTTP Set-Cookie = "+httpUrlConnection.getHeaderField(SET_COOKIE));

				if(DebugLog.isInDebugMode()) logHeaders(1, httpUrlConnection);

				if(DebugLog.isInDebugMode()) DebugLog.v("HTTP response = "+response);

				// The thread is checked again so a request cancelled during the exchange does not
				// deliver a response.
				if (!Thread.currentThread().isInterrupted()) {
					if (mResponseHandler != null) {
						mResponseHandler.sendResponseMessage(httpUrlConnection.getResponseCode(), response);
					}
				}
			}
			finally {
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}
			}
		}

		if(DebugLog.isInDebugMode()) DebugLog.v(" --- HTTP makeRequest() --- ");
	}

	private static final String SET_COOKIE = "Set-Cookie";
	/**
	 *
	 * logs the headers being sent/received
	 *
	 * @param sendOrRec 0 for sent headers, anything else for received headers
	 * @param http
	 */
	public static void logHeaders(int sendOrRec, HttpURLConnection http) {
		try {
			if(DebugLog.isInDebugMode())
			{
				if(http != null)
				{
					// Pass 0 before connecting to read the request properties, or any other value
					// after connecting to read the response header fields.
					DebugLog.v("---Start of HEADERS " + (sendOrRec==0?"sent":"received") + "---");
					Map<String, List<String>> headerfields = null;
					if(sendOrRec==0) { headerfields = http.getRequestProperties(); }
					else {  headerfields = http.getHeaderFields(); }
					Set<Map.Entry<String, List<String>>> headers = headerfields
							.entrySet();
					Iterator<Map.Entry<String, List<String>>> i = headers
							.iterator();
					while (i.hasNext()) {
						Map.Entry<String, List<String>> map = i.next();
						DebugLog.v("HEADER "
								+ map.getKey() + " : "
								+ map.getValue());
					}
					DebugLog.v("---End of HEADERS---");
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure while logging is caught here, so logging never interrupts the request.
			DebugLog.ex("HEADER ERROR", ex);
		}
	}

	/**
	 * Will attempt to send the current request
	 * and retry the request when it fails
	 *
	 * @throws ConnectException
	 */
	private void makeRequestWithRetries() throws ConnectException {
		// Only IOExceptions are kept, so if the last failure was another exception type, the
		// thrown ConnectException carries the most recent IOException or a null cause.
		IOException cause = null;
		long backoff = BACKOFF_MILLI_SECONDS + RANDOM.nextInt(1000);
		int executionCount = 0;
		while (executionCount < DEFAULT_MAX_RETRIES) {
			if(DebugLog.isInDebugMode()) { DebugLog.d("HTTP Attempt #"+(executionCount+1)); }
			try {
				makeRequest();

				return;
			} catch (NullPointerException e) {
				// No retry after an NPE
				DebugLog.ex("NPE Error, no need to resend it", e);
				break;
			} catch (Exception e) {
				if (e instanceof IOException) {
					cause = (IOException) e;
				}
				if (DebugLog.isInDebugMode()) {
					DebugLog.ex("HTTP Failed to get data on attempt " + (executionCount+1), e);
				}
			}
			// No sleep follows the last of the three attempts.
			if (executionCount + 1 < DEFAULT_MAX_RETRIES) {
				try {
					//Sleep, then double
					if(DebugLog.isInDebugMode()) { DebugLog.d("HTTP Sleeping for "+backoff+" ms before retry"); }
					Thread.sleep(backoff);

					backoff *= 2;
				} catch (InterruptedException e) {
					// Restore the interrupted status
					if(DebugLog.isInDebugMode()) { DebugLog.d("HTTP Thread interrupted: abort remaining retries!"); }
					// The interrupt flag is restored and the method returns without throwing, so
					// run() sends only the finish message.
					Thread.currentThread().interrupt();
					return;
				}
			}

			executionCount++;
		}

		// Reached after three failures or a NullPointerException, and run() catches it to send the
		// failure message.
		ConnectException ex = new ConnectException();
		ex.initCause(cause);
		throw ex;
	}
}
