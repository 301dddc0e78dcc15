/*
 * Fetches a feed URL on a single background thread, so requests run one at a time in order, and
 * reports back on the UI thread of the Activity behind Taboola.getContext(). The body goes to
 * taboola.receivedData, while an error status or exception goes to the listener's taboolaFailed.
 * Once destroy has shut the executor down, no result or failure is delivered.
 */
package com.valreren.android.modules.taboola.network;

import android.app.Activity;

import com.valreren.android.modules.taboola.Debug;
import com.valreren.android.modules.taboola.Taboola;
import com.valreren.android.modules.taboola.TaboolaListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestLoader {

	private ExecutorService executor;

	public RequestLoader(){
		executor = Executors.newFixedThreadPool(1);
	}

	public void loadFeed(final Taboola taboola, final TaboolaListener taboolaListener, final String url) {
		Debug.i();
		
		executor.execute(new Runnable() {
			String content = null;

			@Override
			public void run() {
				try {
					URL link = new URL(url);
					HttpURLConnection urlConnection = (HttpURLConnection)link.openConnection();
					int responseCode = urlConnection.getResponseCode();
					String responseMessage = urlConnection.getResponseMessage();

					Debug.i("responseCode: " + responseCode + ", responseMessage: " + responseMessage + ", url: " + url);

					// Only 200, 201 and 202 are read as success; any other code is reported as a
					// failure with its status line, for example "404 Not Found".
					if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED){
						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						try {
							BufferedReader reader = new BufferedReader(new InputStreamReader(in));
							StringBuilder total = new StringBuilder();
							String line;
							// readLine drops line breaks, so the joined content has none.
							while ((line = reader.readLine()) != null) {
								total.append(line);
							}
							content = total.toString();
						} finally {
							in.close();
						}
					}else{
						sendFailMessage(taboola, taboolaListener, responseCode + " " + responseMessage);
					}
				} catch (Exception ex) {
					sendFailMessage(taboola, taboolaListener, ex.toString());
				}
				// Runs on every path: after a failure, content is still null and receivedData is
				// called with null as well.
				sendResponseString(taboola, taboolaListener, content);

			}
		});


	}

	private void sendResponseString(final Taboola taboola, final TaboolaListener taboolaListener, final String content) {
		Debug.i();
		// Skipped if taboola is null or the loader was destroyed; the listener is not used here.
		if(taboola != null && !executor.isShutdown()) {
			((Activity) taboola.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					taboola.receivedData(content);
				}
			});
		}
	}

    private void sendFailMessage(final Taboola taboola, final TaboolaListener taboolaListener, final String message) {
        Debug.i();
		if(taboola != null && !executor.isShutdown()) {
			((Activity) taboola.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (taboolaListener != null) {
						taboolaListener.taboolaFailed(message);
					}
				}
			});
		}
    }

	public void destroy() {
		Debug.i();
		executor.shutdownNow();
	}
}
