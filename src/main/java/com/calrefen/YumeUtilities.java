/*
 * Holds process-wide static state for the YuMe wrapper: the singleton, the storage and timeout
 * values, and whether initialization succeeded. setupYumeSdk must run before initializeYume, which
 * uses the singleton without a null check. The initialized flag makes initializeYume do nothing
 * after a success until deinitializeYume clears it.
 */
package com.calrefen;

import android.content.Context;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;

public final class YumeUtilities
{
	public static YuMeSDKInterface sYumeSDKInterface	= null;
	/**
	 * Storage and timeout values passed to initYuMeSDK and reused by modifyParameters.
	 */
	public static int sYumeStorageSpace					= 10;
	public static int sAdTimeout						= 8;
	public static int sVideoTimeout						= 8;
	public static boolean sYumeInitialized				= false;
	
	private YumeUtilities()
	{
		
	}
	
	public static void setupYumeSdk()
	{		
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("YUME +++ setupYumeSdk() --- ");
		}
		sYumeSDKInterface	= YuMeSDKInterface.getYuMeSDKInterface();

	} 
	
	public static void initializeYume(AdSystems systemIn)
	{		
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("YUME +++ initializeYume("+systemIn+") --- ");
		}
		// Skips when there is no ad system, when YuMe is inactive, or when init already succeeded;
		// a failed init leaves the flag false, so a later call retries.
		if (systemIn != null && systemIn.isYumeActive() && sYumeInitialized == false) 
		{
			sYumeInitialized = sYumeSDKInterface.initYuMeSDK(systemIn.yume.adserverUrl, systemIn.yume.domainId, sYumeStorageSpace, sAdTimeout, sVideoTimeout);
			if(sYumeInitialized)
			{
				if (DebugLog.isInDebugMode())
				{
					DebugLog.v("YUME SDK Initialized Successfully.");
				}
				// If initialization Succeeded, go head and Prefetch the Ad.
				boolean bSuccess = sYumeSDKInterface.prefetchAd();
				// A failed prefetch is only logged, and the initialized flag stays true.
				if(!bSuccess)
				{
					if (DebugLog.isInDebugMode())
					{
						DebugLog.d("YUME Error Prefetching Ad.");
					}
				}
			}
			else
			{
				if (DebugLog.isInDebugMode())
				{
					DebugLog.d("YUME Error Initializing YuMe SDK.");
				}
			}
		}
	}
	
	public static void deinitializeYume()
	{		
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("YUME +++ deinitializeYume() --- ");
		}
		// Both steps run only after a successful init, and resetting the flag lets initializeYume
		// run again.
		if (sYumeSDKInterface != null && sYumeInitialized == true)
		{		
			sYumeSDKInterface.deInitYuMeSDK();
			sYumeSDKInterface.cleanUp();
			sYumeInitialized = false;			
		}
	}
	
	public static void setApplicationContext(Context pContext)
	{
		// Ignored until setupYumeSdk has created the singleton.
		if(sYumeSDKInterface != null)
		{
			sYumeSDKInterface.setApplicationContext(pContext);
		}
	}
}
