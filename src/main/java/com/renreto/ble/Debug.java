package com.renreto.ble;

import android.util.Log;

/**
 * Verbose logging of the SDK. It is on when the tag "Nearcat" is loggable at VERBOSE
 * (adb shell setprop log.tag.Nearcat VERBOSE). Each line names the class and method that logged.
 */
public final class Debug {
	
	private static final String TAG = "Nearcat";
	
	private Debug() { }
	
	public static boolean isInDebug() {
		return Log.isLoggable(TAG, Log.VERBOSE);
	}
	
	/**
	 * Logs that the calling method ran.
	 */
	public static void v() {
		if (isInDebug()) {
			Log.v(TAG, caller());
		}
	}
	
	public static void v(Object message) {
		if (isInDebug()) {
			Log.v(TAG, caller() + " " + message);
		}
	}
	
	// [0] is caller(), [1] is v(), [2] is the method that logged
	private static String caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length < 3) {
			return "";
		}
		String className = stack[2].getClassName();
		return className.substring(className.lastIndexOf('.') + 1) + "." + stack[2].getMethodName() + "()";
	}
}
