package com.valreren.android.modules.alarmclock.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.modules.alarmclock.AlarmUtilities;
import com.valreren.android.modules.alarmclock.service.AlarmReceiver;

import java.util.Calendar;

/**
 * Stores alarms through the alarm provider and keeps one alert scheduled with AlarmManager: the
 * snoozed alarm if there is one, otherwise the next enabled alarm.
 */
public final class Alarms {

	public static final String ALARM_ALERT_ACTION = "com.galrevex.kdfw.modules.alarmclock.ALARM_ALERT";
	public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
	/** Shared preferences (AlarmListActivity.PREFERENCES) that DigitalClockFragment reads. */
	public static final String PREFERENCES = "AlarmClock";
	public static final String NEXT_ALARM_FORMATTED = "next_alarm_formatted";
	private static final String PREF_SNOOZE_ID = "snooze_id";
	private static final String PREF_SNOOZE_TIME = "snooze_time";

	private Alarms() {}

	/**
	 * Stores a new alarm, sets its id and schedules the next alert. Returns the alarm's next time.
	 */
	public static long addAlarm(Context context, Alarm alarm) {
		Uri uri = context.getContentResolver().insert(Alarm.Columns.CONTENT_URI, createContentValues(alarm));
		alarm.id = (int) ContentUris.parseId(uri);
		return scheduleChanged(context, alarm);
	}

