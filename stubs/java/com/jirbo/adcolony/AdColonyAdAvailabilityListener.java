// Stand-in for AdColony 2's availability listener: told when a zone gets or loses ads.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener
{
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
