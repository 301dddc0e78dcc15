/*
 * A single static partial wake lock is shared by acquire and release: acquireCpuWakeLock creates
 * and takes one only when none is held, and releaseCpuLock lets it go and clears the field, so the
 * next acquire builds a fresh lock.
 */
package com.valreren.android.modules.alarmclock;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake from the alarm's broadcast until the ringing stops.
 */
public final class AlarmAlertWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	private AlarmAlertWakeLock() {}

	/**
	 * Returns a lock that is not yet held; the caller must acquire and release it.
	 */
	public static PowerManager.WakeLock createPartialWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmClock");
	}

	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null) {
			return;
		}
		sCpuWakeLock = createPartialWakeLock(context);
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
