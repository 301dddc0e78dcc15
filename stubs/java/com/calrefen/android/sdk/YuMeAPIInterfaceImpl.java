// Stand-in for the YuMe SDK's implementation. Init needs an ad server URL and a domain id; prefetch
// (InitAd) then reports the ad ready. StartAd shows a placeholder with "Ad" on it in the parent view
// the app set and reports present, playing and completed, then removes it. Calls made before init,
// or a start without a parent view, throw YuMeException. Events are posted to the main looper.
// No network, no video.
package com.calrefen.android.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

public class YuMeAPIInterfaceImpl implements YuMeAPIInterface
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private YuMeAppInterface appInterface;
	private YuMeAdParams adParams;
	private FrameLayout parentView;

	public String YuMeSDK_GetVersion() throws YuMeException
	{
		return "stand-in";
	}

	public void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface app) throws YuMeException
	{
		if (app == null) throw new YuMeException("No app interface");
		checkParams(params);
		appInterface = app;
		adParams = params;
	}

	public void YuMeSDK_DeInit() throws YuMeException
	{
		checkInit();
		appInterface = null;
		adParams = null;
		parentView = null;
	}

	public void YuMeSDK_ModifyAdParams(YuMeAdParams params) throws YuMeException
	{
		checkInit();
		checkParams(params);
		adParams = params;
	}

	public void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException
	{
		checkInit();
		post(adBlockType, YuMeAdEvent.YUME_ADEVENT_ADREADY, "true");
	}

	public void YuMeSDK_StartAd(final YuMeAdBlockType adBlockType) throws YuMeException
	{
		checkInit();
		if (parentView == null) throw new YuMeException("No parent view set");
		final FrameLayout parent = parentView;
		final TextView placeholder = new TextView(parent.getContext());
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.BLACK);
		placeholder.setTextColor(Color.WHITE);
		parent.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		post(adBlockType, YuMeAdEvent.YUME_ADEVENT_ADPRESENT, "");
		post(adBlockType, YuMeAdEvent.YUME_ADEVENT_ADPLAYING, "");
		handler.post(new Runnable()
		{
			public void run()
			{
				parent.removeView(placeholder);
			}
		});
		post(adBlockType, YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED, "");
	}

	public void YuMeSDK_SetParentView(FrameLayout parent, VideoView videoView, MediaController mediaController) throws YuMeException
	{
		parentView = parent;
	}

	public void YuMeSDK_BackKeyPressed() throws YuMeException
	{
		// The stand-in's ad takes no playing time, so there is nothing to leave.
		checkInit();
	}

	private void checkInit() throws YuMeException
	{
		if (appInterface == null) throw new YuMeException("YuMe SDK not initialized");
	}

	private static void checkParams(YuMeAdParams params) throws YuMeException
	{
		if (params == null || TextUtils.isEmpty(params.adServerUrl) || TextUtils.isEmpty(params.domainId))
		{
			throw new YuMeException("Ad server URL and domain id are needed");
		}
	}

	private void post(final YuMeAdBlockType adBlockType, final YuMeAdEvent event, final String info)
	{
		final YuMeAppInterface app = appInterface;
		handler.post(new Runnable()
		{
			public void run()
			{
				app.YuMeSDK_EventListener(adBlockType, event, info);
			}
		});
	}
}
