/*
 * Wraps a single YuMe SDK instance behind a lazily created singleton that both drives the SDK and
 * receives its callbacks. Callers get it through getYuMeSDKInterface, register the views and the
 * next intent, call initYuMeSDK, and then call prefetchAd and displayAd. The SDK reports progress
 * through YuMeSDK_EventListener, which launches the queued intent on error or completion. The SDK
 * handle is a static field shared across singleton instances, so cleanUp alone does not release
 * it; deInitYuMeSDK does. Most calls catch and log exceptions and report success as a boolean
 * rather than throwing.
 */
package com.calrefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valreren.android.library.debug.DebugLog;
import com.calrefen.android.sdk.YuMeAPIInterface;
import com.calrefen.android.sdk.YuMeAPIInterfaceImpl;
import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAppInterface;
import com.calrefen.android.sdk.YuMeException;

public final class YuMeSDKInterface implements YuMeAppInterface
{
	public static final String YUME_CONCAT									= "&";
	public static final String YUME_DOMAIN									= "domain=";
	
	/**
	 * Cleared by cleanUp, so the next getYuMeSDKInterface call builds a fresh instance.
	 */
	private static YuMeSDKInterface yumeSDKInterface						= null;
	/**
	 * Static, so it outlives cleanUp; it stays null below API level 8 and after deInitYuMeSDK, and
	 * the constructor creates it only while it is null.
	 */
	private static YuMeAPIInterface yumeSDK									= null;
	
	private Context mCurrentActivity										= null; 
	private AdView adView													= null;
	private Intent mNextIntent												= null;

	private Context mApplicationContext										= null;
	
	private YuMeSDKInterface()
	{
		// Build.VERSION.SDK holds the API level as a string; below level 8 no SDK is created and
		// yumeSDK stays null.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8)
		{
			if (yumeSDK == null)
			{	
				DebugLog.i("Android API Level >= 8. Hence, instantiating YuMe SDK.");
				yumeSDK = new YuMeAPIInterfaceImpl();

			}
		}
		else
		{
			DebugLog.i("Android API Level < 8. Hence, not instantiating YuMe SDK.");
		}
	}
	
	/**
	 * Static synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static YuMeSDKInterface getYuMeSDKInterface()	
	{
		if(yumeSDKInterface == null)
		{
			yumeSDKInterface = new YuMeSDKInterface();
		}
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("YUME +++ getYuMeSDKInterface() - "+yumeSDKInterface+" --- ");
		}
		return yumeSDKInterface;
	}
	
	/**
	 * Refuses copies so the singleton stays unique.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
	      throw new CloneNotSupportedException();
	}
	
	/**
	 * Only drops the singleton reference; the SDK handle and this object's fields are left as they
	 * are.
	 */
	public void cleanUp()
	{
		yumeSDKInterface = null;
	}
	
	public void setCurrentView(Context context)
	{
		mCurrentActivity = context;
	}
	
	public void setAdView(AdView adViewNew)
	{
		adView = adViewNew;
	}

