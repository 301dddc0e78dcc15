/*
 * Lets the user search for a city and returns the picked one to the calling activity. A
 * CitySearcher built with this activity watches the search field. handleMessage handles three
 * messages: GET_CITIES replaces mCityItems and refreshes, while SHOW_ITEMS and HIDE_ITEMS switch
 * between the result list and the hint. refresh and the inner adapter both read mCityItems, so a
 * new result set appears once refresh calls notifyDataSetChanged. Tapping a row returns its
 * CityItem under "BaseAsset" with RESULT_OK; home returns RESULT_CANCELED. The keyboard is forced
 * open on resume and hidden before either exit.
 */
package com.valreren.android.modules.weather.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.feed.misc.CityItem;
import com.valreren.android.library.uberfeed.feed.misc.CityItems;
import com.valreren.android.modules.weather.utilities.CitySearcher;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.utilities.Messages;

/**
 * Activity screen for selecting a city to add to the weather forecast.
 */
public final class ForecastSelectCityActivity extends BaseFragmentActivity {
	/**
	 * Starts as a new CityItems and is replaced only by a GET_CITIES message; every adapter call
	 * reads it.
	 */
	private CityItems mCityItems = new CityItems();
	private CityListArrayAdapter mAdapter;
	private InputMethodManager mInputMethodManager;
	private EditText mSearchEditText;
	private TextView mHintTextView;
	private TextView mErrorTextView;
	private ListView mListView;

	/**
	 * This method will be invoked when the add location activity is launched.
	 * (non-Javadoc)
	 * 
	 * @see com.valreren.android.ui.BaseFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onCreate() +++ "); }
		
		super.onCreate(savedInstanceState);

		// Set up view and listeners.
		mBaseView = mInflater.inflate(R.layout.selectcitypage, null);
		mAdapter = new CityListArrayAdapter();
		mSearchEditText = (EditText) mBaseView.findViewById(R.id.search_edittext);
		mSearchEditText.addTextChangedListener(new CitySearcher(mInstance));
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The soft keyboard is requested while the search field has focus and hidden once
				// it loses focus.
				if (hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				} else {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				}
			}
		});
		
		mListView = (ListView) mBaseView.findViewById(R.id.citylist);
		mHintTextView = (TextView) mBaseView.findViewById(R.id.hintview);
		mErrorTextView = (TextView) mBaseView.findViewById(R.id.gps_error);
		mListView.setAdapter(mAdapter);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setContentView(mBaseView);
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- onCreate() --- "); }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true still lets the empty options menu be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				// Hide soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before finishing so it does not stay open over the
				// previous screen.
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				
				Intent returnIntent = new Intent();
				// RESULT_CANCELED makes ForecastLocationListActivity skip adding a city.
				setResult(RESULT_CANCELED, returnIntent);
				finish();
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}

	/**
	 * This method will be invoked when the add location activity starts. (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onStart() +++ "); }
		
		super.onStart();
		// Clearing the field on every start also notifies the CitySearcher watcher, because
		// setText fires text-change callbacks.
		mSearchEditText.setText("");

		// Define click listener for list view items.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onItemClick() +++ "); }
				
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hide soft keyboard when clicking on the list item.
				inputMethodManager.hideSoftInputFromWindow(mBaseView.findViewById(R.id.search_edittext).getWindowToken(), 0);

				try {
					// Put BaseAsset into bundle.
					Intent returnIntent = new Intent();
					// The "BaseAsset" key must match the one ForecastLocationListActivity reads;
					// getItem returns null when there are no results.
					returnIntent.putExtra("BaseAsset", ((CityItem) mAdapter.getItem(position)));
	
					// Set Extra on Result and Finish.
					setResult(RESULT_OK, returnIntent);
					finish();
				} catch (Exception ex) {
					// If building the result fails, the error is logged and the activity stays
					// open.
					DebugLog.ex("Error", ex);
				}
				
				if (DebugLog.isInDebugMode()) { DebugLog.v(" --- onItemClick() --- "); }
			}
		});
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- onStart() --- "); }
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onResume() +++ "); }
		
		// Show keyboard.
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		mSearchEditText.requestFocus();

		// refresh runs on every resume, so existing results are redrawn and scrolled back to the
		// first row.
		refresh();

		super.onResume();
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- onResume() --- "); }
	}
	
	/**
	 * Called when the Handler receives a message intended for us.
	 * 
	 * @param message
	 *            the message we should handle
	 */
	@Override
	public boolean handleMessage(Message message) {
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ handleMessage("+message+")  +++ "); }
		
		boolean result = false;
		
		switch (message.what) {
			case Messages.SHOW_ITEMS:
				if (DebugLog.isInDebugMode()) { DebugLog.v("Messages.SHOW_ITEMS"); }
				try {
					// SHOW_ITEMS hides both the hint and the error view, while HIDE_ITEMS shows
					// the hint and leaves the error view unchanged.
					mListView.setVisibility(View.VISIBLE);
					mHintTextView.setVisibility(View.GONE);
					mErrorTextView.setVisibility(View.GONE);
				} catch (Exception ex) {
					DebugLog.ex("Error", ex);
				}
				result = true;
				break;
				
			case Messages.HIDE_ITEMS:
				if (DebugLog.isInDebugMode()) { DebugLog.v("Messages.HIDE_ITEMS"); }
				try {
					mListView.setVisibility(View.GONE);
					mHintTextView.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					DebugLog.ex("Error", ex);
				}
				result = true;
				break;
	
			case Messages.GET_CITIES:
				if (DebugLog.isInDebugMode()) { DebugLog.v("Messages.GET_CITIES " + message.obj); }
				// An obj that is not a CityItems keeps the previous results, but refresh still
				// runs.
				if (message.obj instanceof CityItems) {
					mCityItems = (CityItems) message.obj;
				}
				result = true;
				refresh();
				break;
		}
		
		// Message codes not handled here fall through to the base activity.
		if (!result) {
			result = super.handleMessage(message);
		}

		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- handleMessage() - " + result + " --- "); }
		
		return result;
	}
	
