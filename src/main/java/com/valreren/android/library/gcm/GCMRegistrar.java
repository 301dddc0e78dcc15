package com.valreren.android.library.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;

/**
 * Talks to the messaging service (REGISTER / UNREGISTER intents; its answers come back as
 * REGISTRATION broadcasts through GCMBroadcastReceiver to GCMIntentService) and keeps the
 * registration id and the registered-on-server flag in SharedPreferences.
 */
public final class GCMRegistrar {

	// Intents and extras of the messaging service
	public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
	public static final String EXTRA_SENDER = "sender";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_MESSAGE_TYPE = "message_type";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";
	public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	/** The package of the messaging service (the same one StepLeaderApplication checks). */
	public static final String SERVICE_PACKAGE = "com.google.android.gms";

	private static final String PREFERENCES = "com.valreren.android.library.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String PROPERTY_BACKOFF = "backoff";
	private static final int DEFAULT_BACKOFF_MS = 3000;

	// Constructor
	private GCMRegistrar() {
		return;
	}

	/**
	 * Makes sure the device is registered for push alerts: asks the messaging service for a
	 * registration id when there is none; with an id, registers it with the push server (on a
	 * worker thread) unless skipIfRegistered is true and the server already has it.
	 *
	 * @throws UnsupportedOperationException if the device has no messaging service
	 */
	public static void registerForPushAlerts(Context context, String senderId, boolean skipIfRegistered) {
		DebugLog.v(" +++ registerForPushAlerts(" + context + ", " + senderId + ", " + skipIfRegistered + ") --- ");

		checkDevice(context);

		final Context appContext = context.getApplicationContext();
		final String regId = getRegistrationId(context);
		if (TextUtils.isEmpty(regId)) {
			register(context, senderId);
		} else if (!skipIfRegistered || !isRegisteredOnServer(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					GCMServerRegistrar.registerWithServer(appContext, regId, GCMIntentService.snapshotAffiliateIds());
				}
			}, "GCMServerRegistrar").start();
		} else {
			DebugLog.d("Already registered for push alerts");
		}
	}

	/**
	 * @throws UnsupportedOperationException if the messaging service is not installed
	 */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + SERVICE_PACKAGE);
		}
	}

	/**
	 * Asks the messaging service for a registration id for the given senders. The answer arrives
	 * as a REGISTRATION broadcast.
	 */
	public static void register(Context context, String... senderIds) {
		DebugLog.v(" +++ register(" + context + ", " + TextUtils.join(",", senderIds) + ") --- ");

		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage(SERVICE_PACKAGE);
		intent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra(EXTRA_SENDER, TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	/**
	 * Asks the messaging service to drop this app's registration. The answer arrives as a
	 * REGISTRATION broadcast with the unregistered extra.
	 */
	public static void unregister(Context context) {
		DebugLog.v(" +++ unregister(" + context + ") --- ");

		Intent intent = new Intent(ACTION_UNREGISTER);
		intent.setPackage(SERVICE_PACKAGE);
		intent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(intent);
	}

	/**
	 * @return the registration id, or "" when the device is not registered
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		DebugLog.v(" +++ setRegisteredOnServer(" + context + ", " + flag + ") --- ");
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/** Wait before the next retry of a registration that failed for a passing reason. */
	static int getBackoff(Context context) {
		return getPreferences(context).getInt(PROPERTY_BACKOFF, DEFAULT_BACKOFF_MS);
	}

	static void setBackoff(Context context, int backoff) {
		getPreferences(context).edit().putInt(PROPERTY_BACKOFF, backoff).commit();
	}

	static void resetBackoff(Context context) {
		setBackoff(context, DEFAULT_BACKOFF_MS);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