	@Override
	public void YuMeSDK_EventListener(YuMeAdBlockType eBlockType,YuMeAdEvent eEventType, String pEventInfo) 
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.i("YuMeAdBlockType: "+eBlockType+", YuMeAdEvent: "+eEventType+", Event Info: "+pEventInfo);
		}

		// Error and completion both leave the ad screen by moving to the queued intent, while
		// expiry requests a new preroll ad.
		switch (eEventType)
		{
			case YUME_ADEVENT_ADERROR:
			{
				showError("Ad Error Event Received from SDK.");
				showNextActivity();
				break;
			}
			case YUME_ADEVENT_ADNOTREADY:
			{	
				showInfo("Ad Not Ready");
				break;
			}
			case YUME_ADEVENT_ADREADY:
			{
				// The SDK's info string tells fully cached creatives ("true") apart from a
				// received playlist that is still downloading.
				if(pEventInfo.equals("true"))
				{
					showInfo("All Ad Creatives Downloaded. Ad Ready for Playing.");
				}
				else
				{
					showInfo("Playlist Received, Ad Caching in Progress...");
				}
				break;
			}
			case YUME_ADEVENT_ADPRESENT:
			{
				DebugLog.i("AD PRESENT");
				break;
			}
			case YUME_ADEVENT_ADPLAYING:
			{
				DebugLog.i("AD PLAYING");
				break;
			}
			case YUME_ADEVENT_ADEXPIRED:
			{
				DebugLog.i("AD EXPIRED");
				// Prefetching again keeps a fresh ad ready after the cached one expires.
				prefetchAd();
				break;
			}
			case YUME_ADEVENT_ADABSENT:
			{
				DebugLog.i("AD ABSENT");
				break;
			}
			case YUME_ADEVENT_ADCOMPLETED:
			{
				DebugLog.i("AD COMPLETED");
				showNextActivity();
				break;
			}
			default:
				break;	
		}
	}

	public void setNextActivity(Intent nextIntent)
	{
		mNextIntent	= nextIntent;
	}

	/**
	 * Starts the queued intent from the ad view's activity and finishes that activity. Failures
	 * fall back to the ad view's back handling when an AdView is set.
	 */
	public void showNextActivity()
	{
		try
		{
			// Without an AdView this context is null, and a context that is not an Activity fails
			// the cast; either exception goes to the catch below.
			Context activityContext = getActivityContext();
			activityContext.startActivity(mNextIntent);
			((Activity)activityContext).finish();
		}
		catch(Exception ex)
		{
			DebugLog.ex("Error",ex);
			// The fallback lets the ad screen close through its own back handling when the intent
			// cannot be started.
			if (adView != null)
			{
				adView.onBackPressed();
			}
		}
	}
	
	public void showInfo(String infoMsg)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(" +++ showInfo("+infoMsg+") --- ");
			DebugLog.i(infoMsg);
		}
	}

	public void showError(String errMsg)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(" +++ showError("+errMsg+") --- ");
			DebugLog.w(errMsg);
		}
	}

	@Override
	public Context getActivityContext()
	{
		if (adView != null)
		{
			return adView.getActivityContext();
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public Context getApplicationContext()
	{
		// Lookup order is the current view's application context, then the AdView's, then the one
		// set explicitly; the result is null when none of the three is set.
		if(mCurrentActivity != null)
		{
			return mCurrentActivity.getApplicationContext();
		}
		else if(adView != null)
		{
			return adView.getAppContext();
		}
		else if(mApplicationContext != null)
		{
			return mApplicationContext;
		}
		else
		{
			return null;
		}
	}

	@Override
	public int getStatusBarAndTitleBarHeight()
	{
		// No offset for status or title bars is reported to the SDK.
		return 0;
	}
	
	public String getVersion()
	{
		String strVersion	= null;
		
		try
		{
			strVersion = yumeSDK.YuMeSDK_GetVersion();
		}
		catch(YuMeException e)
		{
			DebugLog.ex("Error",e);
		}
		catch(Exception ex)
		{
			DebugLog.ex("Error",ex);
		}
		
		return strVersion;
	}
	
	/**
	 * Copies the settings into a YuMeAdParams and registers this object as the SDK's callback
	 * target; returns true only when YuMeSDK_Init returns without throwing.
	 */
	public boolean initYuMeSDK(String adServerUrl, String domainId, int storageSize, int adTimeout, int videoTimeout)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("YUME +++ initYuMeSDK("+adServerUrl+", "+domainId+", "+storageSize+", "+adTimeout+", "+videoTimeout+") --- ");
			DebugLog.v("YUME yumeSDK = "+yumeSDK);
		}
		YuMeAdParams 	adParams	= new YuMeAdParams();
		boolean retVal				= false;
		
		try
		{
			adParams.adServerUrl	= adServerUrl;    
			adParams.domainId		= domainId;     
			adParams.storageSize	= storageSize;
			adParams.adTimeout		= adTimeout;
			adParams.videoTimeout	= videoTimeout;
			
			yumeSDK.YuMeSDK_Init(adParams, this);
			retVal = true;
		}
		catch(YuMeException e)
		{
			DebugLog.ex("YUME Error " + e.toString(),e);
		}
		catch(Exception e)
		{
			DebugLog.ex("YUME Error " + e.toString(),e);
		}
		
		return retVal;
	}
	
	public void deInitYuMeSDK()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(" +++ deInitYuMeSDK() --- ");
		}
		try
		{
			yumeSDK.YuMeSDK_DeInit();
		}
		catch(YuMeException e)
		{
			DebugLog.ex("YUME Error",e);
		}
		catch(Exception ex)
		{
			DebugLog.ex("Error",ex);
		}
		// Nulled even when DeInit throws, so a later constructor call creates a new SDK.
		yumeSDK = null;
	}
	
	public boolean prefetchAd()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(" +++ prefetchAd() --- ");
		}
		boolean retVal			= false;
		// Only preroll blocks are prefetched, and the expiry handler calls back into this method.
		YuMeAdBlockType option	= YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL;
			
		try
		{
			yumeSDK.YuMeSDK_InitAd(option);
			retVal = true;
			DebugLog.i("Prefetching Preroll Ad...");
		} 
		catch (YuMeException e)
		{
			showError(e.getMessage());
		}
		catch(Exception ex)
		{
			DebugLog.ex("Error",ex);
		}
		
		return retVal;
	}
	
	/**
	 * Rebuilds the full parameter set, taking storage and timeouts from the shared values in
	 * YumeUtilities (10, 8 and 8 unless changed), so only the URL, domain and query string vary.
	 */
	public void modifyParameters(String url, String domainId, String qsParams)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(" +++ modifyParameters("+url+", "+domainId+", "+qsParams+" --- ");
		}
		try
		{
			YuMeAdParams adParams	= new YuMeAdParams();
			adParams.adServerUrl	= url;
			adParams.domainId		= domainId;
			adParams.qsParams		= qsParams;
			
			adParams.storageSize	= YumeUtilities.sYumeStorageSpace;
			adParams.adTimeout		= YumeUtilities.sAdTimeout;
			adParams.videoTimeout	= YumeUtilities.sVideoTimeout;
			yumeSDK.YuMeSDK_ModifyAdParams(adParams);
		}
		catch (YuMeException e)
		{
			DebugLog.ex("Error YuMeException",e);
		}		
	}
	
	public boolean displayAd(YuMeAdBlockType option)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(" +++ displayAd("+option+") --- ");
		}
		boolean retVal = false;
		
		try
		{
			yumeSDK.YuMeSDK_StartAd(option);
			retVal = true;
		}
		catch (YuMeException e)
		{
			// A failed start skips the ad and moves straight to the queued intent, as an error
			// event would.
			showError(e.getMessage());
			showNextActivity();
		}
		catch(Exception ex)
		{
			DebugLog.ex("Error",ex);
		}
		
		return retVal;
	}
	
	public void setParentView(FrameLayout fLayout, VideoView vView, MediaController mController)
	{
		try
		{
			// Hands the layout, video view and media controller to the SDK for ad playback.
			yumeSDK.YuMeSDK_SetParentView(fLayout, vView, mController);
		}
		catch (YuMeException e)
		{
			DebugLog.ex("Error",e);
		}
		catch(Exception ex)
		{
			DebugLog.ex("Error",ex);
		}
	}
	
	public void backKeyPressed()
	{
		DebugLog.v(" +++ backKeyPressed() --- ");
		
		try
		{
			// Forwards the back key to the SDK; exceptions are only logged.
			yumeSDK.YuMeSDK_BackKeyPressed();
		}
		catch (YuMeException e)
		{
			DebugLog.ex("Error",e);
		}
		catch(Exception ex)
		{
			DebugLog.ex("Error",ex);
		}
	}

	public void setApplicationContext(Context pContext)
	{
		mApplicationContext = pContext;
	}
}
