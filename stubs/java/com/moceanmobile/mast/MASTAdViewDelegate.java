// Stand-in for the mOcean MAST SDK's ad view callbacks: the request listener that AdManager gives a
// MASTAdView, told whether an ad request was filled.
package com.moceanmobile.mast;

import java.util.Map;

public interface MASTAdViewDelegate
{
	interface RequestListener
	{
		void onReceivedAd(MASTAdView adView);

		void onFailedToReceiveAd(MASTAdView adView, Exception ex);

		void onReceivedThirdPartyRequest(MASTAdView adView, Map<String, String> properties, Map<String, String> parameters);
	}
}
