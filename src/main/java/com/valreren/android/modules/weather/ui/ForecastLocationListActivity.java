/*
 * Shows the saved forecast cities in a drag-and-drop list where the user can reorder them, remove
 * them, or add new ones. On reorder, onDrop moves the entry in mForecastCities, and
 * SortDatabaseTask writes each city's index as its position on a background thread, then reloads
 * the list from the content resolver. To add a city, the add menu item opens
 * ForecastSelectCityActivity for a result. onActivityResult builds a City from the returned parcel
 * and requests its coordinates by zip code. onNetworkSuccess fills in latitude and longitude,
 * stores the city at the end of the list and reloads; mCity carries the pending pick between those
 * two steps.
 */
package com.valreren.android.modules.weather.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrevex.kdfw.R;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.flip.CustomBaseAdapter;
import com.valreren.android.flip.DragListener;
import com.valreren.android.flip.DragNDropAdapter;
import com.valreren.android.flip.DragNDropListView;
import com.valreren.android.flip.DropListener;
import com.valreren.android.flip.RemoveListener;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.network.http.AsyncHttpUrlConnection;
import com.valreren.android.library.network.http.HttpResponseHandler;
import com.valreren.android.library.network.http.HttpUtilities;
import com.valreren.android.library.uberfeed.feed.misc.CityItem;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.weather.model.Cities;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.utilities.GlobalUtilities;

import java.util.ArrayList;
import java.util.List;

public class ForecastLocationListActivity extends BaseFragmentActivity {
	private List<City> mForecastCities;
	private DragNDropListView mItemlist;
	private CustomBaseAdapter mAdapter;
	private City mCity;
	
    /**
     * Makes the dragged row invisible and gives it a flat grey background for the drag; onStopDrag
     * makes it visible again and restores the saved drawable.
     */
    private DragListener mDragListener = new DragListener() {
    	// The row's own background is saved at drag start so onStopDrag can restore it. Only
    	// one drag's background is held at a time.
    	int backgroundColor = 0xffcccccc;
    	Drawable defaultBackground;
		
		@Override
        public void onDrag(int x, int y, ListView listView) {
        }

		@Override
        public void onStartDrag(View itemView) {
            if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onStartDrag("+itemView+") --- "); }
            itemView.setVisibility(View.INVISIBLE);
            defaultBackground = itemView.getBackground();
            itemView.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }

		@Override
        public void onStopDrag(View itemView) {
            if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onStopDrag("+itemView+") --- "); }
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundDrawable(defaultBackground);
        }
    };
    
    /**
     * Saves the current on-screen order to the database by renumbering every city, then reloads
     * from the database if every update succeeded.
     */
    private class SortDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    	private List<City> mSnapshot;
    	
    	@Override
    	protected void onPreExecute() {
    		// The copy is taken on the UI thread, so the background loop walks a list whose length
    		// cannot change under it; the City objects are still shared with mForecastCities.
    		mSnapshot = new ArrayList<City>(mForecastCities);
    		// Intermediate Update
    		mAdapter.updateData(mForecastCities);
    		if (mAdapter != null) {
    			mAdapter.notifyDataSetChanged();
            }
            mItemlist.invalidateViews();
    	}
    	
		@Override
		protected Boolean doInBackground(Void... params) {
    		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ SortDatabaseTask.doInBackground() --- "); }
			boolean response = false;
			
			try {
				int size = mSnapshot.size();
				City city;
				
				// Each city's position becomes its list index; after dragging the third of three
				// cities to the front, the order C, A, B is stored as positions 0, 1, 2.
				for (int i = 0; i < size; i++) {
					city = mSnapshot.get(i);
					city.position = i;
					Cities.updateCity(mInstance, city);
				}
				
				response = true;
			} catch (Exception ex) {
	            // Any failure leaves response false, so no reload happens; positions already
	            // written before the failure stay in the database.
	            if (DebugLog.isInDebugMode()) { DebugLog.ex("Error updating database", ex); }
	        }
			
			return response;
		}
		
