package com.renreto.ble;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Holds the device's advertising id and its limit-ad-tracking flag, which the SDK sends along
 * with its events. Both stay empty/false until setupAdvertisingId has read them.
 */
public final class AdUtils {
	
	private static volatile String advertisingId = "";
	private static volatile boolean limitAdTrackingEnabled = false;
	
	private AdUtils() { }
	
	/**
	 * Reads the advertising id on a worker thread (the Play services call must not run on the
	 * main thread). Failures leave the previous values.
	 */
	public static void setupAdvertisingId(Context context) {
		Debug.v();
		
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
					if (info != null) {
						advertisingId = info.getId() != null ? info.getId() : "";
						limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
					}
				} catch (Exception e) {
					Debug.v("advertising id not available: " + e);
				}
				Debug.v("advertisingId: " + advertisingId + ", limitAdTracking: " + limitAdTrackingEnabled);
			}
		}, "AdvertisingId").start();
	}
	
	public static String getAdvertisingId() {
		return advertisingId;
	}
	
	public static boolean isLimitAdTrackingEnabled() {
		return limitAdTrackingEnabled;
	}
}
