// Stand-in for the YuMe SDK's ad block types: the pre-roll slot the app prefetches and plays.
package com.calrefen.android.sdk;

public enum YuMeAdBlockType
{
	YUME_ADBLOCKTYPE_PREROLL
}
