package com.valreren.android.library.network.http;

import com.valreren.android.library.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Query string parameters of a request, kept in the order they are put
 */
public class RequestParams {

	private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();

	public void put(String name, String value) {
		mParams.add(new BasicNameValuePair(name, value));
	}

	/**
	 * The URL encoded query string, for example "a=1&b=x+y"
	 */
	public String getParamString() {
		try {
			return HttpUtilities.getParameterString(mParams);
		} catch (UnsupportedEncodingException e) {
			DebugLog.ex("Error", e);
			return "";
		}
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
