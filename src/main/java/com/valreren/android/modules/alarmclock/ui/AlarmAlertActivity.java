/*
 * Shows the ringing-alarm screen over the lock screen and hosts a single AlarmAlertFragment, which
 * handles snoozing and dismissing. onCreate sets the window flags, then reuses the fragment tagged
 * "alarm" or adds a new one whose arguments are the launch intent's extras. Volume, camera and
 * focus keys are caught and passed to the fragment according to mVolumeBehavior. Back is
 * swallowed, so it does not close the alert. The fragment ends the screen by calling destroy,
 * which relaunches the main app after a full dismiss when the alert started without the app
 * running.
 */
package com.valreren.android.modules.alarmclock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.ui.UiUtilities;

public class AlarmAlertActivity extends ActionBarActivity {
	/**
	 * ALARM_FRAGMENT tags the fragment so a restored instance can be found again;
	 * ALARM_APP_RUNNING is the extra key that decides whether destroy starts the app.
	 */
	public static final String ALARM_FRAGMENT = "alarm",
		ALARM_APP_RUNNING = "app_running";
	/**
	 * DEFAULT_VOLUME_BEHAVIOR is parsed into mVolumeBehavior, where "2" selects dismiss in
	 * dispatchKeyEvent.
	 */
	protected static final String SCREEN_OFF = "screen_off",
		DEFAULT_VOLUME_BEHAVIOR = "2";

	protected AlarmAlertFragment mAlarmAlertFragment = null;
	/**
	 * In dispatchKeyEvent, 1 snoozes, 2 dismisses, and any other value does nothing but still
	 * consumes the key.
	 */
	protected int mVolumeBehavior = 0;
	/**
	 * Stays false when the launch intent has no extras or lacks the key.
	 */
	protected boolean wasAppRunning = false;

	// --------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.v("onCreate()");

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			UiUtilities.loadLogo(this, actionBar);
		}

		// These flags let the alert window appear above the keyguard without the user unlocking
		// first.
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Turn the screen on unless the screen-off extra is set
		if(!getIntent().getBooleanExtra(SCREEN_OFF, false))
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

		// It is only ever set from the default, so hardware keys dismiss the alarm.
		mVolumeBehavior = Integer.parseInt(DEFAULT_VOLUME_BEHAVIOR);

		FragmentManager fragmentManager = getSupportFragmentManager();
		mAlarmAlertFragment = (AlarmAlertFragment)fragmentManager.findFragmentByTag(ALARM_FRAGMENT);
		Bundle bundled = getIntent().getExtras();
		if(bundled != null) {
			wasAppRunning = bundled.getBoolean(ALARM_APP_RUNNING);
		}
		DebugLog.v("wasAppRunning: ", wasAppRunning);

		// A fragment restored with the activity keeps its arguments and is already added.
		if(mAlarmAlertFragment == null) {
			mAlarmAlertFragment = new AlarmAlertFragment();
			// The fragment's onCreate reads the alarm from these arguments, so the launching
			// intent must supply its extras.
			if(bundled != null)
				mAlarmAlertFragment.setArguments(bundled);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(android.R.id.content, mAlarmAlertFragment, ALARM_FRAGMENT);
			// commitAllowingStateLoss lets the add go through even if the activity's state has
			// already been saved.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	// --------------------------------------------------------------------------------------------------
	public void destroy(Alarm alarm, boolean finish) {
		DebugLog.v("destory({0}, {1})", alarm, finish);
		if(finish && !wasAppRunning)
			UiUtilities.startApplication(this);
		finish();
	}

	// --------------------------------------------------------------------------------------------------
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		if(DebugLog.isInDebugMode())
			DebugLog.v("AlarmAlert.OnNewIntent()");

		// Only the label is refreshed; the fragment keeps the alarm it was created with, so snooze
		// and dismiss still act on that alarm.
		if(mAlarmAlertFragment != null)
			mAlarmAlertFragment.setTitle((Alarm)newIntent.getParcelableExtra("intent.extra.alarm"));
	}

	// --------------------------------------------------------------------------------------------------
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Actions fire on key up only, so a single press triggers them once.
		boolean isUp = (event.getAction() == KeyEvent.ACTION_UP);
		switch(event.getKeyCode()) {
			// Volume keys and camera keys dismiss the alarm
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_FOCUS:
				if(isUp) {
					switch(mVolumeBehavior) {
						case 1:
							if(mAlarmAlertFragment != null)
								mAlarmAlertFragment.snooze();
							break;

						case 2:
							if(mAlarmAlertFragment != null)
								mAlarmAlertFragment.dismiss(false);
							break;

						default:
							break;
					}
				}
				// Returning true for down, up and repeat events keeps these keys from reaching the
				// system, so the volume does not change while the alert is shown.
				return true;

			default:
				break;
		}
		return super.dispatchKeyEvent(event);
	}

	// --------------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Don't allow back to dismiss.
		DebugLog.v("onBackPressed()");
	}
}
