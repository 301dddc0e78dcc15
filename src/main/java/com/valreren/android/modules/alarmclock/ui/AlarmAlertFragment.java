/*
 * Shows the alarm label and two drag handles over a dimming overlay. The snooze handle is dragged
 * down and the dismiss handle up, and the overlay's opacity tracks the drag distance until
 * SLIDE_TARGET pixels trigger the action. A receiver registered in onCreate and unregistered in
 * onDestroy lets snooze, dismiss and alarm-killed broadcasts drive the same methods. snooze
 * records a snooze time, posts a notification and stops the alert service, while dismiss cancels
 * that notification and stops the service. Both then call the host AlarmAlertActivity's destroy.
 * The action bar is hidden while the view exists and restored on teardown only if it had been
 * showing.
 */
package com.valreren.android.modules.alarmclock.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.alarmclock.AlarmUtilities;
import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.modules.alarmclock.model.Alarms;
import com.valreren.android.modules.alarmclock.service.AlarmReceiver;

import java.util.Calendar;

public class AlarmAlertFragment extends Fragment implements View.OnTouchListener {
	/**
	 * A snooze interval outside 5..60 minutes falls back to 5.
	 */
	private static final int DEFAULT_SNOOZE = 5, MAX_SNOOZE = 60;
	protected static final String SCREEN_OFF = "screen_off";
	/**
	 * Drag distance in raw pixels at which the overlay reaches full opacity and the action fires.
	 */
	protected static final int SLIDE_TARGET = 240;

	protected View mDismissView = null;
	protected View mSnoozeView = null;

	protected AlphaAnimation alphaAnimation = null;

	/**
	 * Reset to 0 on every touch down, so on release the dragged handle's margin snaps back to 0.
	 */
	protected float originalY = 0.0f;
	protected float startY = 0.0f;

	/**
	 * Cleared in onResume once the alarm no longer exists, after which snooze turns into dismiss.
	 */
	protected boolean isSnoozEnabled = true;
	protected Alarm mAlarm;

	protected RelativeLayout.LayoutParams layoutParamsDismiss = null;
	protected RelativeLayout.LayoutParams layoutParamsSnooze = null;
	protected RelativeLayout.LayoutParams layoutParams = null;

	protected FrameLayout overlay = null;
	protected TextView mAlarmLabel = null;

	/**
	 * Records whether hideActionBar actually hid a visible bar, so showActionBar only restores
	 * what it hid.
	 */
	boolean isActionBarShowing = false;

