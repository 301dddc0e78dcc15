/*
 * Fires tracking GET requests to stats URLs, given directly or taken from a feed asset, without
 * acting on the response. init must be called first, or the URL overload throws
 * ManagerNotInitializedException. Request failures are only logged.
 */
package com.valreren.android.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.network.http.AsyncHttpUrlConnection;
import com.valreren.android.library.network.http.HttpResponseHandler;
import com.valreren.android.library.network.http.HttpUtilities;
import com.valreren.android.library.uberfeed.assets.Asset;

public class AnalyticsManager {

  private static final String INITIALIZATION_EXCEPTION_MESSAGE = "AnalyticsManager not initialized. Call AnalyticsManager.init() on application start up.";

  private static boolean initialized = false;

  private AnalyticsManager() {
  }

  public static void init(Context context) {
    DebugLog.v("init()");
    initialized = true;
  }

  public static void statsCall(String statsURL)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v(" +++ STATS.statsCall(" + statsURL + ") +++ ");
    }

    // The check comes before the empty-URL test, so even an empty URL throws if init was never
    // called.
    if(!initialized) throw new ManagerNotInitializedException(INITIALIZATION_EXCEPTION_MESSAGE);

    {
      try
      {
        // An empty or null URL sends nothing.
        if (!TextUtils.isEmpty(statsURL))
        {
          final AsyncHttpUrlConnection asyncUrlConnection = HttpUtilities.newAsyncHttpUrlConnection(StepLeaderApplication.getLocation());
          asyncUrlConnection.forceLoad();

          asyncUrlConnection.get(statsURL, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
              if (DebugLog.isInDebugMode())
              {
                DebugLog.v("Stats Delivered Sucessfully [" + response + "] --- ");
              }
            }
          });
        }
      }
      catch (Exception ex)
      {
        // Any exception while building or starting the request is swallowed and, in debug mode,
        // logged, so tracking never interrupts the caller.
        if (DebugLog.isInDebugMode()) DebugLog.ex("Stats Error", ex);
      }
    }

    if (DebugLog.isInDebugMode())
    {
      DebugLog.v(" --- STATS.statsCall() --- ");
    }
  }

  /**
   * A null tile sends nothing and skips the initialization check, because that check lives in the
   * URL overload.
   */
  public static void statsCall(Asset tile)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v(" +++ STATS.statsCall(" + tile + ") +++ ");
    }
    if (tile != null)
    {
      statsCall(tile.getStatsUrl());
    }
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v(" --- STATS.statsCall() --- ");
    }
  }
}
