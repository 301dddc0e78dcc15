package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;

/**
 * The PreferenceInterface allows you to save/restore an object from SharedPreferences.
 */
public interface PreferenceInterface {
	/**
	 * Save the values of this object into a SharedPreferences.Editor object
	 * 
	 * @param prefeditor
	 *            the prefeditor
	 */
	public void save(SharedPreferences.Editor prefeditor);
}
