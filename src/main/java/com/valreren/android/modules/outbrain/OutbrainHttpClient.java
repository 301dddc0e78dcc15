/*
 * Holds one lazily created Apache HTTP client with the NETSCAPE cookie policy, which every
 * OutbrainRequest shares, so cookies set by one response go out with later requests.
 */
package com.valreren.android.modules.outbrain;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;

public class OutbrainHttpClient extends DefaultHttpClient {

	private static OutbrainHttpClient httpClient = null;
	
	private OutbrainHttpClient(){
		super();
		getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.NETSCAPE);
	}
	
	public static OutbrainHttpClient getInstance(){
		if ( httpClient == null  ){
			httpClient = new OutbrainHttpClient();
		}
		return httpClient;
	}
}
