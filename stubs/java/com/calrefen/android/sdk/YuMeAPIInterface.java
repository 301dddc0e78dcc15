// Stand-in for the YuMe SDK's API, as YuMeSDKInterface calls it.
package com.calrefen.android.sdk;

import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public interface YuMeAPIInterface
{
	String YuMeSDK_GetVersion() throws YuMeException;

	void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException;

	void YuMeSDK_DeInit() throws YuMeException;

	void YuMeSDK_ModifyAdParams(YuMeAdParams adParams) throws YuMeException;

	void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException;

	void YuMeSDK_StartAd(YuMeAdBlockType adBlockType) throws YuMeException;

	void YuMeSDK_SetParentView(FrameLayout parentView, VideoView videoView, MediaController mediaController) throws YuMeException;

	void YuMeSDK_BackKeyPressed() throws YuMeException;
}
