/*
 * Connects one AdColony video ad zone to the VPAID events that AbstractAdapter dispatches.
 * initialize checks that the context is an Activity and that appId and zoneId are set, then asks
 * AdColony for the zone's status. Depending on that status it fails, reports AdLoaded at once, or
 * waits for the ad to become ready by polling every 500 ms on a Handler. The ad object is static
 * and shared by every instance, so startAd records the current adapter in a static field. The
 * shared listener forwards start and finish callbacks to that adapter until destroy clears the
 * field and cancels polling.
 */
package com.misavo.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.misavo.library.adapters.AbstractAdapter;
import com.misavo.library.adapters.AdapterFeature;
import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;

import java.util.Date;

/**
 * AdColony VPAID integration
 * 
 */
public class AdColonyAdapter extends AbstractAdapter {
	/**
	 * Static, so the most recent initialize on any instance replaces it; startAd, resumeAd and the
	 * polling runnable all read this shared object.
	 */
	private static AdColonyVideoAd adcolonyAd;
	/**
	 * Set only in startAd and cleared in destroy; while it is null the shared listener drops
	 * AdColony callbacks instead of forwarding them.
	 */
	private static AdColonyAdapter adapterRealInstance;
	private Activity activity;
	/**
	 * Wall-clock milliseconds at which polling began; the runnable subtracts it to measure how
	 * long init has taken.
	 */
	private long timestampInit = 0;
	
	public AdColonyAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Necessary request to catch AdColonyAdListener events from the static object adcolonyAd
	 */
	private AdColonyAdListener adcolonyAdListener = new AdColonyAdListener() {
		@Override
		public void onAdColonyAdStarted(AdColonyAd ad) { // Overriding to warn this instance that the ad was started
			if (adapterRealInstance != null)
				adapterRealInstance.onAdColonyAdStarted(ad);
		}
		@Override
		public void onAdColonyAdAttemptFinished(AdColonyAd ad) { // Overriding to warn this instance that the ad was finished
			if (adapterRealInstance != null)
				adapterRealInstance.onAdColonyAdCompleted(ad);
		}			
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so every
	 * polling tick runs on that thread.
	 */
	private Handler handler = new Handler();
	
	private AdColonyAdAvailabilityListener adColonyAvailabilityListener = new AdColonyAdAvailabilityListener() {
		@Override
		public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
			Debug.v("onAdColonyAdAvailabilityChange() available=" + available + " zone_id=" + zone_id);
		}
	};
	
	/**
	 * The handler will check adcolonyAd.isReady() every x millisecond in order to understand if there are ads or not
	 */
	private Runnable initIntervalRunnable = new Runnable() {
		public void run () {
			// Readiness is tested before the timeout, so an ad that turns ready on the last tick
			// still loads; with a getTimeoutInit() of 2000, ticks near 500, 1000, 1500 and 2000 ms
			// run and the fourth reports the timeout unless the ad became ready.
			double initLatency = new Date().getTime() - timestampInit;
			if (adcolonyAd.isReady()) {
				Debug.v("AdColony ready in "+initLatency+"ms. Ads available " + adcolonyAd.getAvailableViews());
				dispatchEvent(new VPAIDEvent("AdLoaded"));				
			} else if (initLatency >= getTimeoutInit()) { 
				dispatchErrorEvent(901, "AdColony init timeout in " + initLatency+"ms");
			} else if (adcolonyAd.noFill()) {
				dispatchErrorEvent(901, "AdColony no fill " + initLatency+"ms");
			} else {
				// Reposting itself keeps the loop alive; each tick ends in exactly one of
				// AdLoaded, a 901 error, or another post.
				handler.postDelayed(initIntervalRunnable, 500); // Check every 500ms
			}
		}
	};
	
	@Override
	public String getTAG() {
		return "ADCO";
	}

