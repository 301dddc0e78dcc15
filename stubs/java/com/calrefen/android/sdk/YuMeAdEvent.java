// Stand-in for the YuMe SDK's ad events, as YuMeSDKInterface's event listener tells them apart.
package com.calrefen.android.sdk;

public enum YuMeAdEvent
{
	YUME_ADEVENT_ADREADY,
	YUME_ADEVENT_ADNOTREADY,
	YUME_ADEVENT_ADPRESENT,
	YUME_ADEVENT_ADPLAYING,
	YUME_ADEVENT_ADABSENT,
	YUME_ADEVENT_ADCOMPLETED,
	YUME_ADEVENT_ADERROR,
	YUME_ADEVENT_ADEXPIRED
}
