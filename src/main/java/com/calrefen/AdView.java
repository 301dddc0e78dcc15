package com.calrefen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.valreren.android.library.R;
import com.valreren.android.library.debug.DebugLog;

/**
 * Shows the YuMe pre-roll. Hands its frame, video view and media controller to the YuMe SDK and
 * starts the ad; YuMeSDKInterface opens the content (its next activity) and finishes this screen
 * when the ad ends or fails. The interface is the one UiUtilities gave the next activity to.
 */
public class AdView extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugLog.v("YUME +++ AdView.onCreate() --- ");

		FrameLayout frame = (FrameLayout) getLayoutInflater().inflate(R.layout.videoview, null);
		setContentView(frame);
		VideoView videoView = (VideoView) frame.findViewById(R.id.video_view);
		MediaController mediaController = new MediaController(this);

		YuMeSDKInterface yumeInterface = YumeUtilities.sYumeSDKInterface;
		yumeInterface.setAdView(this);
		yumeInterface.setParentView(frame, videoView, mediaController);
		yumeInterface.displayAd(YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL);
	}

	public Context getActivityContext()
	{
		return this;
	}

	public Context getAppContext()
	{
		return getApplicationContext();
	}

	/**
	 * Back lets the SDK stop the ad and leaves the ad screen.
	 */
	@Override
	public void onBackPressed()
	{
		YumeUtilities.sYumeSDKInterface.backKeyPressed();
		super.onBackPressed();
	}
}
