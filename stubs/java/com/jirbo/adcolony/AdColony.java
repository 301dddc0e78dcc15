// Stand-in for AdColony 2's entry point. Zones are "unknown" until configure; the zones given to
// configure are then "active" (ready, availability listeners told so) and any other zone "invalid".
// cancelVideo cancels a video being shown. No network, no video.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony
{
	private static final Set<String> zones = new HashSet<String>();
	private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static boolean configured;
	static AdColonyVideoAd playing;

	public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds)
	{
		configured = true;
		for (final String zoneId : zoneIds)
		{
			zones.add(zoneId);
			post(new Runnable()
			{
				public void run()
				{
					for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners))
					{
						listener.onAdColonyAdAvailabilityChange(true, zoneId);
					}
				}
			});
		}
	}

	public static String statusForZone(String zoneId)
	{
		if (!configured) return "unknown";
		return zones.contains(zoneId) ? "active" : "invalid";
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		availabilityListeners.add(listener);
	}

	public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		availabilityListeners.remove(listener);
	}

	public static void resume(Activity activity)
	{
	}

	public static void cancelVideo()
	{
		if (playing != null) playing.canceled = true;
	}

	static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