	/**
	 * Stores the changes of an alarm and schedules the next alert. Returns the alarm's next time.
	 */
	public static long setAlarm(Context context, Alarm alarm) {
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
			createContentValues(alarm), null, null);
		return scheduleChanged(context, alarm);
	}

	private static long scheduleChanged(Context context, Alarm alarm) {
		long timeInMillis = AlarmUtilities.calculateAlarm(alarm);
		// A snooze of the old settings no longer applies.
		disableSnoozeAlert(context, alarm.id);
		setNextAlert(context);
		return timeInMillis;
	}

	private static ContentValues createContentValues(Alarm alarm) {
		ContentValues values = new ContentValues(11);
		// A one-time alarm keeps its time, so that once passed it is known to have expired.
		long time = (alarm.enabled && !alarm.daysOfWeek.isRepeatSet()) ? AlarmUtilities.calculateAlarm(alarm) : 0;
		values.put(Alarm.Columns.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.Columns.HOUR, alarm.hour);
		values.put(Alarm.Columns.MINUTES, alarm.minutes);
		values.put(Alarm.Columns.ALARM_TIME, time);
		values.put(Alarm.Columns.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
		values.put(Alarm.Columns.VIBRATE, alarm.vibrate ? 1 : 0);
		values.put(Alarm.Columns.MESSAGE, alarm.label);
		values.put(Alarm.Columns.ALERT, (alarm.alert != null) ? alarm.alert.toString() : null);
		values.put(Alarm.Columns.ALERT_TITLE, alarm.alarmTitle);
		values.put(Alarm.Columns.SNOOZE, alarm.snoozeInterval);
		values.put(Alarm.Columns.VOLUME, alarm.volume);
		return values;
	}

	public static void deleteAlarm(Context context, int alarmId) {
		if (alarmId == -1) {
			return;
		}
		disableSnoozeAlert(context, alarmId);
		context.getContentResolver().delete(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId), null, null);
		setNextAlert(context);
	}

	public static Cursor getAlarmsCursor(ContentResolver resolver) {
		return resolver.query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS, null, null,
			Alarm.Columns.DEFAULT_SORT_ORDER);
	}

	private static Cursor getEnabledAlarmsCursor(ContentResolver resolver) {
		return resolver.query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS,
			Alarm.Columns.WHERE_ENABLED, null, null);
	}

	/**
	 * The stored alarm, or null if there is none with this id.
	 */
	public static Alarm getAlarm(ContentResolver resolver, int alarmId) {
		Alarm alarm = null;
		Cursor cursor = resolver.query(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
			Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alarm = new Alarm(cursor);
			}
			cursor.close();
		}
		return alarm;
	}

	public static void enableAlarm(Context context, int id, boolean enabled) {
		enableAlarmInternal(context, getAlarm(context.getContentResolver(), id), enabled);
		setNextAlert(context);
	}

	private static void enableAlarmInternal(Context context, Alarm alarm, boolean enabled) {
		if (alarm == null) {
			return;
		}
		ContentValues values = new ContentValues(2);
		values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
		if (enabled) {
			values.put(Alarm.Columns.ALARM_TIME, alarm.daysOfWeek.isRepeatSet() ? 0 : AlarmUtilities.calculateAlarm(alarm));
		} else {
			disableSnoozeAlert(context, alarm.id);
			values.put(Alarm.Columns.ALARM_TIME, 0);
		}
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
			values, null, null);
	}

	public static void disableAllAlarms(Context context) {
		Cursor cursor = getEnabledAlarmsCursor(context.getContentResolver());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				enableAlarmInternal(context, new Alarm(cursor), false);
			}
			cursor.close();
		}
		setNextAlert(context);
	}

	/**
	 * The enabled alarm due first, with its time set, or null. One-time alarms whose time has
	 * passed are turned off on the way.
	 */
	public static Alarm calculateNextAlert(Context context) {
		Alarm next = null;
		long now = System.currentTimeMillis();
		Cursor cursor = getEnabledAlarmsCursor(context.getContentResolver());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Alarm alarm = new Alarm(cursor);
				if (alarm.time == 0) {
					alarm.time = AlarmUtilities.calculateAlarm(alarm);
				} else if (alarm.time < now) {
					enableAlarmInternal(context, alarm, false);
					continue;
				}
				if (next == null || alarm.time < next.time) {
					next = alarm;
				}
			}
			cursor.close();
		}
		return next;
	}

	/**
	 * Schedules the snoozed alarm, or else the next enabled alarm, or cancels the scheduled alert
	 * when there is none.
	 */
	public static void setNextAlert(Context context) {
		if (!enableSnoozeAlert(context)) {
			Alarm alarm = calculateNextAlert(context);
			if (alarm != null) {
				enableAlert(context, alarm, alarm.time);
			} else {
				disableAlert(context);
			}
		}
	}

	private static PendingIntent alertIntent(Context context, Alarm alarm) {
		Intent intent = new Intent(context, AlarmReceiver.class).setAction(ALARM_ALERT_ACTION);
		if (alarm != null) {
			// The receiver reads the alarm from raw bytes.
			Parcel out = Parcel.obtain();
			alarm.writeToParcel(out, 0);
			out.setDataPosition(0);
			intent.putExtra(ALARM_RAW_DATA, out.marshall());
			out.recycle();
		}
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static void enableAlert(Context context, Alarm alarm, long atTimeInMillis) {
		DebugLog.v("enableAlert({0}, {1})", alarm.id, atTimeInMillis);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, alertIntent(context, alarm));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(atTimeInMillis);
		saveNextAlarm(context, AlarmUtilities.formatDayAndTime(context, c));
	}

	private static void disableAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alertIntent(context, null));
		saveNextAlarm(context, "");
	}

	private static void saveNextAlarm(Context context, String formatted) {
		getPreferences(context).edit().putString(NEXT_ALARM_FORMATTED, formatted).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the snooze of an alarm (an id of -1 clears it) and schedules the next alert.
	 */
	public static void saveSnoozeAlert(Context context, int id, long time) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (id == -1) {
			editor.remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME);
		} else {
			editor.putInt(PREF_SNOOZE_ID, id).putLong(PREF_SNOOZE_TIME, time);
		}
		editor.commit();
		setNextAlert(context);
	}

	/**
	 * Clears the snooze if it belongs to this alarm.
	 */
	public static void disableSnoozeAlert(Context context, int id) {
		SharedPreferences prefs = getPreferences(context);
		if (prefs.getInt(PREF_SNOOZE_ID, -1) == id) {
			prefs.edit().remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME).commit();
		}
	}

	private static boolean enableSnoozeAlert(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int id = prefs.getInt(PREF_SNOOZE_ID, -1);
		if (id == -1) {
			return false;
		}
		Alarm alarm = getAlarm(context.getContentResolver(), id);
		if (alarm == null) {
			return false;
		}
		alarm.time = prefs.getLong(PREF_SNOOZE_TIME, -1);
		enableAlert(context, alarm, alarm.time);
		return true;
	}
}
