package com.valreren.android.modules.alarmclock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a DigitalClock that shows the hours and minutes.
 */
public class AndroidClockTextView extends TextView {

	public AndroidClockTextView(Context context) {
		super(context);
	}

	public AndroidClockTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
