package com.valreren.android.library.interfaces;

import android.content.Context;
import android.os.Handler;

/**
 * This is the generic Message Handler/Context interface
 *
 */
public interface MessageHandlerInterface {
	/** Message Handler */
	public Handler getMessageHandler();
	
	/** Context */
	public Context getContext();
	
	/** Application Context */
	public Context getApplicationContext();

}
