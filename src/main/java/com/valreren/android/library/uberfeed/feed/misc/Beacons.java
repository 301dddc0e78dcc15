/*
 * Holds beacon settings, an API key and a base URL, read from a feed JSON object. Unlike the ad
 * classes, it has no preference or Parcel support.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import org.json.JSONObject;

public class Beacons
{
	public static final String API_KEY = "api_key";
	public static final String API_BASE_URL = "api_base_url";

	public String apiKey = "";
	public String apiBaseUrl = "";

	public Beacons()
	{
	}

	public Beacons(final JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			// optString gives "" for a missing key, so both fields stay non-null after parsing.
			// equals relies on this.
			apiKey = jsonObj.optString(API_KEY);
			apiBaseUrl = jsonObj.optString(API_BASE_URL);
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("Beacons [");
		builder.append("apiKey=");
		builder.append(apiKey);
		builder.append(", apiBaseUrl=");
		builder.append(apiBaseUrl);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (apiKey == null ? 0 : apiKey.hashCode());
		result = prime * result + (apiBaseUrl != null ? apiBaseUrl.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		// instanceof is false for null, so null returns false here; subclasses are accepted.
		if (!(obj instanceof Beacons)) return false;
		if (!apiKey.equals(((Beacons) obj).apiKey)) return false;
		if (!apiBaseUrl.equals(((Beacons) obj).apiBaseUrl)) return false;
		return true;
	}
}