	/**
	 * Update contents of view to reflect any changes in data.
	 */
	public void refresh() {
		// The hint is hidden when there are results and shown when the list is empty. Visibility
		// is left alone when mCityItems, its list or the hint view is null. The adapter is then
		// redrawn and the list scrolled to the top.
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ refresh() --- "); }
		
		// Show default UI message.
		if ((mCityItems != null) && (mCityItems.cityItems != null) && (mHintTextView != null)) {
			if (mCityItems.cityItems.size() > 0) {
				mHintTextView.setVisibility(View.GONE);
				mErrorTextView.setVisibility(View.GONE);
			} else {
				mHintTextView.setVisibility(View.VISIBLE);
			}
		}

		// Update UI.
		if (mAdapter != null) {
			if (DebugLog.isInDebugMode()) { DebugLog.v("updating mAdapter"); }
			mAdapter.notifyDataSetChanged();
		}

		if (mListView != null) {
			mListView.setSelection(0);
		}
	}

	/**
	 * List adapter showing the city search results.
	 */
	class CityListArrayAdapter extends BaseAdapter {
		/**
		 * Reuses convertView when one is given; each content description ends with the row index,
		 * so row 2 reads the handle string followed by "2".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.city_list_item, null);
			}

			TextView cityText = (TextView) rowView.findViewById(R.id.city_state);
			cityText.setContentDescription(getString(R.string.wxc_add_city_name_x) + position);
			
			CityItem car = mCityItems.cityItems.get(position);

			cityText.setText(car.cityState);

			TextView zipText = (TextView) rowView.findViewById(R.id.zipcode);
			zipText.setContentDescription(getString(R.string.wxc_add_city_zipcode_x) + position);
			zipText.setText(car.zipCode);
			
			rowView.setContentDescription(getString(R.string.wxc_add_city_handle_x) + position);
			
			return rowView;
		}

		public int getCount() {
			// A null CityItems or a null inner list counts as zero rows.
			return (mCityItems != null) && (mCityItems.cityItems != null) ? mCityItems.cityItems.size() : 0;
		}

		public Object getItem(int i) {
			// Returns null when there are no results; otherwise the index goes straight to the
			// inner list.
			return (mCityItems != null) && (mCityItems.cityItems != null) && (getCount() > 0) ? mCityItems.cityItems.get(i) : null;
		}

		public long getItemId(int i) {
			// The item's hashCode is used as the row id, or 0 when there are no results.
			return (mCityItems != null) && (mCityItems.cityItems != null) && (getCount() > 0) ? mCityItems.cityItems.get(i).hashCode() : 0;
		}
	}
}
