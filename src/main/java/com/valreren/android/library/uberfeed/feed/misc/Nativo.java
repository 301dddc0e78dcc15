package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * NATIVO
 * 
 * NativoData contains variables for the Nativo SDK.
 */
public final class Nativo implements PreferenceInterface {

	// generic string constants
	public static final String NATIVO = "nativo";			// nativo object identifier within the feed
	/**
	 * The same key strings appear in Outbrain. The "nativo" prefix keeps the preference keys
	 * apart, e.g. "nativoplacement_url" versus "outbrainplacement_url".
	 */
	public static final String PLACEMENT_URL = "placement_url";			// placement url identifier within the nativo object, as well as within the preference
	public static final String PRIVACY_POLICY_URL = "privacy_policy_url";		// privacy policy url identifier within the nativo object, as well as within the preference

	// different SDK supports for the Nativo module
	public String placementUrl = "";
	public String privacyPolicyUrl = "";

	/**
	 * Instantiates a new nativo.
	 */
	public Nativo() {
		// no local data required
	}

	/**
	 * Instantiates a new nativo.
	 *
	 * @param prefs the prefs
	 */
	public Nativo(android.content.SharedPreferences prefs) {
		if (prefs != null) {
			// Missing entries fall back to "", matching the field defaults.
			this.placementUrl = prefs.getString(NATIVO + PLACEMENT_URL, "");
			this.privacyPolicyUrl = prefs.getString(NATIVO + PRIVACY_POLICY_URL, "");
		}
	}

	/**
	 * Instantiates a new nativo.
	 *
	 * @param jsonObject the json object
	 */
	public Nativo(JSONObject jsonObject) {	
		if (jsonObject != null) {
			// optString returns "" for an absent key, so neither field becomes null on this path.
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
		builder.append("NativoData [placementUrl=");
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
		// Hashes exactly the fields equals compares, which keeps the equals/hashCode contract.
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
		if (!(obj instanceof Nativo))
			return false;
		Nativo other = (Nativo) obj;
		// equals dereferences its own fields directly, so they must stay non-null.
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
			prefeditor.putString(NATIVO + PLACEMENT_URL, placementUrl);
			prefeditor.putString(NATIVO + PRIVACY_POLICY_URL, privacyPolicyUrl);
			// apply updates memory at once and writes to disk asynchronously. It also commits
			// anything else already queued on this editor.
			prefeditor.apply();
		}
	}
}
