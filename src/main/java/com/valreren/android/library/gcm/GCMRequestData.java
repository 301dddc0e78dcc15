/*
 * A JSON request body that also carries the enable flag, which GCMServerRegistrar.post reads after
 * a successful reply.
 */
package com.valreren.android.library.gcm;

import com.valreren.android.library.network.http.JSONRequestData;

public class GCMRequestData extends JSONRequestData {

	// Member Vars
	public boolean enable = false;

	// Constructor
	public GCMRequestData(Object data, boolean enable) {
		super(data);
		this.enable = enable;
	}

}
