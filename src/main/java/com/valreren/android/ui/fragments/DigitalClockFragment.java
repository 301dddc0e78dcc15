/*
 * Shows the current date, a clock view and the next alarm, and keeps the date current across
 * midnight. onStart registers a receiver for date changes and a private midnight action, and loads
 * the alarm preferences. onResume schedules a repeating midnight broadcast and refreshes both
 * texts. onPause cancels that broadcast and onStop unregisters the receiver, so each setup step is
 * paired with its reverse. Tapping the screen opens the alarm list with the fragment's asset;
 * refresh, about, settings, ads and header text are all turned off.
 */
package com.valreren.android.ui.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.modules.alarmclock.ui.AlarmListActivity;
import com.valreren.android.modules.alarmclock.ui.DigitalClock;

import java.util.Calendar;
import java.util.Date;

public class DigitalClockFragment extends BaseFragment {

	/**
	 * Private action carried by the repeating midnight broadcast; the filter and the PendingIntent
	 * must use the same string.
	 */
	private static final String ACTION_MIDNIGHT = "com.galrevex.kdfw.alarmclock.MIDNIGHT";

	private TextView mDate;
	private DigitalClock mTime;
	private TextView mNextAlarm;
	private String mDateFormat;
	private PendingIntent mMidnightIntent;
	private SharedPreferences mPrefs;

	public static DigitalClockFragment newInstance(Asset asset) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ newInstance(" + asset + ") --- ");
		}

		DigitalClockFragment r = new DigitalClockFragment();
		BaseFragment.setupFragment(r, asset);
		return r;
	}

	@Override
	protected boolean supportsRefresh() {
		return false;
	}

	@Override
	protected boolean supportsAboutMenuItem() {
		return false;
	}

	@Override
	protected void setupSettingsMenuItem(Menu menu, MenuItem settings) {
		settings.setVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Now hook up the clock and other pieces.
		mMainView = inflater.inflate(R.layout.alarm_clock, null);

		// Drops focus held by another view in the activity before the clock layout is shown.
		View focusTemp = getActivity().getCurrentFocus();
		if (focusTemp != null) {
			focusTemp.clearFocus();
		}

		View touchHandler = mMainView.findViewById(R.id.window_touch);
		touchHandler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DebugLog.isInDebugMode()) {
					DebugLog.v(" +++ onClick(" + v + ") --- ");
				}

				try {
					final Intent settings = new Intent(getActivity(),
							AlarmListActivity.class);

					settings.putExtra("BaseAsset", mAsset);
					startActivity(settings);
				} catch (Exception ex) {
					DebugLog.ex("Error Starting Activity", ex);
				}
			}
		});

		mTime = (DigitalClock) mMainView.findViewById(R.id.time);

		mDate = (TextView) mMainView.findViewById(R.id.date);
		mNextAlarm = (TextView) mMainView.findViewById(R.id.nextAlarm);

		return mMainView;
	}

	@Override
	public void loadData() {
		// There is nothing to fetch, because the clock needs no feed, so only a log line remains.
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ loadData() --- ");
		}
	}

	@Override
	public void onStart() {
		DebugLog.v(" +++ onStart() +++ ");
		super.onStart();
		// Filter for date changes and the midnight event
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(ACTION_MIDNIGHT);
		// Register for Intent broadcasts
		getActivity().registerReceiver(mIntentReceiver, filter);
		// Read in onStart so mPrefs is ready before onResume calls refreshAlarm.
		mPrefs = getActivity().getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
	}

	@Override
	public void onResume() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onResume() +++ ");
		}
		super.onResume();

		final Activity activity = getActivity();

		mDateFormat = getString(R.string.full_wday_month_day_no_year);

		Calendar calendar = Calendar.getInstance();

		// Set the alarm to start at the next midnight
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// Clearing hour, minute and second keeps the milliseconds, and then one day is added. At
		// 14:35:20.500 on a day D this gives D+1 at 00:00:00.500, which is always in the future.
		calendar.add(Calendar.DATE, 1);
		/* 24 * 60 * 60 * 1000 */long interval = AlarmManager.INTERVAL_DAY;
		long midnight = calendar.getTimeInMillis();

		// Request code 0 and flags 0 return the same PendingIntent for an equal intent, which lets
		// onPause cancel this exact alarm.
		mMidnightIntent = PendingIntent.getBroadcast(activity, 0, new Intent(
				ACTION_MIDNIGHT), 0);
		AlarmManager am = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
		// RTC alarms follow wall-clock time and do not wake the device; each one fires again one
		// day after the last.
		am.setRepeating(AlarmManager.RTC, midnight, interval,
				mMidnightIntent);

		if (DebugLog.isInDebugMode()) {
			DebugLog.d("set repeating midnight event at UTC: " + midnight
					+ " (" + (midnight - System.currentTimeMillis())
					+ " ms from now) repeating every " + interval
					+ " with intent: " + mMidnightIntent);
		}

		refreshAll();

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" --- onResume() --- ");
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		final AlarmManager am = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);
		// Cancels the alarm set in onResume, so no midnight broadcast is scheduled while paused;
		// the receiver itself stays registered until onStop.
		am.cancel(mMidnightIntent);
	}

	@Override
	public void onStop() {
		// Pairs with the registration in onStart.
		getActivity().unregisterReceiver(mIntentReceiver);
		super.onStop();
	}

	private void refreshDate() {
		final Date now = new Date();
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ refreshDate() - " + now + " --- ");
		}

		// mDateFormat is loaded from string resources in onResume.
		mDate.setText(DateFormat.format(mDateFormat, now));
	}

	private void refreshAlarm() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ refreshAlarm() --- ");
		}

		if (mNextAlarm != null) {
			String nextAlarm = "";

			if (mPrefs != null) {
				// An empty string means no next alarm has been stored under this key.
				nextAlarm = mPrefs.getString("next_alarm_formatted", "");
			}

			if (DebugLog.isInDebugMode()) {
				DebugLog.v("mPrefs = " + mPrefs + " nextAlarm = " + nextAlarm);
			}

			// Both branches keep the view visible and change only the text; when a stored time
			// exists, it is filled into the format string.
			if (!TextUtils.isEmpty(nextAlarm)) {
				mNextAlarm.setText(getString(
						R.string.control_set_alarm_with_existing, nextAlarm));
				mNextAlarm.setVisibility(View.VISIBLE);
			} else {
				mNextAlarm.setText(R.string.control_set_alarm);
				mNextAlarm.setVisibility(View.VISIBLE);
			}
		}

	}

	private void refreshAll() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ refreshAll() +++ ");
		}
		refreshDate();
		refreshAlarm();

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" --- refreshAll() --- ");
		}
	}

	// Refreshes the date when the date changes or the midnight event fires.
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (DebugLog.isInDebugMode()) {
				DebugLog.d("mIntentReceiver.onReceive: " + "action=" + action
						+ ", intent=" + intent);
			}

			if (Intent.ACTION_DATE_CHANGED.equals(action)
					|| ACTION_MIDNIGHT.equals(action)) {
				// only update date when the date changes or when the time
				// changes to
				// midnight
				refreshDate();
			}
		}
	};

	@Override
	protected void updateHeaderText() {
	}

	@Override
	protected boolean showAd() {
		return false;
	}
}
