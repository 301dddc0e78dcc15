/*
 * Keeps the session id in private shared preferences, so each request can send the id returned by
 * the last successful one.
 */
package com.valreren.android.modules.taboola;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionUtils {
	private static final String TABOOLA_PREFS = "taboola_prefs";
	private static final String SESSION_INIT = "init";
	private static final String SESSION_KEY = "taboola_session_id";

	public static void startSession(Context context) {
		// Resets to init, the same value getSessionId returns when nothing has been stored.
		setSessionId(context, SESSION_INIT);
	}

	public static void setSessionId(Context context, String sessionId) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(TABOOLA_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// commit writes to disk before returning.
		edit.putString(SESSION_KEY, sessionId).commit();
	}

	public static String getSessionId(Context context) {
		return context.getApplicationContext().getSharedPreferences(TABOOLA_PREFS, Context.MODE_PRIVATE).getString(SESSION_KEY, SESSION_INIT);
	}
}
