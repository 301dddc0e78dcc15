package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;

import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contains a list of PRIORITIES IDs.
 * 
 */

public class Priorities implements PreferenceInterface {
	/** 
	 * PRIORITIES is the prefix for the preference keys
	 */
	private static final String PRIORITIES = "PRIORITIES";

	/**
	 * key identifier used for JSON serialization and preference storage/retrieval
	 */
	public static final String IN_MENU = "in_menu";	// menu identifier within the priorities array
	
	// in-menu priority entries
	public List<String> inMenu = new ArrayList<String>();

	/**
	 * Instantiates new Priorities.
	 */
	public Priorities() {
		// no local data required
	}
	
	/**
	 * Instantiates a new Priorities.
	 *
	 * @param prefs the prefs
	 */
	public Priorities(android.content.SharedPreferences prefs) {
		if (prefs != null) {
			// The list is stored as one JSON string under "PRIORITIESin_menu". A missing entry
			// passes "" to jsonStringToList.
			this.inMenu = DataUtilities.jsonStringToList(prefs.getString(PRIORITIES + IN_MENU, ""));
		}
	}

	
	/**
	 * Instantiates a new Priorities.
	 *
	 * @param jsonObject the json object
	 */
	public Priorities(JSONObject jsonObject) {	
		if (jsonObject != null) {
			this.inMenu = new ArrayList<String>();
			// A missing or non-array in_menu leaves the list empty.
			JSONArray jsonArray = jsonObject.optJSONArray(IN_MENU);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Array order is kept, and equals compares the lists element by element in
					// that order.
					this.inMenu.add(jsonArray.optString(i));
				}
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Priorities [in_menu=");
		builder.append(inMenu);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((inMenu == null) ? 0 : inMenu.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof Priorities))
			return false;
		Priorities other = (Priorities) obj;
		// inMenu is dereferenced directly here, although hashCode tolerates null, so it must stay
		// non-null.
		if (!this.inMenu.equals(other.inMenu))
			return false;
		return true;
	}

	@Override
	public void save(SharedPreferences.Editor prefeditor) {
		if (prefeditor != null) {	
			// Round-trips with jsonStringToList in the preferences constructor.
			prefeditor.putString(PRIORITIES + IN_MENU, DataUtilities.listToJsonString(this.inMenu));
			prefeditor.apply();
		}
	}

}
