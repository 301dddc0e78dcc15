package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;

import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * MOCEAN
 * 
 * MOCEAN contains variables for the Mocean SDK.
 * 
 */
public final class Mocean implements PreferenceInterface {

	// key identifiers used for JSON serialization and preference storage/retrieval
	public static final String SITE_ID = "site_id";
	/**
	 * Preference keys are this prefix joined to a JSON key with no separator, e.g. "MOCEAN" +
	 * "site_id" gives "MOCEANsite_id". Changing either part orphans values already saved.
	 */
	public static final String ZONE_ID_CC = "zone_300x250_id";
	public static final String CUSTOM_PARAMS = "custom_params";
	private static final String MOCEAN = "MOCEAN";

	// different SDK supports for the Mocean module
	public int siteId = -1;				
	public int zoneIdCC = -1;			
	public Map<String, Object> customParams = new HashMap<String, Object>();

	/**
	 * Instantiates a new mocean.
	 */
	public Mocean() {
		// no local data required
	}
	
	/**
	 * Instantiates a new mocean.
	 *
	 * @param prefs the prefs
	 */
	public Mocean(android.content.SharedPreferences prefs) {
		if (prefs != null) {				
			this.siteId = prefs.getInt(MOCEAN + SITE_ID, -1);
			this.zoneIdCC = prefs.getInt(MOCEAN + ZONE_ID_CC, -1);
			// A missing entry hands an empty string to jsonToMap.
			this.customParams = DataUtilities.jsonToMap(prefs.getString(MOCEAN + CUSTOM_PARAMS, ""));
		}
	}

	/**
	 * Instantiates a new mocean.
	 *
	 * @param jsonObject the json object
	 */
	public Mocean(JSONObject jsonObject) {	
		if (jsonObject != null) {
			// An absent or non-numeric value falls back to -1, as on the preference path.
			this.siteId = jsonObject.optInt(SITE_ID, -1);	
			this.zoneIdCC = jsonObject.optInt(ZONE_ID_CC, -1);	
			JSONObject jsonCustomParams = jsonObject.optJSONObject(CUSTOM_PARAMS);
			// Only a JSON object replaces the map. Any other value leaves the empty map from the
			// field initializer.
			if (jsonCustomParams != null) {
				this.customParams = DataUtilities.jsonToMap(jsonCustomParams);
			}
		}
	}
	
	/**
	 * Checks if mocean is set and will return as active. If the siteId is not -1, it is assumed that the Mocean SDK should be active.
	 *
	 * @return true, if is active
	 */
	public boolean isActive() {		
		// -1 is the unset marker shared by the field default and the preference fallback.
		return this.siteId != -1;	
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Mocean [siteId=");
		builder.append(siteId);
		builder.append(", zoneIdCC=");
		builder.append(zoneIdCC);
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
		// Hashes the same fields equals compares, and customParams must be non-null here. Example:
		// siteId 5, zoneIdCC 7 and an empty map give 31*(31*(31+5)+7)+0 = 34813.
		result = prime * result + (siteId);
		result = prime * result + (zoneIdCC);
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
		if (!(obj instanceof Mocean))
			return false;
		Mocean other = (Mocean) obj;
		if (this.siteId != other.siteId)
			return false;
		if (this.zoneIdCC != other.zoneIdCC)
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
			prefeditor.putInt(MOCEAN + SITE_ID, this.siteId);
			prefeditor.putInt(MOCEAN + ZONE_ID_CC, this.zoneIdCC);
			prefeditor.putString(MOCEAN + CUSTOM_PARAMS, DataUtilities.mapToJsonString(this.customParams));
			prefeditor.apply();
		}
	}
}