	@Override
	protected void initialize() {
		
		Debug.v("Initializing AdColony Adapter");
		// AdColony.configure takes an Activity, so any other context ends init with error 901.
		activity = (this.getContext() instanceof Activity) ? (Activity) this.getContext() : null;

		String appId = this.getThirdPartyParameter("appId");
		String zoneId = this.getThirdPartyParameter("zoneId");
		
		if (null == activity) {
			Debug.e("Failed to init AdColony, context is not an activity");
			dispatchErrorEvent(901, "AdColony init failed, context is not an activity");
			
		} else if (appId == null || zoneId == null) {
			Debug.e("Failed to init AdColony, insufficient parameters");
			dispatchErrorEvent(901,"AdColony init failed, insufficient parameters");
			
		} else { 
			// Initializing the SDK
			
			String availability = AdColony.statusForZone(zoneId);
			Debug.v("AdColony appId="+appId+" zoneId="+zoneId+" statusForZone()="+availability);
					
			// Only the last branch calls AdColony.configure; the loading and active branches build
			// the ad on whatever configuration AdColony already holds.
			if (availability.equalsIgnoreCase("off") || availability.equalsIgnoreCase("invalid")) {
				dispatchErrorEvent(901,"AdColony statusForZone="+availability+" for zoneId="+zoneId);
				
			} else if (availability.equalsIgnoreCase("loading")) { // Still loading the zone
				Debug.v("AdColony zone is still loading...");
				// Recorded before the first post so the runnable's latency counts from here.
				timestampInit = new Date().getTime();
				adcolonyAd = new AdColonyVideoAd(zoneId).withListener(adcolonyAdListener);
				handler.postDelayed(initIntervalRunnable, 500); // Loading, checking again with the runnable
				
			} else if (availability.equalsIgnoreCase("active")) {
				adcolonyAd = new AdColonyVideoAd(zoneId).withListener(adcolonyAdListener);
				Debug.v("AdColony zone ready. Ads available " + adcolonyAd.getAvailableViews());
				// An active zone skips polling and reports AdLoaded immediately.
				dispatchEvent(new VPAIDEvent("AdLoaded"));
				
			} else {
				Debug.v("AdColony.configure() appId="+appId+" zoneId="+zoneId);
				timestampInit = new Date().getTime();
				AdColony.configure(activity, "version:1.0,store:google", appId, zoneId);
				// This listener only logs changes; destroy unregisters it.
				AdColony.addAdAvailabilityListener(adColonyAvailabilityListener);
				adcolonyAd = new AdColonyVideoAd(zoneId).withListener(adcolonyAdListener);

				handler.postDelayed(initIntervalRunnable, 500); // Loading, checking again with the runnable
			}
		}
	}

	@Override
	public void startAd() {
		// A null ad (init failed or never reached the SDK) or one not ready yields error 901
		// instead of showing.
		if (adcolonyAd != null && adcolonyAd.isReady()) {
			Debug.d("AdColony started in " + this);
			// Set before show() so the started callback can find this instance.
			adapterRealInstance = this;
			adcolonyAd.show();
		} else {
			dispatchErrorEvent(901,"AdColony no ads available on startAd()");
		}
	}

	private void onAdColonyAdStarted(AdColonyAd ad) {
		Debug.d("AdColony ad started " + this);
		dispatchEvent(new VPAIDEvent("AdStarted"));
		dispatchEvent(new VPAIDEvent("AdVideoStart"));
		dispatchEvent(new VPAIDEvent("AdImpression"));
	}

	private void onAdColonyAdCompleted(AdColonyAd ad) {
		Debug.d("AdColony ad finished " + this);
		// Quartile events are sent together once the attempt finishes, since no progress is
		// reported during playback; every status other than shown ends in the same 901 error.
		if (ad.shown()) {
			Debug.v("AdColony ad.shown()");				
			dispatchEvent(new VPAIDEvent("AdVideoFirstQuartile"));
			dispatchEvent(new VPAIDEvent("AdVideoMidpoint"));
			dispatchEvent(new VPAIDEvent("AdVideoThirdQuartile"));
			dispatchEvent(new VPAIDEvent("AdVideoComplete"));
			dispatchEvent(new VPAIDEvent("AdStopped"));
		} else if (ad.canceled()) {
			Debug.v("AdColony ad.canceled()");
			dispatchErrorEvent(901,"AdColony no fill");				
		} else if (ad.noFill()) {
			Debug.v("AdColony ad.noFill()");
			dispatchErrorEvent(901,"AdColony no fill");				
		} else if (ad.skipped()) {
			Debug.v("AdColony ad.skipped()");
			dispatchErrorEvent(901,"AdColony no fill");
		} else {
			Debug.w("AdColony unknown ad status.");
			dispatchErrorEvent(901,"AdColony no fill");
		}
	}
	
	@Override
	public void pauseAd() {
	}

	@Override
	public void resumeAd() {
		// Resume is only forwarded once an ad has actually been shown.
		if (activity != null && adcolonyAd != null && adcolonyAd.isReady() && adcolonyAd.shown()) {
			Debug.v("AdColony.resume(activity)");
			AdColony.resume(activity);
		}
	}

	@Override
	public void stopAd() {
		Debug.v("AdColony.cancelVideo()");
		AdColony.cancelVideo();
	}

	@Override
	public float getAdDuration() {
		// The same constant, -2, is returned for duration and both remaining-time getters, since
		// none of them read any timing from the ad.
		return -2.0F;
	}

	@Override
	public float getAdRemainingTime() {
		return -2.0F;
	}

	@Override
	public float getAdSkippableRemainingTime() {
		return -2.0F;
	}

	@Override
	public boolean getAdSkippableState() {
		return false;
	}

	@Override
	public void skipAd() {
		Debug.v("AdColony Adapter does not implement skipAd()");
	}	

	@Override
	public void destroy() {
		Debug.v("AdColony destroy");
		// Removing the pending tick stops polling from dispatching after destroy; the static ad
		// object itself is kept.
		handler.removeCallbacks(initIntervalRunnable);
		AdColony.removeAdAvailabilityListener(adColonyAvailabilityListener);
		adapterRealInstance = null;
	}

	@Override
	public boolean supportsFeature(AdapterFeature feature) {
		// Reports no optional feature, whatever is asked.
		return false;
	}
}
