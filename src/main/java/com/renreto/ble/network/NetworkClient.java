/*
 * Sends JSON bodies as HTTP POST requests to a base URL plus a path segment and hands the response
 * text back on the main thread. One shared instance reads the API key and base URL once from the
 * provider's api table. execute wraps each request in a Task that runs on a pool of three threads,
 * and the Task posts receivedData or failed to a main-looper Handler. destroy stops that pool.
 */
package com.renreto.ble.network;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.renreto.ble.Debug;
import com.renreto.ble.provider.DatabaseContentProvider;
import com.renreto.ble.provider.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkClient {
	
	public static final String SEGMENT_BEACON = "/api/event/beacon";
	public static final String SEGMENT_CRASH = "/api/event/crash";
	public static final String SEGMENT_INFO = "/api/info";
	
	private static NetworkClient instance = null;
	
	/**
	 * Builds the instance on the first call only; later calls ignore their context, so the key and
	 * base URL read then stay in use.
	 */
	public static synchronized NetworkClient getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkClient(context);
		}
		return instance;
	}
	
	private String apiKey;
	private String apiBaseUrl;
	/**
	 * Up to three requests run at once; further tasks wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	
	private NetworkClient(Context context) {
		Debug.v();
		// With a null context, or an api table without rows, apiKey and apiBaseUrl stay null; only
		// the first row is read, by position (_id 0, api_key 1, api_base_url 2).
		if (context != null) {
			Uri uri = DatabaseContentProvider.getUri(context, DatabaseContentProvider.API_PATH);
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					apiKey = cursor.getString(DatabaseHelper.INDEX_API_KEY);
					apiBaseUrl = cursor.getString(DatabaseHelper.INDEX_API_BASE_URL);
				}
				cursor.close();
			}
		}
	}
	
	public void execute(String segment, String json, NetworkClientCallback callback) {
		Debug.v("apiBaseUrl: " + apiBaseUrl + ", segment: " + segment + ", callback: " + callback + ", json: " + json);
		
		Handler handler = new Handler(Looper.getMainLooper());
		
		Runnable task = new Task(handler, segment, json, callback);
		executor.execute(task);
	}
	
	public void destroy() {
		// shutdownNow interrupts running tasks and drops queued ones; the shared instance stays in
		// place, so later execute calls are rejected by the pool.
		executor.shutdownNow();
	}
	
	protected class Task implements Runnable {
		private Handler handler = null;
		private String segment = null;
		private String json = null;
		private NetworkClientCallback callback = null;
		private String content = null;
		
		public Task(Handler handler, String segment, String json, NetworkClientCallback callback) {
			this.handler = handler;
			this.segment = segment;
			this.json = json;
			this.callback = callback;
		}

		@Override
		public void run() {
			HttpURLConnection url = null;
			InputStream in = null;
			try {
				// A null base URL gives "null/api/info" for SEGMENT_INFO, which has no protocol
				// and throws here, ending in failed.
				URL link = new URL(apiBaseUrl + segment);
				url = (HttpURLConnection) link.openConnection();
				url.addRequestProperty("X-API-KEY", apiKey);
				url.addRequestProperty("Content-Type", "application/json");
				url.setRequestProperty("Connection", "keep-alive");
				url.setRequestProperty("Connection", "close");
				url.setRequestMethod("POST");
				url.setDoInput(true);
				url.setDoOutput(true);
				OutputStream out = url.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
				// getResponseCode sends the request and waits for the status; for error statuses
				// getInputStream throws, so those reach failed with the exception text, not the
				// body.
				int code = url.getResponseCode();
				in = new BufferedInputStream(url.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				// readLine strips line breaks, so a body of the two lines "{" and "}" arrives as
				// "{}".
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					sb.append(line);
				}
				content = sb.toString();
				in.close();
				// Only 200 counts as success; another status that still yields a body, such as
				// 201, goes to failed with that body.
				if (code == HttpURLConnection.HTTP_OK) {
					success(this.callback, this.content);
				}
				else {
					failed(this.callback, this.content);
				}
			}
			catch (Exception e) {
				failed(this.callback, e.toString());
			}
			finally {
				if (in != null) {
					try {
						in.close();
					}
					catch (Exception ignored) {
					}
				}
				if (url != null) {
					url.disconnect();
				}
			}
		}
		
		/**
		 * Both helpers skip posting when no callback was given, so the result is then only logged.
		 */
		private void success(final NetworkClientCallback callback, final String string) {
			Debug.v("callback: " + callback + ", string: " + string);
			if (callback != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.receivedData(string);
					}
				});
			}
		}
		
		private void failed(final NetworkClientCallback callback, final String string) {
			Debug.v("callback: " + callback + ", string: " + string);
			if (callback != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.failed(string);
					}
				});
			}
		}
	}
}