	// --------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.v("onCreate()");
		Activity activity = getActivity();
		// Requires arguments holding the alarm under "intent.extra.alarm", which the activity
		// supplies from its launch extras.
		mAlarm = getArguments().getParcelable("intent.extra.alarm");
		IntentFilter filter = new IntentFilter("alarm_killed");
		filter.addAction("com.galrevex.kdfw.modules.alarmclock.ALARM_SNOOZE");
		filter.addAction("com.galrevex.kdfw.modules.alarmclock.ALARM_DISMISS");
		// Registered on the activity, and unregistered in onDestroy on the same activity.
		activity.registerReceiver(mReceiver, filter);
	}

	// --------------------------------------------------------------------------------------------------
	private void hideActionBar(Activity activity) {
		DebugLog.v("hideActionBar()");
		isActionBarShowing = false;
		if(activity instanceof ActionBarActivity) {
			ActionBar actionBar = ((ActionBarActivity)activity).getSupportActionBar();
			if(actionBar != null && actionBar.isShowing()) {
				isActionBarShowing = true;
				actionBar.hide();
			}
		}
	}
	
	// --------------------------------------------------------------------------------------------------
	private void showActionBar(Activity activity) {
		DebugLog.v("showActionBar()");
		if(isActionBarShowing) {
			if(activity instanceof ActionBarActivity) {
				ActionBar actionBar = ((ActionBarActivity)activity).getSupportActionBar();
				if(actionBar != null)
					actionBar.show();
			}
		}
	}

	// --------------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.v("onCreateView()");

		View view = inflater.inflate(R.layout.alarm_alert, null);

		mDismissView = view.findViewById(R.id.dismiss);
		mSnoozeView = view.findViewById(R.id.snooze);

		// These params are kept and their margins are changed during drags; the casts require the
		// handles' parent in the layout to be a RelativeLayout.
		layoutParamsDismiss = (RelativeLayout.LayoutParams)mDismissView.getLayoutParams();
		layoutParamsSnooze = (RelativeLayout.LayoutParams)mSnoozeView.getLayoutParams();

		overlay = (FrameLayout)view.findViewById(R.id.overlay);
		overlay.setBackgroundColor(getResources().getColor(R.color.theme_alarm_bg_overlay));

		// A zero-length 0-to-0 alpha animation with fill-after starts the overlay fully
		// transparent; onTouch replaces it on each event to set the current opacity.
		alphaAnimation = new AlphaAnimation(0, 0);
		alphaAnimation.setDuration(0);
		alphaAnimation.setFillAfter(true);

		overlay.startAnimation(alphaAnimation);

		mDismissView.setOnTouchListener(this);
		mSnoozeView.setOnTouchListener(this);

		mAlarmLabel = (TextView)view.findViewById(R.id.alarm_label);
		// This must run after the label lookup, because setTitle does nothing while mAlarmLabel is
		// null.
		setTitle(mAlarm);

		hideActionBar(getActivity());
		return view;
	}

	// --------------------------------------------------------------------------------------------------
	@Override
	public void onDestroyView() {
		DebugLog.v("onDestroyView()");
		showActionBar(getActivity());
		super.onDestroyView();
	}

	// --------------------------------------------------------------------------------------------------
	public void setTitle(Alarm alarm) {
		DebugLog.v("setTitle({0})", alarm);
		if(mAlarmLabel != null)
			mAlarmLabel.setText(alarm.getLabelOrDefault(getActivity()));
	}

	// --------------------------------------------------------------------------------------------------
	public void snooze() {
		DebugLog.v("snooze()");
		Activity activity = getActivity();
		// A deleted alarm cannot be snoozed, so the request becomes a dismiss.
		if(!isSnoozEnabled) {
			dismiss(false);
			return;
		}

		// Get the display time for the snooze and update the notification.
		int snooze = mAlarm.snoozeInterval;
		final Calendar c = Calendar.getInstance();

		if(snooze < DEFAULT_SNOOZE || snooze > MAX_SNOOZE)
			snooze = DEFAULT_SNOOZE;

		// With an interval of 10 this is now plus 600000 ms; an interval of 0 or 90 becomes 5,
		// which gives 300000 ms.
		c.setTimeInMillis(System.currentTimeMillis() + (snooze * 60000));
		long snoozeTime = c.getTimeInMillis();
		Alarms.saveSnoozeAlert(activity, mAlarm.id, snoozeTime);
		c.setTimeInMillis(snoozeTime);

		String label = mAlarm.getLabelOrDefault(activity);
		label = getString(R.string.alarm_notify_snooze_label, label);

		final Intent cancelSnooze = new Intent(activity, AlarmReceiver.class).setAction("cancel_snooze")
			.putExtra("intent.extra.alarm", mAlarm);
		// Using the alarm id as the request code gives each alarm its own PendingIntent; tapping
		// the notification sends cancel_snooze with the alarm to AlarmReceiver.
		final PendingIntent broadcast = PendingIntent.getBroadcast(getActivity(), mAlarm.id, cancelSnooze, 0);

		final NotificationManager notificationManager = getNotificationManager();
		final Notification notification = new Notification.Builder(activity).setSmallIcon(R.drawable.icon).setTicker(label).setWhen(0).setContentTitle(label).setContentText(getString(R.string.alarm_notify_snooze_text,
			AlarmUtilities.formatTime(activity, c))).setContentIntent(broadcast).build();
		// Ongoing keeps the notification from being swiped away, and auto-cancel clears it when it
		// is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
		// The notification id is the alarm id, which is also the id that dismiss cancels.
		notificationManager.notify(mAlarm.id, notification);

		String displayTime = getString(R.string.alarm_alert_snooze_set, snooze);
		if(DebugLog.isInDebugMode())
			DebugLog.v("displayTime = " + displayTime);

		// Display the snooze minutes in a toast.
		SharedUtilities.makeLongToast(getActivity(), displayTime, false);

		// Stopping the service named by this action ends the alert.
		activity.stopService(new Intent("com.galrevex.kdfw.modules.alarmclock.ALARM_ALERT"));

		// finish is false here, so the app is not relaunched after a snooze.
		if(activity instanceof AlarmAlertActivity)
			((AlarmAlertActivity)activity).destroy(mAlarm, false);
	}

	// --------------------------------------------------------------------------------------------------
	private NotificationManager getNotificationManager() {
		return (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// --------------------------------------------------------------------------------------------------
	/**
	 * Stops the alert and closes the alert screen.
	 */
	public void dismiss(boolean killed) {
		if(DebugLog.isInDebugMode())
			DebugLog.d(killed ? "Alarm killed" : "Alarm dismissed by user");
		Activity activity = getActivity();
		// The service told us that the alarm has been killed, do not modify
		// the notification or stop the service.
		if(!killed) {
			final NotificationManager notificationManager = getNotificationManager();
			notificationManager.cancel(mAlarm.id);
			activity.stopService(new Intent("com.galrevex.kdfw.modules.alarmclock.ALARM_ALERT"));
		}

		// finish is true, so the activity may start the main app.
		if(activity instanceof AlarmAlertActivity)
			((AlarmAlertActivity)activity).destroy(mAlarm, true);
	}

	// --------------------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		// The check runs on every resume, so an alarm deleted while the alert was away disables
		// snooze.
		super.onResume();
		// If the alarm was deleted at some point, disable snooze.
		if(Alarms.getAlarm(getActivity().getContentResolver(), mAlarm.id) == null)
			isSnoozEnabled = false;
	}

	// --------------------------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(DebugLog.isInDebugMode())
			DebugLog.v("AlarmAlert.onDestroy()");
		// No longer care if the alarm is firing.
		getActivity().unregisterReceiver(mReceiver);
	}

	// --------------------------------------------------------------------------------------------------
	/**
	 * Handles snooze and dismiss requests, and kills the alarm if it is killed while we are in the AlarmAlert screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.v("AlarmAlertFragment onReceive({0}, {1})", context, intent);
			String action = intent.getAction();
			if(action.equals("com.galrevex.kdfw.modules.alarmclock.ALARM_SNOOZE"))
				snooze();
			else if(action.equals("com.galrevex.kdfw.modules.alarmclock.ALARM_DISMISS"))
				dismiss(false);
			else {
				Alarm alarm = (Alarm)intent.getParcelableExtra("intent.extra.alarm");
				if(alarm != null && mAlarm.id == alarm.id)
					dismiss(true);
			}
		}
	};

	// --------------------------------------------------------------------------------------------------
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On down, the start Y is recorded and the overlay, then the touched handle, are brought
		// to front so the handle draws above the overlay. On move, the handle's margin follows the
		// drag. On up, the margin is reset. Example: a 120 px drag gives alpha 120/240 = 0.5.
		final int id = v.getId();
		float slideAmount = 0.0f;
		float alphaAmount = 0.0f;

		switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				if(id == R.id.snooze) {
					layoutParams = layoutParamsSnooze;
					layoutParams.topMargin = (int)originalY;
				} else {
					layoutParams = layoutParamsDismiss;
					layoutParams.bottomMargin = (int)originalY;
				}

				v.setLayoutParams(layoutParams);

				alphaAmount = 0.0f;
				break;

			case MotionEvent.ACTION_DOWN:
				originalY = 0.0f;
				startY = event.getRawY();

				if(id == R.id.snooze) {
					overlay.bringToFront();
					mSnoozeView.bringToFront();
				} else {
					overlay.bringToFront();
					mDismissView.bringToFront();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if(id == R.id.snooze) {
					slideAmount = event.getRawY() - startY;
					layoutParams = layoutParamsSnooze;
					layoutParams.topMargin = (int)slideAmount;
				} else {
					slideAmount = startY - event.getRawY();
					layoutParams = layoutParamsDismiss;
					layoutParams.bottomMargin = (int)slideAmount;
				}

				// Dragging the wrong way leaves the handle and overlay as they were.
				if((slideAmount < 0.0f))
					return true;
				else {
					v.setLayoutParams(layoutParams);

					alphaAmount = Math.abs(slideAmount / SLIDE_TARGET);
				}
				break;

			default:
				break;
		}

		// Down, up and other actions leave alphaAmount at 0, which clears the overlay.
		alphaAnimation = new AlphaAnimation(alphaAmount, alphaAmount);
		alphaAnimation.setDuration(0);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setFillAfter(true);

		overlay.startAnimation(alphaAnimation);

		// On up, slideAmount is 0, so only a move can trigger this; removing both listeners makes
		// the action fire once.
		if(slideAmount > SLIDE_TARGET) {
			mDismissView.setOnTouchListener(null);
			mSnoozeView.setOnTouchListener(null);

			if(id == R.id.snooze)
				snooze();
			else
				dismiss(false);
		}

		return true;
	}
}
