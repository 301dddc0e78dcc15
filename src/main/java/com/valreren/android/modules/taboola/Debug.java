package com.valreren.android.modules.taboola;

import android.util.Log;

import com.valreren.android.library.debug.DebugLog;

/**
 * Info logging of the Taboola module, in debug mode only. Each line names the class and method
 * that logged it.
 */
public final class Debug {

	private static final String TAG = "Taboola";

	private Debug() {
	}

	/**
	 * Logs that the calling method ran.
	 */
	public static void i() {
		if (DebugLog.isInDebugMode()) {
			Log.i(TAG, caller());
		}
	}

	public static void i(String message) {
		if (DebugLog.isInDebugMode()) {
			Log.i(TAG, caller() + " " + message);
		}
	}

	// [0] is caller(), [1] is i(), [2] is the method that logged
	private static String caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length < 3) {
			return "";
		}
		String className = stack[2].getClassName();
		return className.substring(className.lastIndexOf('.') + 1) + "." + stack[2].getMethodName() + "()";
	}
}
