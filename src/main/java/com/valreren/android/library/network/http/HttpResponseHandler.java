package com.valreren.android.library.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler of the app's feeds. By default the body is parsed: a JSON object reaches
 * onSuccess(Object) as a JSONObject, any other body as its text. Callers that want the text
 * override onSuccess(String). A 401 answer means the session expired and reaches
 * onSessionExpired.
 */
public class HttpResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Parses the body and hands it to onSuccess(Object)
	 * @param content the body as text
	 */
	@Override
	public void onSuccess(String content) {
		Object result = content;
		try {
			result = new JSONObject(content);
		} catch (JSONException e) {
			// not a JSON object: the text itself is passed on
		}
		onSuccess(result);
	}

	/**
	 * Fired with the parsed body: a JSONObject, or the text when the body is not a JSON object
	 * @param object the parsed body
	 */
	public void onSuccess(Object object) {
	}

	/**
	 * Fired when the server answers that the session expired. By default this is a failure.
	 * @param error holds the response body
	 */
	public void onSessionExpired(SessionExpiredException error) {
		onFailure(error, error != null ? error.mResponseBody : null);
	}

	@Override
	protected void sendResponseMessage(int statusCode, InputStream response) {
		if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			String content = null;
			try {
				content = getResponseData(response).toString();
			} catch (IOException e) {
				// the session expired all the same
			}
			sendFailureMessage(new SessionExpiredException(content), content);
		} else {
			super.sendResponseMessage(statusCode, response);
		}
	}

	@Override
	protected void handleFailureMessage(Throwable error, String content) {
		if (error instanceof SessionExpiredException) {
			onSessionExpired((SessionExpiredException) error);
		} else {
			super.handleFailureMessage(error, content);
		}
	}
}
