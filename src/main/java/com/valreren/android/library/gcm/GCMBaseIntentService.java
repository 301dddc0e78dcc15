package com.valreren.android.library.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.valreren.android.library.debug.DebugLog;

/**
 * Handles, one after another on a worker thread, the messaging service's broadcasts that
 * GCMBroadcastReceiver passes on: REGISTRATION answers (registration id, error or unregistered)
 * and RECEIVE messages, and calls the matching callback of the subclass.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/** Action of the alarm that retries a registration after a passing error. */
	public static final String ACTION_RETRY = "com.valreren.android.library.gcm.intent.RETRY";

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/**
	 * The service dropped total messages that it held for this device.
	 */
	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * A registration failed for a passing reason (service not available).
	 *
	 * @return true to retry the registration later
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final Context context = getApplicationContext();
		final String action = intent.getAction();
		DebugLog.v(" +++ onHandleIntent(" + action + ") --- ");

		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if (GCMRegistrar.VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
				int total = 0;
				try {
					total = Integer.parseInt(String.valueOf(intent.getExtras().get(GCMRegistrar.EXTRA_TOTAL_DELETED)));
				} catch (NumberFormatException e) {
					DebugLog.w("Bad " + GCMRegistrar.EXTRA_TOTAL_DELETED);
				}
				onDeletedMessages(context, total);
			} else {
				onMessage(context, intent);
			}
		} else if (ACTION_RETRY.equals(action)) {
			GCMRegistrar.register(context, mSenderIds);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		final String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		final String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		final String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);

		if (unregistered != null) {
			// The callback gets the id the device had, so the push server can drop it.
			final String oldId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			GCMRegistrar.resetBackoff(context);
			onUnregistered(context, oldId);
		} else if (registrationId != null) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			GCMRegistrar.resetBackoff(context);
			onRegistered(context, registrationId);
		} else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			if (onRecoverableError(context, error)) {
				int backoff = GCMRegistrar.getBackoff(context);
				DebugLog.d("Retrying registration in " + backoff + " ms");
				Intent retry = new Intent(ACTION_RETRY);
				retry.setClass(context, getClass());
				PendingIntent pending = PendingIntent.getService(context, 0, retry, 0);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backoff, pending);
				GCMRegistrar.setBackoff(context, backoff * 2);
			}
		} else if (error != null) {
			onError(context, error);
		}
	}
}
