/*
 * Holds Taboola settings, filled either from a feed JSON object or from SharedPreferences, and
 * written back to preferences by save. Each preference key is the JSON key with the TABOOLA
 * prefix, so values written by save are the ones the preferences constructor reads. customParams
 * travels through preferences as a JSON string, produced by DataUtilities.mapToJsonString and
 * parsed by jsonToMap. isEnabled decides whether the module is usable from apiKey, publisherId and
 * count, and equals and hashCode compare all five fields.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * TABOOLA
 * 
 * TABOOLA contains variables for the Taboola SDK.
 * 
 */
public final class Taboola implements PreferenceInterface {

	// key identifiers used for JSON serialization and preference storage/retrieval
	public static final String PUBLISHER_ID = "publisher_id";
	public static final String API_KEY = "api_key";
	public static final String HEADER = "header";
	public static final String COUNT = "count";
	public static final String CUSTOM_PARAMS = "custom_params";
	/**
	 * Prefix for preference keys, e.g. "TABOOLA" + "count" gives "TABOOLAcount"; it keeps this
	 * module's "custom_params" apart from the same JSON key that Mocean stores under its own
	 * prefix.
	 */
	private static final String TABOOLA = "TABOOLA";

	// different SDK supports for the Taboola module
	public String publisherId = "";
	public String apiKey = "";
	public String header = "";
	/**
	 * The default of 0 leaves isEnabled false until a positive count arrives from JSON or
	 * preferences.
	 */
	public int count = 0;
	public Map<String, Object> customParams = new HashMap<String, Object>();

	/**
	 * Instantiates a new taboola.
	 */
	public Taboola() {
		// no local data required
	}
	
	/**
	 * Instantiates a new taboola.
	 *
	 * @param prefs the prefs
	 */
	public Taboola(android.content.SharedPreferences prefs) {
		if (prefs != null) {				
			this.publisherId = prefs.getString(TABOOLA + PUBLISHER_ID, "");
			this.apiKey = prefs.getString(TABOOLA + API_KEY, "");
			this.header = prefs.getString(TABOOLA + HEADER, "");
			this.count = prefs.getInt(TABOOLA + COUNT, 0);
			// The map is stored as a single JSON string, because SharedPreferences holds no map
			// type.
			this.customParams = DataUtilities.jsonToMap(prefs.getString(TABOOLA + CUSTOM_PARAMS, ""));
		}
	}

	/**
	 * Instantiates a new taboola.
	 *
	 * @param jsonObject the json object
	 */
	public Taboola(JSONObject jsonObject) {	
		if (jsonObject != null) {
			// optString yields an empty string for an absent key, so a missing value leaves the
			// field empty rather than null.
			this.publisherId = jsonObject.optString(PUBLISHER_ID);	
			this.apiKey = jsonObject.optString(API_KEY);	
			this.header = jsonObject.optString(HEADER);
			// optInt returns 0 when the key is absent or not numeric, which keeps the module
			// disabled.
			this.count = jsonObject.optInt(COUNT);
			JSONObject jsonCustomParams = jsonObject.optJSONObject(CUSTOM_PARAMS);
			// Without a custom_params object the field keeps its empty HashMap, so equals and
			// hashCode still have a map to call.
			if (jsonCustomParams != null) {
				this.customParams = DataUtilities.jsonToMap(jsonCustomParams);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TaboolaData [publisherId=");
		builder.append(publisherId);
		builder.append(", apiKey=");
		builder.append(apiKey);
		builder.append(", header=");
		builder.append(header);
		builder.append(", count=");
		builder.append(count);
		builder.append(", customParams=");
		builder.append(customParams);
		builder.append("]");
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((publisherId == null) ? 0 : publisherId.hashCode());
		result = prime * result + ((apiKey == null) ? 0 : apiKey.hashCode());
		result = prime * result + ((header == null) ? 0 : header.hashCode());
		result = prime * result + count;
		result = prime * result + customParams.hashCode();
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Taboola))
			return false;
		Taboola other = (Taboola) obj;
		if (!this.publisherId.equals(other.publisherId))
			return false;
		if (!this.apiKey.equals(other.apiKey))
			return false;
		if (!this.header.equals(other.header))
			return false;
		if (this.count != other.count)
			return false;
		if (!this.customParams.equals(other.customParams))
			return false;
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.valreren.android.library.uberfeed.feed.misc.PreferenceInterface#save(android.content.SharedPreferences.Editor)
	 */
	@Override
	public void save(SharedPreferences.Editor prefeditor) {
		if (prefeditor != null) {	
			prefeditor.putString(TABOOLA + PUBLISHER_ID, publisherId);
			prefeditor.putString(TABOOLA + API_KEY, apiKey);
			prefeditor.putString(TABOOLA + HEADER, header);
			prefeditor.putInt(TABOOLA + COUNT, count);
			prefeditor.putString(TABOOLA + CUSTOM_PARAMS, DataUtilities.mapToJsonString(customParams));
			// apply updates the in-memory preferences at once and writes them to disk in the
			// background.
			prefeditor.apply();
		}
	}
	
	/**
	 * Checks if is enabled.
	 *
	 * @return true, if is enabled
	 */
	public boolean isEnabled() {
		// All three checks must pass: with apiKey "k" and publisherId "p", a count of 0 gives
		// false and a count of 3 gives true.
		return !TextUtils.isEmpty(this.apiKey) && !TextUtils.isEmpty(this.publisherId) && this.count > 0;			
	}
}