		@Override
        protected void onPostExecute(Boolean result) {
            // The list is reloaded only when the whole loop finished without an exception.
            if (result) {
            	updateListData();
            }
        }
    }
    
    /**
     * Moves the dragged city in memory first, then persists the new order asynchronously.
     */
    private DropListener mDropListener = new DropListener() {
        @Override
        public void onDrop(int from, int to) {
            if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onDrop("+from+", "+to+") +++ "); }
            
            City fromCity = mForecastCities.get(from);
            // Removes by index, so "to" applies to the shortened list; for [A, B, C], onDrop(2, 0)
            // removes C to give [A, B], then inserts it at 0 to give [C, A, B].
            mForecastCities.remove(from);
            mForecastCities.add(to, fromCity);
            
        	// Kick off Async Task to modify database.
            SortDatabaseTask task = new SortDatabaseTask();
            task.execute();
        }
    };

    /**
     * The removal is carried out only when the adapter implements DragNDropAdapter; otherwise the
     * call does nothing.
     */
    private RemoveListener mRemoveListener = new RemoveListener() {
        @Override
        public void onRemove(int which) {
            if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onRemove("+which+") --- "); }
            final ListAdapter adapter = mAdapter;
            
            // Use Interface Execute Remove.
            if (adapter instanceof DragNDropAdapter) {
                ((DragNDropAdapter) adapter).onRemove(which);
                mItemlist.invalidateViews();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.weather_forecast_add_location);
        
        mItemlist = (DragNDropListView) findViewById(R.id.InfoListViewMenu);
        // The drop, drag and remove listeners are attached before any data is loaded, so the list
        // reacts to gestures as soon as rows appear.
        mItemlist.setDropListener(mDropListener);
        mItemlist.setDragListener(mDragListener);
        mItemlist.setRemoveListener(mRemoveListener);
        
        mForecastCities = Cities.getCities(getContentResolver());
        
        // The adapter is given the list that was just loaded; updateListData later swaps in a
        // freshly loaded list.
        mAdapter = new CustomBaseAdapter(mInstance, R.layout.info_list_item, new int[] { R.id.table_list_item }, mForecastCities);
    	mItemlist.setAdapter(mAdapter);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared forecast menu is reused, with its refresh and settings items hidden on this
		// screen.
		getMenuInflater().inflate(R.menu.weather_forecast_menu, menu);
		
		MenuItem menuItem = menu.findItem(R.id.menu_refresh);
		if (menuItem != null) {
			menuItem.setVisible(false);
		}
		
		menuItem = menu.findItem(R.id.menu_settings);
		if (menuItem != null) {
			menuItem.setVisible(false);
		}

		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home returns RESULT_OK with an empty intent, so the caller gets no data back
				// from this screen.
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
				break;
				
			case R.id.menu_weather_add:
				Intent selectCityIntent = new Intent(mInstance, ForecastSelectCityActivity.class);
				// The request code here must match the case in onActivityResult for the picked
				// city to be handled.
				startActivityForResult(selectCityIntent, GlobalUtilities.ACTIVITY_RESULT_SELECTCITY);
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onActivityResult("+requestCode+", "+resultCode+", data)  +++ "); }
		CityItem cityItem;
		
		switch (requestCode) {
			case GlobalUtilities.ACTIVITY_RESULT_SELECTCITY:
				// Only a cancel is ignored; ForecastSelectCityActivity returns RESULT_CANCELED
				// when home is pressed and RESULT_OK when a row is tapped.
				if (resultCode != RESULT_CANCELED) {
					if (DebugLog.isInDebugMode()) { DebugLog.d("Add city"); }
					try {
						mBundle = getIntent().getExtras();
						
						// Get BaseAsset from Bundle.
						Bundle bundle = data.getExtras();
						// The "BaseAsset" key must match the extra name that
						// ForecastSelectCityActivity puts on its result.
						cityItem = (CityItem) bundle.getParcelable("BaseAsset");
						
						if (DebugLog.isInDebugMode()) { DebugLog.d("PARCEL " + cityItem); }
						
						mCity = new City(cityItem);
						
						// contains relies on City's equals; if the city is already listed, no
						// request is sent and the pick is dropped.
						if ((mForecastCities != null) && (!mForecastCities.contains(mCity))) {
							// Call Asynchronous Http Service.
							String url = SharedGlobals.sZipToLatLon + "?zipcode=" + mCity.zip;
							sendNetworkRequest(url);
						}
					} catch (Exception ex) {
			            // A null result intent or a missing parcel ends up here, and the pick is
			            // dropped without any message to the user.
			            if (DebugLog.isInDebugMode()) { DebugLog.ex("Bundle Error", ex); }
			        }
				}
				break;
				
			default:
				break;
		}
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- onActivityResult() --- "); }
	}
    
    public void removeCity(int position) {
    	String message;
    	
		// Deletion is refused while one city or fewer remains, so this path never empties the
		// list; a toast reports either outcome.
		if ((mForecastCities != null) && (mForecastCities.size() > 1)) {
			Cities.deleteCities(mInstance, position);
			
			// Kick off Async Task to modify database.
            SortDatabaseTask task = new SortDatabaseTask();
            // After the database delete, the positions are rewritten and the list is reloaded in
            // onPostExecute.
            task.execute();
            
            message = getString(R.string.city_deleted);
		} else {
			message = getString(R.string.need_one_city);
		}
    	
    	SharedUtilities.makeToast(mInstance, message, true);
	}
    
	private void updateListData() {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ updateListData() --- "); }
        // Replaces mForecastCities with a new list read from the database, so later drops and
        // removals work on that list.
        mForecastCities = Cities.getCities(getContentResolver());
		mAdapter.updateData(mForecastCities);
		
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
        }
        
        mItemlist.invalidateViews();
	}
	
	/*
	 * HTTP functions
	 */
	
	protected void onNetworkSuccess(Object object) {
		// Both onSuccess overloads end here; only a String reply is parsed, and only while mCity
		// holds a pending pick.
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onNetworkSuccess("+object+") --- "); }
		
		try {
			if ((object instanceof String) && (mCity != null)) {
				String response = (String) object;
				
				if (DebugLog.isInDebugMode()) { DebugLog.v("GET_LAT_LON - full response: " + response); }
				
				// Response is "latitude###longitude".
				String[] locationData = response.split( "###" );
				
				// For a reply of "32.78###-96.80", latitude is "32.78" and longitude "-96.80"; a
				// reply without the separator throws at index 1, the catch logs it, and the city
				// is not added.
				mCity.latitude = locationData[ 0 ];
				mCity.longitude = locationData[ 1 ];
				// The new city is placed at the end: with three cities at positions 0 to 2, it
				// gets position 3.
				mCity.position = mForecastCities.size();
				
				// This is checked again because the list may have been reloaded while the request
				// was in flight.
				if (!mForecastCities.contains(mCity)) {
					Cities.addCity(mInstance, mCity);
					updateListData();
				}
			}
		} catch (Exception ex) {
            if (DebugLog.isInDebugMode()) { DebugLog.ex("Error", ex); }
        }
	}
	
	protected void onNetworkFailure(Throwable error, String content) {
		// A failure is only logged; the pick is dropped and mCity keeps the unfinished city.
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onNetworkFailure(error, "+content+") +++ ");
			DebugLog.ex("onFailure()", error);
		}
	}
	
	/**
	 * Send Http Network Request
	 * @param url
	 */
	protected void sendNetworkRequest(String url) {
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ sendNetworkRequest("+url+") +++ "); }
		AsyncHttpUrlConnection async = HttpUtilities.newAsyncHttpUrlConnection(StepLeaderApplication.getLocation());
		
		// Both success overloads forward to onNetworkSuccess, which itself filters for String
		// replies; failures go to onNetworkFailure.
		async.get(url, new HttpResponseHandler() {
    		@Override
    		public void onSuccess(String response) {
    			if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onSuccess("+response+") --- "); }
    			ForecastLocationListActivity.this.onNetworkSuccess(response);
    		}

    		@Override
    		public void onSuccess(Object object) {
    			if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onSuccess("+object+") --- "); }
    			ForecastLocationListActivity.this.onNetworkSuccess(object);
    		}
		  
    		@Override
    		public void onFailure(Throwable error, String content) {
    			if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onFailure("+error+", "+content+") --- "); }
    			ForecastLocationListActivity.this.onNetworkFailure(error, content);
    		}
		});
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- sendNetworkRequest() --- "); }
	}
}
