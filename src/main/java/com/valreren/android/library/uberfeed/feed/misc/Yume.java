package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * YUME
 * 
 * YUME contains variables for the Yume SDK.
 * 
 */
public class Yume implements PreferenceInterface {
	
	// key identifiers used for JSON serialization and preference storage/retrieval
	public static final String DOMAIN_ID = "domain_id";
	public static final String ADSERVER_URL = "adserver_url";
	/**
	 * Preference keys are this prefix joined to the JSON key, e.g. "YUMEdomain_id".
	 */
	private static final String YUME = "YUME";

	// different SDK supports for the Yume module
	public String domainId = "";
	public String adserverUrl = "";

	/**
	 * Instantiates new Yume.
	 */
	public Yume() {
		// no local data required
	}
	
	/**
	 * Instantiates a new yume.
	 *
	 * @param prefs the prefs
	 */
	public Yume(android.content.SharedPreferences prefs) {
		if (prefs != null) {
			this.domainId = prefs.getString(YUME + DOMAIN_ID, "");
			this.adserverUrl = prefs.getString(YUME + ADSERVER_URL, "");
		}
	}

	/**
	 * Instantiates a new yume.
	 *
	 * @param jsonObject the json object
	 */
	public Yume(JSONObject jsonObject) {	
		if (jsonObject != null) {
			this.domainId = jsonObject.optString(DOMAIN_ID);	
			// optString returns "" for an absent key.
			this.adserverUrl = jsonObject.optString(ADSERVER_URL);	 
		}
	}
	
	/**
	 * Checks if yume is set and will return as active.
	 *
	 * @return true, if is active
	 */
	public boolean isActive() {		
		// Both values are needed. TextUtils.isEmpty treats null and "" alike, so either one unset
		// makes this false.
		return !TextUtils.isEmpty(this.adserverUrl) && !TextUtils.isEmpty(this.domainId);	
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Yume [domainId=");
		builder.append(domainId);
		builder.append(", adserverUrl=");
		builder.append(adserverUrl);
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
		// adserverUrl is hashed before domainId. equals checks the same two fields, and both
		// methods tolerate null.
		result = prime * result + ((adserverUrl == null) ? 0 : adserverUrl.hashCode());
		result = prime * result + ((domainId == null) ? 0 : domainId.hashCode());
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
		if (!(obj instanceof Yume))
			return false;
		Yume other = (Yume) obj;
		// Unlike the other feed classes, equals here accepts null fields, and two nulls compare
		// equal.
		if (this.adserverUrl == null) {
			if (other.adserverUrl != null)
				return false;
		} else if (!this.adserverUrl.equals(other.adserverUrl))
			return false;
		if (this.domainId == null) {
			if (other.domainId != null)
				return false;
		} else if (!this.domainId.equals(other.domainId))
			return false;
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.valreren.android.library.uberfeed.feed.misc.PreferenceInterface#save(android.content.SharedPreferences.Editor)
	 */
	@Override
	public void save(SharedPreferences.Editor prefeditor) {
		if (prefeditor != null) {	
			// A null field is stored as "", so reading it back yields "" rather than null.
			prefeditor.putString(YUME + DOMAIN_ID, this.domainId != null ? this.domainId : "");
			prefeditor.putString(YUME + ADSERVER_URL, this.adserverUrl != null ? this.adserverUrl : "");
			prefeditor.apply();
		}
	}
}
