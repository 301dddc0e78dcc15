package com.valreren.android.library.network.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for requests that answer with a JSON object. A body that is not a JSON object
 * is a failure.
 */
public class JsonResponseHandler extends HttpResponseHandler {

	@Override
	public void onSuccess(Object object) {
		if (object instanceof JSONObject) {
			onSuccess((JSONObject) object);
		} else {
			onFailure(new JSONException("Response is not a JSON object"), (object != null) ? object.toString() : null);
		}
	}

	/**
	 * Fired with the parsed JSON object
	 * @param jsonObject the response
	 */
	public void onSuccess(JSONObject jsonObject) {
	}
}
