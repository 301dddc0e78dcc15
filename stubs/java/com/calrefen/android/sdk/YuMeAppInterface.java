// Stand-in for the YuMe SDK's app interface: what the app (YuMeSDKInterface) gives the SDK, the
// event listener and the contexts.
package com.calrefen.android.sdk;

import android.content.Context;

public interface YuMeAppInterface
{
	void YuMeSDK_EventListener(YuMeAdBlockType eBlockType, YuMeAdEvent eEventType, String pEventInfo);

	Context getActivityContext();

	Context getApplicationContext();

	int getStatusBarAndTitleBarHeight();
}
