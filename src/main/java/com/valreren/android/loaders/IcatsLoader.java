/*
 * Static startup helpers. loadInitialCategories posts the boot JSON to a URL and, on a response
 * with navigation entries, stores the navigation JSON, product info, ad settings and weather info
 * in GlobalUtilities, then tells the caller's Handler UPGRADE, START_MAIN, DATA_ERROR or
 * NETWORK_ERROR. sHasAlarms is public and reset to false at the start of each connected load;
 * checkAlarms disables every alarm while it is still false, so it belongs after whatever sets the
 * flag has run.
 */
package com.valreren.android.loaders;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.network.http.AsyncHttpUrlConnection;
import com.valreren.android.library.network.http.HttpUtilities;
import com.valreren.android.library.network.http.JSONRequestData;
import com.valreren.android.library.network.http.JsonResponseHandler;
import com.valreren.android.library.uberfeed.feed.navigation.NavigationFeed;
import com.valreren.android.library.utilities.ConnectionUtilities;
import com.valreren.android.modules.alarmclock.model.Alarms;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.utilities.GlobalUtilities;
import com.valreren.android.utilities.Messages;
import com.calrefen.YumeUtilities;

import org.json.JSONObject;

/*
 * IcatsLoader
 */
public final class IcatsLoader {
	
	// Constructors
	private IcatsLoader() {
		// Does nothing
	}

	// Properties
	public static boolean sHasAlarms = false;
	
	// Methods
	public static boolean loadInitialCategories(final Context context, final String url, final Handler handler) {
		boolean result = false;

		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ loadInitialCategories(" + context + ", " + url + ", " + handler + ") +++ ");
		}

		// Ensure this app has a connection to the internet, can't do anything without it.
		if((context == null) || ConnectionUtilities.isConnected(context)) {
			// The provider-change flag is used once: branding is reset and the flag is cleared
			// before the request goes out.
			if(StepLeaderApplication.bProviderChanged) {
				StepLeaderApplication.resetBranding();
				StepLeaderApplication.bProviderChanged = false;
			}

			// Reset alarms setting
			sHasAlarms = false;

			// Timer to see how long it takes to start the app
			final long startTime = DebugLog.isInPerformanceMode() ? DebugLog.startPerformance() : 0L;

			final JSONRequestData postRequest = new JSONRequestData(GlobalUtilities.getBootJson());

			final AsyncHttpUrlConnection asyncUrlConnection = HttpUtilities.newAsyncHttpUrlConnection(StepLeaderApplication.getLocation(), true);

			// The request is asynchronous, so the true result below means only that it was queued;
			// the outcome arrives later through the handler.
			asyncUrlConnection.post(url, postRequest, new JsonResponseHandler() {
				@Override
				public void onSuccess(final JSONObject jsonObject) {
					if(DebugLog.isInDebugMode()) {
						DebugLog.v(" +++ loadInitialCategories.onSuccess(" + jsonObject + ") +++ ");
					}

					final NavigationFeed navigationFeed = new NavigationFeed(jsonObject);

					// A feed counts as valid only when its navigation list is non-empty; a null
					// jsonObject is stored as an empty string.
					if((navigationFeed != null) && (navigationFeed.navigation != null) && (navigationFeed.navigation.size() > 0)) {
						GlobalUtilities.setNavigationFeed(jsonObject != null ? jsonObject.toString() : "");
						GlobalUtilities.setProductInfo(navigationFeed.productInfo);

						// YuMe is set up only when the feed has ad settings, and it is given the
						// values just stored, read back through getAdSystems().
						if(navigationFeed.adSystems != null) {
							// Save the AdSystem settings and initialize YuMe with them
							GlobalUtilities.setAdSystems(navigationFeed.adSystems);
							YumeUtilities.setApplicationContext(StepLeaderApplication.getInstance());
							YumeUtilities.initializeYume(GlobalUtilities.getAdSystems());
						}

						GlobalUtilities.updateWeatherBug(navigationFeed.wxInfo);
					}
					else if(handler != null) {
						// Send back a provider data error message
						handler.sendEmptyMessage(Messages.DATA_ERROR);
						// Returning here skips the performance log; with a null handler an invalid
						// feed falls through instead, ends the log, and sends nothing.
						return;
					}

					// Stop the performance log of the application
					if(DebugLog.isInPerformanceMode()) {
						DebugLog.endPerformance("STARTUP", startTime);
					}

					if(handler != null) {
						// Pass the data back as a handler message
						Message message = null;

						// An upgrade takes precedence over START_MAIN, and both messages carry the
						// navigationFeed as their object.
						if((navigationFeed.appUpgrade != null) && (navigationFeed.appUpgrade.isUpgrade())) {
							// Application upgrade
							message = handler.obtainMessage(Messages.UPGRADE, navigationFeed);
						}
						else {
							// Load the navigation
							message = handler.obtainMessage(Messages.START_MAIN, navigationFeed);
						}

						if(message != null) {
							handler.sendMessage(message);
						}
					}

					if(DebugLog.isInDebugMode()) {
						DebugLog.v(" --- loadInitialCategories.onSuccess() --- ");
					}
				}

				@Override
				public void onFailure(Throwable currentError, String content) {

					if(DebugLog.isInDebugMode()) {
						DebugLog.ex("NAVIGATION Error onFailure()", currentError);
					}

					// startTime is captured by both callbacks, so the startup time is measured
					// from before the post to whichever callback runs.
					if(DebugLog.isInPerformanceMode()) {
						DebugLog.endPerformance("STARTUP_ERROR", startTime);
					}

					// Send back a message so the panel can show errors
					if(handler != null) {
						handler.sendEmptyMessage(Messages.NETWORK_ERROR);
					}
				}

			}); // asyncUrlConnection.post()

			if(DebugLog.isInDebugMode()) {
				DebugLog.v(" --- loadInitialCategories() --- ");
			}

			result = true;

		} // ConnectionUtilities.isConnected(context)
		else if(handler != null) {
			// No connection
			handler.sendEmptyMessage(Messages.NETWORK_ERROR);
		}

		return result;
	}

	/**
	 * The result depends on the order of calls: run before the flag is set true, this disables
	 * every alarm.
	 */
	public static void checkAlarms(final BaseFragmentActivity context) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ checkAlarms(" + context + ") +++ ");
		}

		if(!sHasAlarms && (context != null)) {
			// No alarms are set, so disable all alarms
			Alarms.disableAllAlarms(context);
		}

		if(DebugLog.isInDebugMode()) {
			DebugLog.v(" --- checkAlarms() --- ");
		}
	}
	
}
