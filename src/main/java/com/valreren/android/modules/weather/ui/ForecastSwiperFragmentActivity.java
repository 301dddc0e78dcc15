/*
 * Shows one forecast page per saved city in a view pager, with most of the work done by static
 * helpers in ForecastSwiperUtilities. The helpers are created in onCreate, paused with the
 * fragment manager in onPause and cleaned up in onDestroy. Each onResume reloads the cities from
 * the content resolver and pushes them into the shared static adapter and the page indicator. The
 * add menu item opens ForecastLocationListActivity.
 */
package com.valreren.android.modules.weather.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.modules.weather.model.Cities;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.ui.SwiperFragmentActivity;
import com.valreren.android.utilities.GlobalUtilities;

import java.util.List;

public class ForecastSwiperFragmentActivity extends SwiperFragmentActivity {
	private List<City> mForecastCities;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ForecastSwiperUtilities.create();
		mViewPageIndicator.setCurrentItem(0);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // The cities are reloaded on every resume, so changes made in ForecastLocationListActivity
        // show up when the user returns; its result is not otherwise handled.
        init();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	ForecastSwiperUtilities.pause(getSupportFragmentManager());
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ForecastSwiperUtilities.cleanup();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		
		switch (menuItem.getItemId()) {
			case R.id.menu_weather_add:
				if (DebugLog.isInDebugMode()) { DebugLog.v("ForecastFragment onOptionsItemSelected()"); }
				startAddLocationActivity();
				break;
			
			default:
				result = super.onOptionsItemSelected(menuItem);
				break;
		}
		
		return result;
	}
	
	@Override
	protected void setCustomAdapter(ViewPager viewPager) {
		ForecastSwiperUtilities.setCustomAdapter(mAsset, mForecastCities, viewPager, getSupportFragmentManager());
	}
	
	/**
	 * Start Activity for managing the forecast locations.
	 */
	private void startAddLocationActivity() {
		Intent intent = new Intent(mInstance, ForecastLocationListActivity.class);
		startActivityForResult(intent, GlobalUtilities.ACTIVITY_RESULT_INFO);
	}
	
	/**
	 * initialize Activity data from database.
	 */
	private void init() {
		DebugLog.v(" +++ init() +++ ");
		// Update City List.
		mForecastCities = Cities.getCities(getContentResolver());
		DebugLog.v("mForecastCities = {0}", mForecastCities);
		
		// The update is skipped while no shared static adapter exists.
		if (ForecastSwiperUtilities.sAdapter != null) {
			ForecastSwiperUtilities.sAdapter.updateCities(mForecastCities);
			ForecastSwiperUtilities.sAdapter.notifyDataSetChanged();
		}
		
		if (mViewPageIndicator != null) {
			mViewPageIndicator.notifyDataSetChanged();
		}
		
		DebugLog.v(" --- init() --- ");
	}
}
