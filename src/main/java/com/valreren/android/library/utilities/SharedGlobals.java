/*
 * Static fields hold screen metrics, device flags, app identifiers, startup location, lookup
 * addresses and push texts as process-wide state, and getGlobals renders every one of them into a
 * single log line. The class cannot be instantiated, so callers read and write the fields directly
 * by name. Until the setup code runs, numbers stay 0, flags false and strings empty, except the
 * two startup coordinates, which start as "0".
 */
package com.valreren.android.library.utilities;

/**
 * Values shared by the whole app. SharedUtilities.setupScreenDimensions fills the screen fields,
 * GlobalUtilities.setGlobalValues the others from resources and the device.
 */
public final class SharedGlobals
{
	// Screen
	public static int sScreenWidth = 0;
	public static int sScreenHeight = 0;
	public static float sScreenScaleDensity = 0f;
	public static int sScreenType = 0;
	public static int sSmallestWidthDp = 0;
	public static int sScreenDensity = 0;

	// Device
	public static boolean sTabletDevice = false;
	public static boolean sIsKindle = false;
	public static boolean sIsEmulator = false;

	// Application
	public static String sAPPNAME = "";
	public static String sCLIENTID = "";
	public static String sXBundleId = "";
	public static String sXBundleVersion = "";
	public static String sProdBuildKey = "";
	public static boolean sProdBuildValue = false;

	// Location and weather lookups; "0" until the resources are read, as for a missing saved location
	public static String sStartupLatitude = "0";
	public static String sStartupLongitude = "0";
	public static String sLookupURL = "";
	public static String sZipToLatLon = "";

	// Push
	public static String sGCMServerURL = "";
	public static String sPushAlertDialogTitle = "";
	public static String sPushAlertDialogMessage = "";

	/**
	 * Private so that the class only serves as a holder of static fields.
	 */
	private SharedGlobals()
	{
	}

	/**
	 * All values as one line, for the log.
	 */
	public static String getGlobals()
	{
		// Builds the line from the live values at the moment of the call, so calling it before the
		// setup code shows the defaults declared above.
		final StringBuilder builder = new StringBuilder();
		// Each field appears as name=value in declaration order; a field added to the class must
		// also be appended here, or it will never show in the log.
		builder.append("SharedGlobals [sScreenWidth=").append(sScreenWidth)
			.append(", sScreenHeight=").append(sScreenHeight)
			.append(", sScreenScaleDensity=").append(sScreenScaleDensity)
			.append(", sScreenType=").append(sScreenType)
			.append(", sSmallestWidthDp=").append(sSmallestWidthDp)
			.append(", sScreenDensity=").append(sScreenDensity)
			.append(", sTabletDevice=").append(sTabletDevice)
			.append(", sIsKindle=").append(sIsKindle)
			.append(", sIsEmulator=").append(sIsEmulator)
			.append(", sAPPNAME=").append(sAPPNAME)
			.append(", sCLIENTID=").append(sCLIENTID)
			.append(", sXBundleId=").append(sXBundleId)
			.append(", sXBundleVersion=").append(sXBundleVersion)
			.append(", sProdBuildKey=").append(sProdBuildKey)
			.append(", sProdBuildValue=").append(sProdBuildValue)
			.append(", sStartupLatitude=").append(sStartupLatitude)
			.append(", sStartupLongitude=").append(sStartupLongitude)
			.append(", sLookupURL=").append(sLookupURL)
			.append(", sZipToLatLon=").append(sZipToLatLon)
			.append(", sGCMServerURL=").append(sGCMServerURL)
			.append(", sPushAlertDialogTitle=").append(sPushAlertDialogTitle)
			.append(", sPushAlertDialogMessage=").append(sPushAlertDialogMessage)
			.append("]");
		return builder.toString();
	}
}
