// Stand-in for AdColony 2's video ad for one zone. It is ready when its zone was configured;
// show() then reports started and, once the (timeless) video ends, the attempt finished as shown.
// An ad of a zone the app did not configure has no fill. Callbacks are posted to the main looper.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd
{
	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId)
	{
		this.zoneId = zoneId;
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener)
	{
		this.listener = listener;
		return this;
	}

	public boolean isReady()
	{
		return "active".equals(AdColony.statusForZone(zoneId));
	}

	public int getAvailableViews()
	{
		return isReady() ? 1 : 0;
	}

	@Override
	public boolean noFill()
	{
		return noFill || "invalid".equals(AdColony.statusForZone(zoneId));
	}

	public void show()
	{
		if (!isReady())
		{
			noFill = true;
			AdColony.post(new Runnable()
			{
				public void run()
				{
					if (listener != null) listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
				}
			});
			return;
		}
		AdColony.playing = this;
		AdColony.post(new Runnable()
		{
			public void run()
			{
				if (listener != null) listener.onAdColonyAdStarted(AdColonyVideoAd.this);
			}
		});
		AdColony.post(new Runnable()
		{
			public void run()
			{
				AdColony.playing = null;
				shown = !canceled;
				if (listener != null) listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
			}
		});
	}
}
