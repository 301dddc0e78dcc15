// Stand-in for the AdMarvel SDK's utilities: only the reason a failed ad request gives its listener.
package com.admarvel.android.ads;

public class AdMarvelUtils
{
	public enum ErrorReason
	{
		MISSING_IDS
	}
}
