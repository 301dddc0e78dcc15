/*
 * Watches a text field and, once at least four characters are typed, queries the city lookup
 * service and posts the parsed CityItems to the hosting activity's handler. onTextChanged stores
 * the text in the static sSearchCityString and calls getCities, which captures that query, issues
 * an asynchronous GET and, in its callbacks, drops any reply whose query is no longer current. The
 * handler receives SHOW_ITEMS or HIDE_ITEMS for the list's visibility and GET_CITIES with a
 * CityItems object or null. The context must be a BaseFragmentActivity, since its mHandler is the
 * only channel to the main thread.
 */
package com.valreren.android.modules.weather.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.network.http.AsyncHttpUrlConnection;
import com.valreren.android.library.network.http.HttpResponseHandler;
import com.valreren.android.library.network.http.HttpUtilities;
import com.valreren.android.library.uberfeed.feed.misc.CityItems;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.utilities.Messages;

import java.net.URLEncoder;

/**
 * A text watcher that searches the API for matching cities while the user
 * types.  This also includes the web service that provides search results
 *
 */
public class CitySearcher implements TextWatcher
{
   /**
    * Search City String
    */
   protected static String sSearchCityString;
   /**
    * The activity's handler; may be null, in which case show, hide and result messages are
    * skipped.
    */
   private Handler mHandler = null;
   private Context mContext;
   
   // The city search only gets executed after this number of characters has been entered
   private static final int TEXT_SEARCH_SIZE = 4;
   
  
   /**
    * The context is cast to BaseFragmentActivity, so any other context type throws
    * ClassCastException here.
    */
   public CitySearcher(Context context)
   {
      mContext = context;
      BaseFragmentActivity bfa = (BaseFragmentActivity)mContext;
      mHandler = bfa.mHandler;
   }
   
   
   @Override
   public void afterTextChanged(Editable s)
   {
      
   }

   
   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after)
   {
      
   }

   
   /**
    * Three cases: four or more characters show the list and search; empty text hides the list; one
    * to three characters do nothing, so the list keeps its last state.
    */
   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count)
   {
      String string = s.toString();
      if (string.length() >= TEXT_SEARCH_SIZE)
      {
         if (mHandler != null)
         {
            if (DebugLog.isInDebugMode())
            {
               DebugLog.d("SHOWING LISTVIEW");
            }
            // show the city list
            mHandler.sendEmptyMessage(Messages.SHOW_ITEMS);
         }
         // Set before the search so getCities sends this text and later replies can be compared
         // against it.
         sSearchCityString = string;
         getCities(mContext);
      }
      else if (string.length() < 1)
      {
         if (mHandler != null)
         {
            if (DebugLog.isInDebugMode())
            {
               DebugLog.d("HIDING LISTVIEW");
            }
            // hide the city list
            mHandler.sendEmptyMessage(Messages.HIDE_ITEMS);
         }
      }
   }
   
   
   /**
    * Gets the list of cities from the forecast API based on a text string
    * @param context 
    */
   public static void getCities(Context context)
   {
      // Reads the query from the shared static field, not from the caller, so the last text set by
      // any watcher is searched.
      if (DebugLog.isInDebugMode())
      {
         DebugLog.v(" +++ getCities(" + context + ") +++ ");
      }
      
      BaseFragmentActivity bfa = (BaseFragmentActivity) context;
      final Handler handler = bfa.mHandler;
      // Captured per request: if the user types "Bost" then "Bosto", the reply for "Bost" arrives
      // after the field has changed and is ignored.
      final String query = sSearchCityString;
      
      try
      {
         // Failures building the connection or encoding the query fall through to the outer catch,
         // which sends an empty GET_CITIES.
         AsyncHttpUrlConnection hc = HttpUtilities.newAsyncHttpUrlConnection(StepLeaderApplication.getLocation());
         
         // The query is URL-encoded as UTF-8 and appended as the entry parameter of the lookup
         // URL.
         hc.get(SharedGlobals.sLookupURL + "?entry=" + URLEncoder.encode(sSearchCityString, "utf-8"), new HttpResponseHandler()
         {
            @Override
            public void onSuccess(String response)
            {
               if (DebugLog.isInDebugMode())
                  DebugLog.v(" +++ onSuccess(" + response + ") - String +++ ");
               // Answers for a query that is no longer the current one are dropped.
               if (!TextUtils.equals(query, sSearchCityString))
                  return;
               String cityDetails = response;
               try
               {
                  if (DebugLog.isInDebugMode())
                  {
                     DebugLog.v("GET_CITIES The SEARCH - " + cityDetails);
                     DebugLog.v("GET_CITIES - full response: " + cityDetails);
                  }
                  // Every '|' in the response becomes ':' before CityItems parses it.
                  while (cityDetails.indexOf('|') != -1)
                  {
                     cityDetails = cityDetails.replace('|', ':');
                  }
                  
                  if (DebugLog.isInDebugMode())
                  {
                     DebugLog.d("Response = " + cityDetails);
                  }

                  CityItems citItems = null;
                  // An empty response leaves citItems null, so the handler gets GET_CITIES with no
                  // object.
                  if (!TextUtils.isEmpty(cityDetails))
                  {
                     citItems = new CityItems(cityDetails);
                     if (DebugLog.isInDebugMode())
                     {
                        DebugLog.d("citItems = " + citItems);
                     }
                  }
                  
                  // pass the details to the main thread
                  if (handler != null)
                  {
                     // The receiver gets null for both an empty result and a failure. A parsing
                     // exception also sends 402 with a null obj.
                     Message msg = handler.obtainMessage(Messages.GET_CITIES, citItems);
                     handler.sendMessage(msg);
                  }
               } 
               catch (Exception e)
               {
                  if (DebugLog.isInDebugMode())
                     DebugLog.ex("Error", e);
                  if (handler != null)
                  {
                     handler.sendEmptyMessage(Messages.GET_CITIES);
                  }
               }
               if (DebugLog.isInDebugMode())
                  DebugLog.v(" --- onSuccess() --- ");
            }


            // Only String payloads are forwarded; any other type sends no message at all.
            @Override
            public void onSuccess(Object response)
            {
               if (DebugLog.isInDebugMode())
                  DebugLog.v(" +++ onSuccess(" + response + ") - Object +++ ");
               if (response instanceof String)
               {
                  onSuccess((String)response);
               }
               if (DebugLog.isInDebugMode())
                  DebugLog.v(" --- onSuccess() --- ");
            }
            
            
            // Stale failures are ignored just like stale successes; a current one sends GET_CITIES
            // with no object.
            @Override
            public void onFailure(Throwable error, String content)
            {
               if (DebugLog.isInDebugMode())
                  DebugLog.v(" +++ onFailure(" + error + ", " + content + ") --- ");
               if (!TextUtils.equals(query, sSearchCityString))
                  return;
               if (handler != null)
               {
                  handler.sendEmptyMessage(Messages.GET_CITIES);
               } 
            }
         });
      } 
      catch (Exception e)
      {
         // Same outcome as a network failure: the receiver gets GET_CITIES without an object.
         if (DebugLog.isInDebugMode())
            DebugLog.ex("Error", e);
         
         if (handler != null)
         {
            handler.sendEmptyMessage(Messages.GET_CITIES);
         }
      }
      if (DebugLog.isInDebugMode())
         DebugLog.v(" --- getCities() --- ");
   }
}
