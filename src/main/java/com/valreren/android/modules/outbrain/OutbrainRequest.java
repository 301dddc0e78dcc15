/*
 * Runs HTTP GET requests on one background thread and reports each outcome to a RequestListener on
 * the activity's UI thread. loadFeed queues a task that fetches the URL through the shared
 * OutbrainHttpClient. A 200 status sends the body to receivedData, and any other status or an
 * exception sends a message to failed. destroy stops the executor, after which results are no
 * longer posted.
 */
package com.valreren.android.modules.outbrain;

import android.app.Activity;

import com.valreren.android.library.debug.DebugLog;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class OutbrainRequest {
	private final static int HTTP_OK = 200;
	private ExecutorService executor = null;

	public interface RequestListener {
		void receivedData(String data);
		void failed(String error);
	}
	
	public OutbrainRequest(){
		// One thread, so queued requests run strictly one after another in submission order.
		executor = Executors.newFixedThreadPool(1);
	}
	
	public void loadFeed(final Activity activity, final RequestListener listener, final String url) {
		
		executor.execute(new Runnable() {
			String content = null;
			@Override
			public void run() {
				try {
					DebugLog.v("loadFeed(activity: {0}, listener: {1}, url: {2})", activity, listener, url);
					HttpClient httpClient = OutbrainHttpClient.getInstance();
					HttpGet httpGet = new HttpGet(new URI(url));
				
					HttpResponse response = httpClient.execute(httpGet);
					content = EntityUtils.toString(response.getEntity());
					int statusCode = response.getStatusLine().getStatusCode();

					if ( statusCode == HTTP_OK ){
						sendResponseString(activity, listener, content);
					} else {
						// The message is the status code, a space and the body, for example "404 "
						// followed by the page text.
						sendFailMessage(activity, listener, statusCode+" "+content);
					}

				} catch (Exception e) {
					// Uses the body if it was already read, otherwise the exception's text.
					sendFailMessage(activity, listener, content != null ? content : e.toString());
					e.printStackTrace();
				}
			}
		});
	}
	private void sendResponseString(Activity activity, final RequestListener listener, final String content ){
		// A null activity or a shut-down executor drops the result without any callback.
		if ( activity != null) {
			if ( !executor.isShutdown() ){
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						listener.receivedData(content);
					}
				});
			}
		}
	}
	private void sendFailMessage(Activity activity , final RequestListener listener , final String error ){
		if ( activity != null) {
			if ( !executor.isShutdown() ){
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						listener.failed(error);
					}
				});
			}
		}
	}
	
	public void destroy() {
		DebugLog.v("destroy()");
		// Interrupts a running request and discards queued ones.
		executor.shutdownNow();
	}
}
