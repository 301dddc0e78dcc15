/*
 * Shows the time of a given Calendar in the phone's 12- or 24-hour form, with an AM or PM label
 * that is hidden in 24-hour mode. While the clock is live and attached, a receiver for the minute
 * tick, time changes and time-zone changes redraws it with the current time. setLive and the
 * attach and detach callbacks keep that receiver registered exactly while both conditions hold.
 */
package com.valreren.android.modules.alarmclock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevex.kdfw.R;

import java.util.Calendar;

/**
 * Shows a time as hh:mm in its R.id.timeDisplay child and, on a 12-hour phone, AM or PM in its
 * R.id.am_pm child. A live clock (the default) follows the current time, minute by minute; one
 * that is not live shows the time given to updateTime.
 */
public class DigitalClock extends LinearLayout {

	private TextView mTimeDisplay;
	private TextView mAmPm;
	private boolean mLive = true;
	private boolean mAttached;

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime(Calendar.getInstance());
		}
	};

	public DigitalClock(Context context) {
		super(context);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
		mAmPm = (TextView) findViewById(R.id.am_pm);
		// Before this point both children are null and updateTime changes nothing, so this is the
		// first reading shown.
		updateTime(Calendar.getInstance());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		if (mLive) {
			register();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mLive) {
			// Unregistering is tied to mLive because the receiver was registered only when live;
			// unregistering a receiver that is not registered throws IllegalArgumentException.
			getContext().unregisterReceiver(mIntentReceiver);
		}
		mAttached = false;
	}

	private void register() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		getContext().registerReceiver(mIntentReceiver, filter);
		updateTime(Calendar.getInstance());
	}

	public void setLive(boolean live) {
		// The early return keeps a repeated call from registering twice or unregistering a
		// receiver that is not registered.
		if (live == mLive) {
			return;
		}
		mLive = live;
		if (mAttached) {
			if (live) {
				register();
			} else {
				getContext().unregisterReceiver(mIntentReceiver);
			}
		}
	}

	public void updateTime(Calendar c) {
		boolean is24 = DateFormat.is24HourFormat(getContext());
		if (mTimeDisplay != null) {
			mTimeDisplay.setText(DateFormat.format(is24 ? "k:mm" : "h:mm", c));
		}
		if (mAmPm != null) {
			// In 12-hour form, 13:05 shows "1:05" with "PM".
			mAmPm.setText(c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
			mAmPm.setVisibility(is24 ? View.GONE : View.VISIBLE);
		}
	}
}
