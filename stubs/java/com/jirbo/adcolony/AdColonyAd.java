// Stand-in for AdColony 2's ad: how an attempt to show it ended.
package com.jirbo.adcolony;

public abstract class AdColonyAd
{
	boolean shown;
	boolean canceled;
	boolean noFill;

	public boolean shown()
	{
		return shown;
	}

	public boolean canceled()
	{
		return canceled;
	}

	public boolean noFill()
	{
		return noFill;
	}

	public boolean skipped()
	{
		// The stand-in's video has no skip button.
		return false;
	}
}
