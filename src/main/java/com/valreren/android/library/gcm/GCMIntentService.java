/*
 * Handles push-messaging callbacks. Registration and unregistration pass the device id and a copy
 * of the static affiliate list to GCMServerRegistrar. An incoming message with text becomes a
 * notification that opens mIntentClass. The affiliate list, target class, icon and sender id are
 * static, so the app sets them before the service is created or a message arrives. The static
 * synchronized methods and snapshotAffiliateIds share the class monitor, so edits to the list and
 * copies of it never interleave.
 */
package com.valreren.android.library.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;

import java.util.ArrayList;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	// Member Vars
	public static List<String> mAffiliateIds = new ArrayList<String>();
	public static Class<?> mIntentClass = null;
	public static int mIconRes = -1;
	public static String mSenderId = "YOUR_GCM_SENDER_ID";

	// Constructor
	public GCMIntentService() {
		// The sender id is read when the instance is built, so reassigning mSenderId later only
		// affects instances created afterwards.
		super(mSenderId);
	}

	@Override
	protected void onRegistered(Context context, String deviceRegistrationID) {
		DebugLog.v(" +++ onRegistered(" + context + ", " + deviceRegistrationID + ") --- ");
		GCMServerRegistrar.registerWithServer(context, deviceRegistrationID, snapshotAffiliateIds());
	}

	@Override
	protected void onUnregistered(Context context, String deviceRegistrationID) {
		DebugLog.v(" +++ onUnregistered(" + context + ", " + deviceRegistrationID + ") --- ");
		// The server is contacted only if the local flag shows that an earlier server registration
		// succeeded.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMServerRegistrar.unregisterWithServer(context, deviceRegistrationID, snapshotAffiliateIds());
		} else {
			DebugLog.i("Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		DebugLog.v(" +++ onMessage(" + context + ", " + intent + ") +++ ");

		Bundle extras = intent.getExtras();
		DebugLog.d("extras = " + extras);

		if (extras != null) {

			// A missing key yields null, while a non-String value under either key throws
			// ClassCastException.
			String message = (String) extras.get("message");
			String title = (String) extras.get("title");

			DebugLog.d("message = " + message);
			DebugLog.d("title = " + title);

			// Messages without text are dropped, and a missing or empty title falls back to the
			// app name.
			if (!TextUtils.isEmpty(message)) {
				if (TextUtils.isEmpty(title)) {
					title = SharedGlobals.sAPPNAME;
				}

				if (mIntentClass != null) {
					// Intent opened from the notification.
					Intent i = new Intent(context, mIntentClass);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					int icon = mIconRes;

					SharedUtilities.generateNotification(context, title, message, icon, 0, i, true);
				} else {
					DebugLog.w("ERROR mIntentClass == null");
				}
			}
		}
		DebugLog.v(" --- onMessage() --- ");
	}

	static List<String> snapshotAffiliateIds() {
		synchronized (GCMIntentService.class) {
			// The copy is taken under the lock, so the server calls can iterate it without
			// blocking or being disturbed by later edits.
			return mAffiliateIds == null ? null : new ArrayList<String>(mAffiliateIds);
		}
	}

	public static synchronized void clearAffiliateList() {
		DebugLog.v(" +++ clearAffiliateList() --- ");

		if (mAffiliateIds != null) {
			mAffiliateIds.clear();
		}
	}

	public static synchronized void addAffiliateId(String id) {
		DebugLog.v(" +++ addAffiliateId(" + id + ") --- ");
		if (mAffiliateIds == null) {
			mAffiliateIds = new ArrayList<String>();
		}

		// Null, empty and already present ids are ignored, so each id appears at most once.
		if (!TextUtils.isEmpty(id) && !mAffiliateIds.contains(id)) {
			mAffiliateIds.add(id);
		}
	}

	public static synchronized void removeAffiliateId(String id) {
		DebugLog.v(" +++ removeAffiliateId(" + id + ") --- ");

		if (mAffiliateIds != null) {
			mAffiliateIds.remove(id);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		DebugLog.v(" +++ onDeletedMessages(" + context + ", " + total + ") --- ");
	}

	@Override
	public void onError(Context context, String errorId) {
		DebugLog.v(" +++ onDeletedMessages(" + context + ", " + errorId + ") --- ");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		DebugLog.v(" +++ onRecoverableError(" + context + ", " + errorId + ") --- ");
		return super.onRecoverableError(context, errorId);
	}

}
