// Stand-in for the YuMe SDK's implementation. Init needs an ad server URL and a domain id; prefetch
// (InitAd) then reports the ad ready. StartAd shows a placeholder with "Ad" on it in the parent view
// the app set and reports present and playing, a second later (main looper clock) completed, then
// removes it. Back while the ad plays stops it and reports completed at once; the ad's view leaving
// the window while it plays reports an error. After the ad's end (or DeInit) none of its queued
// events is reported. Calls made before init, or a start without a parent view, throw YuMeException.
// Events are posted to the main looper. No network, no video.
package com.calrefen.android.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

public class YuMeAPIInterfaceImpl implements YuMeAPIInterface
{
	private static final long AD_LENGTH_MS = 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private YuMeAppInterface appInterface;
	private YuMeAdParams adParams;
	private FrameLayout parentView;
	private View playing;
	private YuMeAdBlockType playingBlock;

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
		playing = null;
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
		final TextView placeholder = new TextView(parentView.getContext());
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.BLACK);
		placeholder.setTextColor(Color.WHITE);
		placeholder.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			public void onViewAttachedToWindow(View view)
			{
			}

			public void onViewDetachedFromWindow(View view)
			{
				if (playing == view)
				{
					playing = null;
					final YuMeAppInterface app = appInterface;
					handler.postAtFrontOfQueue(new Runnable()
					{
						public void run()
						{
							app.YuMeSDK_EventListener(adBlockType, YuMeAdEvent.YUME_ADEVENT_ADERROR, "Ad view left the window");
						}
					});
				}
			}
		});
		playing = placeholder;
		playingBlock = adBlockType;
		parentView.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		postWhilePlaying(placeholder, YuMeAdEvent.YUME_ADEVENT_ADPRESENT, 0);
		postWhilePlaying(placeholder, YuMeAdEvent.YUME_ADEVENT_ADPLAYING, 0);
		postWhilePlaying(placeholder, YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED, AD_LENGTH_MS);
	}

	public void YuMeSDK_SetParentView(FrameLayout parent, VideoView videoView, MediaController mediaController) throws YuMeException
	{
		parentView = parent;
	}

	public void YuMeSDK_BackKeyPressed() throws YuMeException
	{
		checkInit();
		if (playing != null)
		{
			endAd(YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED);
		}
	}

	// Takes the playing ad off the screen, so that its queued events are dropped, and reports event.
	private void endAd(YuMeAdEvent event)
	{
		View ad = playing;
		playing = null;
		if (ad.getParent() != null)
		{
			((ViewGroup) ad.getParent()).removeView(ad);
		}
		appInterface.YuMeSDK_EventListener(playingBlock, event, "");
	}

	private void postWhilePlaying(final View ad, final YuMeAdEvent event, long delayMs)
	{
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (playing != ad)
				{
					return;
				}
				if (event == YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED)
				{
					endAd(event);
				}
				else
				{
					appInterface.YuMeSDK_EventListener(playingBlock, event, "");
				}
			}
		}, delayMs);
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
