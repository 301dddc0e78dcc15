package com.valreren.android.library.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * This is the wrapper for Async HTTP Requests.
 * This is built around the HttpUrlConnection
 * to ensure that we have standardized requests
 *
 */
public class AsyncHttpUrlConnection {
	/**
	 * Stays null until setUserAgent gets a non-empty value; each request then builds its own
	 * default agent.
	 */
	private String mUserAgent;

	/** ClientHeaderMap */
	private final Map<String, String> clientHeaderMap;

	/** RequestMap */
	private final Map<Context, List<WeakReference<Future<?>>>> requestMap;

	/** Thread Pool */
	private ThreadPoolExecutor threadPool;

	/*  =========================		/ core
	/*  =========================		/ core
	/*  =========================		\ core */

	/**
	 * Constructor. Set up a cached thread pool, the request map and the client header map
	 */
	public AsyncHttpUrlConnection() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ AsyncHttpUrlConnection() +++ ");
		}
	
		// A cached pool starts threads on demand and has no upper limit, so every submitted
		// request runs at once.
		this.threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		// Weak keys let the entry for a discarded Context be dropped without calling
		// cancelRequests. The futures are also held weakly, so finished requests can be collected.
		this.requestMap = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
		// One value per header name: adding the same name again replaces its value.
		this.clientHeaderMap = new HashMap<String, String>();
		
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" --- AsyncHttpClient() --- ");
		}
	}

	/** Setters/Overrides */	
	
	/**
	 * Installs a default cookie manager using the given cookie store
	 * 
	 * @param cookieStore CookieStore
	 */
	public void setCookieStore(CookieStore cookieStore) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ setCookieStore("+cookieStore+") --- "); }
		// ACCEPT_ALL keeps every cookie sent. setDefault replaces the handler for the whole
		// process, not only for this client.
		CookieManager manager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(manager);
	}

	/**
	 * Update threadPool in HTTP client
	 *
	 * @param threadPool ThreadPoolExecutor
	 */
	public void setThreadPool(ThreadPoolExecutor threadPool) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ setThreadPool("+threadPool+") --- "); }
		// Requests already submitted keep running on the old pool.
		this.threadPool = threadPool;
	}

	/**
	 * Sets the mUserAgent if the given one is not empty
	 * @param userAgent mUserAgent
	 */
	public void setUserAgent(String userAgent) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ setUserAgent("+userAgent+") --- "); }
		// Null or empty leaves the current agent in place.
		if (!TextUtils.isEmpty(userAgent)) {
			mUserAgent = userAgent;
		}
	}

	/**
	 * Adds a header
	 *
	 * @param header
	 * @param value
	 */
	public void addHeader(final String header, final String value) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ addHeader("+header+", "+value+") --- "); }
		// Every request gets this same map instance, so a header added here also reaches queued
		// requests that have not started.
		clientHeaderMap.put(header, value);
	}

	/**
	 * Cancels all requests started with the given context
	 *
	 * @param context
	 * @param mayInterruptIfRunning
	 */
	public void cancelRequests(final Context context, final boolean mayInterruptIfRunning) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ cancelRequests("+context+", "+mayInterruptIfRunning+") +++ "); }
		// Requests sent without a context are never stored, so they cannot be cancelled here.
		List<WeakReference<Future<?>>> requestList = requestMap.get(context);
		if (requestList != null) {
			for (WeakReference<Future<?>> requestRef : requestList) {
				// A cleared reference means the future was already collected, so there is nothing
				// left to cancel.
				Future<?> request = requestRef.get();
				if (request != null) {
					request.cancel(mayInterruptIfRunning);
				}
			}
		}
		// The entry is removed after cancelling, so later requests for this context start a new
		// list.
		requestMap.remove(context);
		
		if(DebugLog.isInDebugMode()) { DebugLog.v(" --- cancelRequests() --- "); }
	}
	
	/**
	 * This is just a placeholder; it does nothing
	 */
	public void forceLoad() {
	}

	/*  =========================		/ get
	/*  =========================		/ get
	/*  =========================		\ get */

	/**
	 * Get Endpoint Call  
	 * @param String URL 
	 * @param AsyncHttpResponseHandler responseHandler 
	 */
	public void get(final String url, AsyncHttpResponseHandler responseHandler) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ get("+url+", "+responseHandler+") --- "); }
		get(null, url, null, responseHandler);
	}

	/**
	 * Get Endpoint Call  
	 * @param String URL 
	 * @param RequestParams 
	 * @param AsyncHttpResponseHandler responseHandler 
	 */
	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		DebugLog.v(" +++ get("+url+", "+params+", "+responseHandler+") --- ");
		get(null, url, params, responseHandler);
	}
	
	/**
	 * Get Endpoint Call  
	 * @param Context
	 * @param String URL 
	 * @param AsyncHttpResponseHandler responseHandler 
	 */
	public void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ get("+context+", "+url+", "+responseHandler+") --- "); }
		get(context, url, null, responseHandler);
	}
	
	/**
	 * Get Endpoint Call  
	 * @param Context
	 * @param String URL 
	 * @param RequestParams 
	 * @param AsyncHttpResponseHandler responseHandler 
	 */
	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ get("+context+", "+url+", "+params+", "+responseHandler+") --- "); }
		// A GET never carries a body, so requestData is null.
		sendRequest(url, params, null, responseHandler, context);
	}
	
	/*  =========================		/ post
	/*  =========================		/ post
	/*  =========================		\ post */

	/**
	 * Post Endpoint Call  
	 * @param String URL 
	 * @param AsyncHttpResponseHandler responseHandler
	 */
	public void post(String url, AsyncHttpResponseHandler responseHandler) {
		post(null, url, null, null, responseHandler);
	}
	
	/**
	 * Post Endpoint Call  
	 * @param String URL 
	 * @param RequestData
	 * @param AsyncHttpResponseHandler responseHandler 
	 */
	public void post(String url, RequestData requestData, AsyncHttpResponseHandler responseHandler) {
		post(null, url, null, requestData, responseHandler);
	}
	
	/**
	 * Post Endpoint Call  
	 * @param String URL 
	 * @param RequestParams
	 * @param AsyncHttpResponseHandler responseHandler 
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(null, url, params, null, responseHandler);
	}

	/**
	 * Post Endpoint Call
	 *
	 * @param context
	 * @param String URL
	 * @param RequestParams
	 * @param RequestData
	 * @param AsyncHttpResponseHandler
	 * responseHandler
	 */
	public void post(Context context, String url, RequestParams params, RequestData requestData, AsyncHttpResponseHandler responseHandler) {
		sendRequest(url, params, requestData, responseHandler, context);
	}

	/**
	 * Actually sends the HTTP Request
	 *
	 * @param String URL
	 * @param RequestParams
	 * @param RequestData
	 * @param AsyncHttpResponseHandler
	 * responseHandler
	 */
	private void sendRequest(String url, RequestParams params, RequestData requestData, AsyncHttpResponseHandler responseHandler, Context context) {
		if(DebugLog.isInDebugMode()) { DebugLog.v(" +++ sendRequest("+url+", "+params+", "+requestData+", "+responseHandler+", "+context+") +++ "); }
		String uri = url;

		/** Add Query String Params if needed */
		if (params != null) {
			uri = getUrlWithQueryString(url, params);
		}

		// submit returns at once. The request runs on a pool thread and reports back through
		// responseHandler.
		Future<?> request = threadPool
				.submit(new AsyncHttpUrlConnectionRequest(
						uri
						,clientHeaderMap
						,requestData
						,mUserAgent
						,responseHandler));

		// Only requests with a context are tracked, and only those can be cancelled by
		// cancelRequests.
		if (context != null) {
			// Add request to request map
			List<WeakReference<Future<?>>> requestList = requestMap.get(context);
			if (requestList == null) {
				requestList = new LinkedList<WeakReference<Future<?>>>();
				requestMap.put(context, requestList);
			}

			requestList.add(new WeakReference<Future<?>>(request));

			// TODO: Add dead weak reference cleanup to avoid potential memory leak
		}
		
		if(DebugLog.isInDebugMode()) { DebugLog.v(" --- sendRequest() --- "); }
	}

	/**
	 * Turns the Request Params set in our endpoints
	 * into a proper HTTP Request String
	 * @param url
	 * @param params
	 * @return
	 */
	private String getUrlWithQueryString(String url, RequestParams params) {
		String retUrl = url;

		if (params != null) {
			String paramString = params.getParamString();
			retUrl += (url.indexOf('?') >= 0 ? "&" : "?")+paramString;
		}
		
		return retUrl;
	}
}
