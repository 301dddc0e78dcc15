// Stand-in for the YuMe SDK's ad parameters: the fields YuMeSDKInterface fills for init and modify.
package com.calrefen.android.sdk;

public class YuMeAdParams
{
	public String adServerUrl;
	public String domainId;
	public String qsParams;
	public int storageSize;
	public int adTimeout;
	public int videoTimeout;
}
