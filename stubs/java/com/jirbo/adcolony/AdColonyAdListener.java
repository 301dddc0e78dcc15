// Stand-in for AdColony 2's ad listener: told when a shown ad starts and when the attempt to show
// it ends (shown, canceled or no fill).
package com.jirbo.adcolony;

public interface AdColonyAdListener
{
	void onAdColonyAdStarted(AdColonyAd ad);

	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
