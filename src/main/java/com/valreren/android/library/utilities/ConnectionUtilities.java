package com.valreren.android.library.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public final class ConnectionUtilities
{
	// Don't allow an instance of this class!
	private ConnectionUtilities() {
	}

	/**
	 * @return true when the device has an active network that is connected
	 */
	@SuppressWarnings("deprecation")
	public static boolean isConnected(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
		{
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return (info != null) && info.isConnected();
	}
}
