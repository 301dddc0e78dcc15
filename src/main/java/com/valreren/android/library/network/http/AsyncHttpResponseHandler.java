package com.valreren.android.library.network.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valreren.android.library.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the outcome of an AsyncHttpUrlConnection request. The request runs on a pool thread;
 * the callbacks (onStart, onSuccess, onFailure, onFinish) run on the thread that created the
 * handler when that thread has a Looper (the main thread), otherwise on the pool thread.
 */
public class AsyncHttpResponseHandler {
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;

	/** Status codes from this one up are failures */
	private static final int HTTP_ERROR_STATUS = 300;

	private Handler mHandler;

	public AsyncHttpResponseHandler() {
		if (Looper.myLooper() != null) {
			mHandler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {
					AsyncHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	/*  =========================		\ callbacks to override */

	/** Fired when the request starts */
	public void onStart() {
	}

	/** Fired after the request, whether it succeeded or failed */
	public void onFinish() {
	}

	/**
	 * Fired with the response body when the request succeeds
	 * @param content the body as text
	 */
	public void onSuccess(String content) {
	}

	/**
	 * Fired when the request fails: no connection after the retries, or an HTTP error status
	 * @param error the cause
	 * @param content the response body, if any
	 */
	public void onFailure(Throwable error, String content) {
	}

	/*  =========================		\ called by AsyncHttpUrlConnectionRequest (pool thread) */

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void sendSuccessMessage(String content) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, content));
	}

	protected void sendFailureMessage(Throwable error, String content) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { error, content }));
	}

	/**
	 * Reads the body at once (the connection is closed after this call) and reports success, or a
	 * failure for a status of 300 and up.
	 */
	protected void sendResponseMessage(int statusCode, InputStream response) {
		String content = null;
		try {
			content = getResponseData(response).toString();
		} catch (IOException e) {
			sendFailureMessage(e, null);
			return;
		}

		if (statusCode >= HTTP_ERROR_STATUS) {
			sendFailureMessage(new IOException("HTTP " + statusCode), content);
		} else {
			sendSuccessMessage(content);
		}
	}

	/*  =========================		\ dispatch (handler thread) */

	protected void handleSuccessMessage(String content) {
		onSuccess(content);
	}

	protected void handleFailureMessage(Throwable error, String content) {
		onFailure(error, content);
	}

	protected void handleMessage(Message msg) {
		switch (msg.what) {
			case SUCCESS_MESSAGE:
				handleSuccessMessage((String) msg.obj);
				break;
			case FAILURE_MESSAGE:
				Object[] response = (Object[]) msg.obj;
				handleFailureMessage((Throwable) response[0], (String) response[1]);
				break;
			case START_MESSAGE:
				onStart();
				break;
			case FINISH_MESSAGE:
				onFinish();
				break;
			default:
				break;
		}
	}

	protected void sendMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg;
		if (mHandler != null) {
			msg = mHandler.obtainMessage(responseMessage, response);
		} else {
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	/**
	 * The body as UTF-8 text; empty for no stream. The stream is closed.
	 */
	public static StringBuilder getResponseData(InputStream response) throws IOException {
		StringBuilder result = new StringBuilder();
		if (response == null) {
			return result;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = response.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			try {
				response.close();
			} catch (IOException e) {
				DebugLog.ex("Error", e);
			}
		}
		return result.append(out.toString("UTF-8"));
	}
}
