package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * OUTBRAIN
 * 
 * OUTBRAIN contains variables for the Outbrain SDK.
 */
public final class Outbrain implements PreferenceInterface {

	// generic string constants
	public static final String OUTBRAIN = "outbrain";						// outbrain object identifier within the feed
	/**
	 * Each key is the JSON field name inside the outbrain object. Prefixed with "outbrain", it is
	 * also the preference key, e.g. "outbrainpartner_key".
	 */
	public static final String IN_MENU_WIDGET_ID = "in_menu_widget_id";		// inmenu widgetid identifier within the outbrain object, as well as within the preference
	public static final String PARTNER_KEY = "partner_key";					// partner key identifier within the outbrain object, as well as within the preference
	/**
	 * These are the same strings as in Nativo. Only the prefix keeps the two sets of saved
	 * preferences apart.
	 */
	public static final String PLACEMENT_URL = "placement_url";				// placement url identifier within the outbrain object, as well as within the preference
	public static final String PRIVACY_POLICY_URL = "privacy_policy_url";	// privacy policy url identifier within the outbrain object, as well as within the preference

	// different SDK supports for the Outbrain module
	public String inMenuWidgetId = "";
	public String partnerKey = "";
	public String placementUrl = "";
	public String privacyPolicyUrl = "";

	/**
	 * Instantiates a new outbrain.
	 */
	public Outbrain() {
		// no local data required
	}
	
	/**
	 * Instantiates a new outbrain.
	 *
	 * @param prefs the prefs
	 */
	public Outbrain(android.content.SharedPreferences prefs) {
		if (prefs != null) {
			// Missing entries fall back to "", matching the field defaults.
			this.inMenuWidgetId = prefs.getString(OUTBRAIN + IN_MENU_WIDGET_ID, "");
			this.partnerKey = prefs.getString(OUTBRAIN + PARTNER_KEY, "");
			this.placementUrl = prefs.getString(OUTBRAIN + PLACEMENT_URL, "");
			this.privacyPolicyUrl = prefs.getString(OUTBRAIN + PRIVACY_POLICY_URL, "");
		}
	}

	/**
	 * Instantiates a new outbrain.
	 *
	 * @param jsonObject the json object
	 */
	public Outbrain(JSONObject jsonObject) {	
		if (jsonObject != null) {
			// optString gives "" for an absent key, so every field stays non-null on this path.
			this.inMenuWidgetId = jsonObject.optString(IN_MENU_WIDGET_ID);	
			this.partnerKey = jsonObject.optString(PARTNER_KEY);	
			this.placementUrl = jsonObject.optString(PLACEMENT_URL);
			this.privacyPolicyUrl = jsonObject.optString(PRIVACY_POLICY_URL);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("OutbrainData [inMenuWidgetId=");
		builder.append(inMenuWidgetId);
		builder.append(", partnerKey=");
		builder.append(partnerKey);
		builder.append(", placementUrl=");
		builder.append(placementUrl);
		builder.append(", privacyPolicyUrl=");
		builder.append(privacyPolicyUrl);
		builder.append("]");
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		// Hashes the same four fields, in the same order, that equals compares.
		hash = prime * hash + ((inMenuWidgetId == null) ? 0 : inMenuWidgetId.hashCode());
		hash = prime * hash + ((partnerKey == null) ? 0 : partnerKey.hashCode());
		hash = prime * hash + ((placementUrl == null) ? 0 : placementUrl.hashCode());
		hash = prime * hash + ((privacyPolicyUrl == null) ? 0 : privacyPolicyUrl.hashCode());
		return hash;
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
		if (!(obj instanceof Outbrain))
			return false;
		Outbrain other = (Outbrain) obj;
		// Fields are dereferenced directly, so every public field must be kept non-null.
		if (!this.inMenuWidgetId.equals(other.inMenuWidgetId))
			return false;
		if (!this.partnerKey.equals(other.partnerKey))
			return false;
		if (!this.placementUrl.equals(other.placementUrl))
			return false;
		if (!this.privacyPolicyUrl.equals(other.privacyPolicyUrl))
			return false;
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.valreren.android.library.uberfeed.feed.misc.PreferenceInterface#save(android.content.SharedPreferences.Editor)
	 */
	@Override
	public void save(SharedPreferences.Editor prefeditor) {
		if (prefeditor != null) {	
			prefeditor.putString(OUTBRAIN + IN_MENU_WIDGET_ID, inMenuWidgetId);
			prefeditor.putString(OUTBRAIN + PARTNER_KEY, partnerKey);
			prefeditor.putString(OUTBRAIN + PLACEMENT_URL, placementUrl);
			prefeditor.putString(OUTBRAIN + PRIVACY_POLICY_URL, privacyPolicyUrl);
			// apply persists asynchronously and also commits any edits already pending on the same
			// editor.
			prefeditor.apply();
		}
	}
}
