/*
 * Holds the weather module's shared forecast pager state as static fields and sets a ViewPager up
 * to show one ForecastFragment per City. create() computes the time-zone query fragment,
 * setCustomAdapter() installs a new adapter in sAdapter, pause() frees forecast bitmaps and
 * cleanup() drops the adapter reference. The adapter copies feed URLs from a ForecastAsset onto
 * each City before asking FragmentFactory for its fragment.
 */
package com.valreren.android.modules.weather.ui;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.weather.ForecastAsset;
import com.valreren.android.library.uberfeed.feed.misc.CityItem;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.ui.fragments.ForecastFragment;
import com.valreren.android.ui.fragments.FragmentFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 
 * Convenience class for managing the slide show of forecasts
 * 
 *
 */
@SuppressLint("UseSparseArrays")
public final class ForecastSwiperUtilities
{
   /**
    * The adapter most recently installed by setCustomAdapter; it is shared process-wide until
    * cleanup() sets it to null.
    */
   public static ViewPagerAdapter sAdapter;
   public static List<CityItem> sCityItems = new ArrayList<CityItem>();
   public static int sCurrentForecastTab;
   /**
    * Passed to setOffscreenPageLimit, so the pager keeps one page alive on each side of the
    * visible one.
    */
   public static final int MAX_PAGES = 1;
   /**
    * Default value, kept until create() succeeds and replaces it with an "&offset=" query
    * fragment.
    */
   protected static String sOffset = "-4:00:00";
   
   private ForecastSwiperUtilities()
   {
      
   }
   
   
   /**
    * Builds the offset from the default zone's current offset in whole hours, so a zone at
    * -18000000 ms gives -5 and "&offset=-5:00". Any exception is logged and the previous value
    * stays.
    */
   public static void create()
   {
      try
      {
         long now = System.currentTimeMillis();
         TimeZone localTz = java.util.TimeZone.getDefault();
         sOffset = "&offset=" + (localTz.getOffset(now) / 3600000) + ":00";
      }
      catch (Exception e)
      {
         DebugLog.ex("Error", e);
      }
   }
   
   
   /**
    * Releases the daily bitmaps of every ForecastFragment the manager holds; fragments of other
    * types are left alone.
    */
   public static void pause(FragmentManager fm)
   {
      for (Fragment frag : fm.getFragments())
      {
         if (frag instanceof ForecastFragment)
         {
            ForecastFragment fcf = (ForecastFragment)frag;
            fcf.cleanupDailyBitmaps();
         }
      }
      System.gc();
   }
   
   /**
    * Does nothing when either the pager or the manager is null. Turning save off keeps the pager
    * from saving its own state, and each call replaces the shared sAdapter.
    */
   public static void setCustomAdapter(Asset asset, List<City> forecastCities, ViewPager viewPager, FragmentManager fragmentManager)
   {
      if (viewPager != null && fragmentManager != null)
      {
         viewPager.setOffscreenPageLimit(MAX_PAGES);
         viewPager.setSaveEnabled(false);
         
         sAdapter = new ViewPagerAdapter(fragmentManager, asset, forecastCities);
         viewPager.setAdapter(sAdapter);
      }
   }
   
    
   /**
    * Only clears the static reference; the pager still keeps whatever adapter was set on it.
    */
   public static void cleanup()
   {
      sAdapter = null;
   }

    
   public static class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
       private Asset mAsset;
       private List<City> mForecastCities;
       protected FragmentManager mFragmentManager;
       
       public ViewPagerAdapter(FragmentManager fm, Asset asset, List<City> forecastCities) 
       {
          super(fm);
          mAsset = asset;
          mForecastCities = forecastCities;
          mFragmentManager = fm;
       }

       /**
        * Swaps the list only; the pager sees the change after notifyDataSetChanged is called.
        */
       public void updateCities(List<City> forecastCities)
       {
          mForecastCities = forecastCities;
       }
       
       @Override
       public int getCount() 
       {
          // A null list yields zero pages rather than an exception.
          return mForecastCities != null ? mForecastCities.size() : 0;
       }

       @Override
       public Fragment getItem(int position) 
       {
          // When the asset is a ForecastAsset, its URLs and ad data are written onto the City
          // object itself, so the list entries are changed as pages are built.
          City city = mForecastCities.get(position);
          if (city != null && mAsset instanceof ForecastAsset)
          {
             ForecastAsset forecast = (ForecastAsset) mAsset;
             city.conditionsUrl = forecast.conditionsUrl;
             city.forecastUrl = forecast.forecastUrl;
             city.hourlyUrl = forecast.hourlyUrl;
             city.adSystemData = forecast.adSystemData;
             city.statsUrl = forecast.statsUrl;
          }
          
          ForecastFragment fcf = (ForecastFragment) FragmentFactory.getFragment(city);
          fcf.fragmentLabel = city.cityState;
          return fcf;
       }

       @Override
       public int getItemPosition(Object object)
       {
           // Every existing fragment is reported as gone, so after notifyDataSetChanged all pages
           // are rebuilt through getItem.
           return POSITION_NONE;
       }
    }
}
