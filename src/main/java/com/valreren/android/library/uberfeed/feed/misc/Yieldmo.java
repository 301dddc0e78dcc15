package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * YIELDMO
 * 
 * YIELDMO contains variables for the Yieldmo SDK.
 * 
 */
public final class Yieldmo implements PreferenceInterface {

	// key identifiers used for JSON serialization and preference storage/retrieval
	public static final String FOOTER_ID = "footer_placement_id";		// identifier to parse the JSON for the footer placement id (also used to save/restore preferences)
	public static final String CONTENT_ID = "in_content_placement_id";	// identifier to parse the JSON for the in-content placement id (also used to save/restore preferences)
	/**
	 * Preference keys are this prefix joined to the JSON key, e.g. "YIELDMOfooter_placement_id".
	 */
	private static final String YIELDMO = "YIELDMO";

	// ids provided by Yieldmo
	public String footer_id = "";
	public String content_id = "";

	/**
	 * Instantiates a new yieldmo.
	 */
	public Yieldmo() {
		// no local data required
	}
	
	/**
	 * Instantiates a new yieldmo.
	 *
	 * @param prefs the prefs
	 */
	public Yieldmo(android.content.SharedPreferences prefs) {
		if (prefs != null) {				
			// Missing entries fall back to "", matching the field defaults.
			this.footer_id = prefs.getString(YIELDMO + FOOTER_ID, "");
			this.content_id = prefs.getString(YIELDMO + CONTENT_ID, "");
		}
	}

	/**
	 * Instantiates a new yieldmo.
	 *
	 * @param jsonObject the json object
	 */
	public Yieldmo(JSONObject jsonObject) {	
		if (jsonObject != null) {
			// optString returns "" for an absent key, so both ids stay non-null on this path.
			this.footer_id = jsonObject.optString(FOOTER_ID);	
			this.content_id = jsonObject.optString(CONTENT_ID);	
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("YieldmoData [publisherId=");
		builder.append(footer_id);
		builder.append(", apiKey=");
		builder.append(content_id);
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
		// Hashes the same two fields, in order, that equals compares.
		result = prime * result + ((footer_id == null) ? 0 : footer_id.hashCode());
		result = prime * result + ((content_id == null) ? 0 : content_id.hashCode());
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
		if (!(obj instanceof Yieldmo))
			return false;
		Yieldmo other = (Yieldmo) obj;
		// Fields are dereferenced directly, so both must stay non-null.
		if (!this.footer_id.equals(other.footer_id))
			return false;
		if (!this.content_id.equals(other.content_id))
			return false;
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.valreren.android.library.uberfeed.feed.misc.PreferenceInterface#save(android.content.SharedPreferences.Editor)
	 */
	@Override
	public void save(SharedPreferences.Editor prefeditor) {
		if (prefeditor != null) {	
			prefeditor.putString(YIELDMO + FOOTER_ID, footer_id);
			prefeditor.putString(YIELDMO + CONTENT_ID, content_id);
			// apply writes asynchronously and also commits other edits pending on this editor.
			prefeditor.apply();
		}
	}
}
