package com.valreren.android.library.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valreren.android.library.debug.DebugLog;

/**
 * Receives the messaging service's REGISTRATION and RECEIVE broadcasts and hands each one, with
 * its extras, to GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.v(" +++ onReceive(" + context + ", " + intent + ") --- ");

		Intent service = new Intent(intent);
		service.setClass(context, GCMIntentService.class);
		context.startService(service);
	}
}
