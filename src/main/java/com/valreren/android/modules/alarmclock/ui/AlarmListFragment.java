/*
 * Shows the stored alarms as a list with one row per cursor row, and lets the user switch each
 * alarm on or off, delete it or open it in the setup screen. onCreate starts AlarmDownloadService
 * with the fragment's asset. onCreateView queries a fresh cursor and binds it through the inner
 * CursorAdapter, and onDestroyView closes that cursor. Row taps, clock taps and the add button all
 * open AlarmSetupActivity, passing the alarm (none when adding) and the asset under fixed extra
 * keys. The checkbox writes the enabled flag through Alarms, and the delete button goes through a
 * dialog from AlarmBaseActivity.
 */
package com.valreren.android.modules.alarmclock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.modules.alarmclock.AlarmUtilities;
import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.modules.alarmclock.model.Alarms;
import com.valreren.android.modules.alarmclock.service.AlarmDownloadService;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.ui.UiUtilities;
import com.valreren.android.ui.fragments.BaseFragment;

import java.util.Calendar;

public class AlarmListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	protected LayoutInflater mLayoutInflator;

	protected ListView mAlarmsList;

	protected Cursor mCursor;

	// Maps Calendar day constants to their content description strings.
	public static final SparseIntArray DAY_TO_CONTENT_DESCRIPTION = new SparseIntArray() {
		{
			put(Calendar.SUNDAY, R.string.alarm_list_item_day_sun_description);
			put(Calendar.MONDAY, R.string.alarm_list_item_day_mon_description);
			put(Calendar.TUESDAY, R.string.alarm_list_item_day_tue_description);
			put(Calendar.WEDNESDAY, R.string.alarm_list_item_day_wed_description);
			put(Calendar.THURSDAY, R.string.alarm_list_item_day_thu_description);
			put(Calendar.FRIDAY, R.string.alarm_list_item_day_fri_description);
			put(Calendar.SATURDAY, R.string.alarm_list_item_day_sat_description);
		}
	};

	/**
	 * Creating the fragment through this factory lets BaseFragment.setupFragment attach the asset
	 * before the fragment is used.
	 */
	public static AlarmListFragment newInstance(Asset baseAsset) {
		DebugLog.v(" +++ newInstance({0}) --- ", baseAsset);
		final AlarmListFragment anInstance = new AlarmListFragment();
		BaseFragment.setupFragment(anInstance, baseAsset);
		return anInstance;
	}

	protected void updateAdView() {
		// Don't do anything.
		return;
	}

	@Override
	public void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);

		// Start the alarm download service.
		final Activity activity = getActivity();
		// This runs on every onCreate, so the service is started again whenever the fragment is
		// recreated.
		Intent i = new Intent(activity, AlarmDownloadService.class);
		i.putExtra("BaseAsset", mAsset);
		activity.startService(i);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
		// Cursor to load alarm preferences from the data base.
		final Activity activity = getActivity();
		// A new cursor is queried each time the view is built and closed again in onDestroyView,
		// so the adapter is only valid while this view exists.
		mCursor = Alarms.getAlarmsCursor(activity.getContentResolver());

		// The adapter's newView inflates rows with this field, so it must be set before the list
		// first lays out its rows.
		mLayoutInflator = inflater;

		// Inflate the main layout.
		mMainView = inflater.inflate(R.layout.alarm_list, null);

		mAlarmsList = (ListView) mMainView.findViewById(R.id.alarms_list);

		final AlarmTimeAdapter adapter = new AlarmTimeAdapter(activity, mCursor);

		// Attach the adapter to show 
		// the list of alarms.
		mAlarmsList.setAdapter(adapter);
		mAlarmsList.setOnItemClickListener(this);
		mAlarmsList.setOnCreateContextMenuListener(this);

		// Add the alarm button + text.
		View addAlarm = mMainView.findViewById(R.id.add_alarm);

		// Passing null means no alarm extra is sent, so AlarmSetupActivity creates a new enabled
		// alarm.
		addAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmListFragment.this.onEditAlarm(null);
			}
		});

		// Copies focus into the selected state, so selector backgrounds also highlight the button
		// when it is reached by focus navigation.
		addAlarm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setSelected(hasFocus);
			}
		});

		return mMainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Release the cursor backing this view; a new one is queried when the view is recreated.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	/**
	 * These overrides turn off the refresh, about, WeatherBug and header features of BaseFragment
	 * for this screen.
	 */
	@Override
	protected boolean supportsRefresh() {
		return false;
	}

	@Override
	protected boolean supportsAboutMenuItem() {
		return false;
	}

	@Override
	protected boolean supportsWeatherBug() {
		return false;
	}

	@Override
	protected boolean supportsHeaderText() {
		return false;
	}

	@Override
	protected void setupSettingsMenuItem(Menu menu, MenuItem settingsItem) {
		settingsItem.setVisible(false);
	}

	/**
	 * CursorAdapter.getItem moves the shared cursor to the given position and returns it, so the
	 * Alarm is built from that row.
	 */
	protected boolean onEditAlarm(int position) {
		Cursor alarmCursor = ((Cursor) mAlarmsList.getAdapter().getItem(position));
		return onEditAlarm(new Alarm(alarmCursor));
	}

	/**
	 * The extra key must match the one AlarmSetupActivity reads. Always returns true.
	 */
	protected boolean onEditAlarm(Alarm alarm) {
		final Intent i = new Intent(getActivity(), AlarmSetupActivity.class);

		if (alarm != null) {
			i.putExtra("intent.extra.alarm", alarm);
		}

		if (mAsset != null) {
			i.putExtra("BaseAsset", mAsset);
		}

		startActivity(i);

		return true;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		// Same steps as onEditAlarm(int), except the alarm extra is always present because a row
		// was tapped.
		Cursor alarmCursor = ((Cursor) mAlarmsList.getAdapter().getItem(pos));
		final Alarm alarm = new Alarm(alarmCursor);
		final Intent intent = new Intent(getActivity(), AlarmSetupActivity.class);

		intent.putExtra("intent.extra.alarm", alarm);

		if (mAsset != null) {
			intent.putExtra("BaseAsset", mAsset);
		}

		startActivity(intent);
	}

	/**
	 * newView builds a row layout once, and bindView fills it for whichever alarm row it is reused
	 * for.
	 */
	private class AlarmTimeAdapter extends CursorAdapter {

		public AlarmTimeAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View ret = mLayoutInflator.inflate(R.layout.alarm_list_item, parent, false);
			final DigitalClock digitalClock = (DigitalClock) ret.findViewById(R.id.digitalClock);

			// The clock is switched off live mode here, and bindView then supplies the alarm's
			// time through updateTime.
			digitalClock.setLive(false);

			return ret;
		} // End newView method.

		@Override
		public void bindView(final View view, Context context, Cursor cursor) {
			// The zero-based row position is the format argument for every content description in
			// the row; for example, the third row passes 2.
			final int index = cursor.getPosition();
			final Alarm alarm = new Alarm(cursor);
			// Starts from the current date and time and replaces only hour of day and minutes, so
			// an alarm at 7:30 gives today at 07:30 with the current seconds.
			Calendar c = Calendar.getInstance();

			c.set(Calendar.HOUR_OF_DAY, alarm.hour);
			c.set(Calendar.MINUTE, alarm.minutes);

			final DigitalClock digitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);

			// Set the alarm text
			digitalClock.updateTime(c);
			digitalClock.setContentDescription(getString(R.string.alarm_list_item_description, index));
			// Each bind installs new listeners that capture this row's alarm, so a recycled view
			// always acts on the alarm it now shows.
			digitalClock.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlarmListFragment.this.onEditAlarm(alarm);
				}
			});

			View timeDisplay = digitalClock.findViewById(R.id.timeDisplay);

			timeDisplay
					.setContentDescription(getString(R.string.alarm_list_time_description, index));

			// Set On/Off checkbox state
			final CheckBox clockOnOff = (CheckBox) digitalClock.findViewById(R.id.clock_onoff);

			clockOnOff.setChecked(alarm.enabled);
			clockOnOff.setContentDescription(getString(R.string.alarm_list_enabled_description,
					index));
			clockOnOff.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The checkbox has already toggled when the click arrives, so isChecked gives
					// the new state.
					updateAlarm(clockOnOff.isChecked(), alarm);
				}
			});

			final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

			// Set the delete alarm button
			View deleteAlarm = digitalClock.findViewById(R.id.delete_alarm);

			deleteAlarm.setContentDescription(getString(R.string.alarm_list_delete_description,
					index));
			deleteAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The refresh runs right after the dialog is shown, not after the user answers
					// it.
					AlarmListFragment.this.onDeleteAlarm(alarm.id);
					if (activity != null) {
						UiUtilities.refreshVisibleFragment(activity.getSupportFragmentManager().getFragments());
					}
				}
			});

			View alarmContainer = digitalClock.findViewById(R.id.alarm_list_item_day_container);
			alarmContainer.setContentDescription(getString(
					R.string.alarm_list_day_container_description, index));

			// Highlight the days on which the alarm is set.
			for (int i = 0; i < AlarmBaseActivity.DAY_TO_VIEW.size(); i++) {
				int day = AlarmBaseActivity.DAY_TO_VIEW.keyAt(i);
				TextView dayButton = (TextView) digitalClock.findViewById(AlarmBaseActivity.DAY_TO_VIEW.get(day));
				// The key passed here is the same Calendar day as the key used to look up the view
				// and the description.
				boolean isSet = alarm.daysOfWeek.isSet(AlarmBaseActivity.DAY_TO_VIEW.keyAt(i));

				dayButton.setTextColor(isSet ? Color.DKGRAY : Color.GRAY);
				dayButton.setTypeface(null, isSet ? Typeface.BOLD : Typeface.NORMAL);
				dayButton.setEnabled(isSet);
				dayButton
						.setContentDescription(getString(
								DAY_TO_CONTENT_DESCRIPTION.get(day), index));
			}
		} // End bindView method.

	} // End AlarmTimeAdapter.

	/**
	 * Writes the new enabled flag. The confirmation toast appears only when the alarm is being
	 * turned on.
	 */
	private void updateAlarm(boolean enabled, final Alarm alarm) {
		final Activity activity = getActivity();
		Alarms.enableAlarm(activity, alarm.id, enabled);

		if (enabled) {
			AlarmUtilities
					.popAlarmSetToast(activity, alarm.hour, alarm.minutes, alarm.daysOfWeek);
		}
	}

	/**
	 * Only shows the confirmation dialog, which handles the deletion, and always returns true.
	 */
	protected boolean onDeleteAlarm(int alarmId) {
		AlarmBaseActivity.showDeleteAlarmDialog(getActivity(), alarmId);
		return true;
	}

}
