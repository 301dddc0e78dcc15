package com.valreren.android.modules.alarmclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.galrevex.kdfw.R;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.modules.alarmclock.model.Alert;

import java.util.Calendar;

/**
 * Schema of "alarms.db" (shared by the alarm and alert providers), alarm time arithmetic and the
 * formatting of alarm times.
 */
public final class AlarmUtilities {

	private AlarmUtilities() {}

	/**
	 * Creates both tables and lists the built-in tones: the phone's default alarm sound first, then
	 * the app's own tones.
	 */
	public static void createTables(SQLiteDatabase db, Context context) {
		db.execSQL("CREATE TABLE IF NOT EXISTS alarms (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, "
			+ "daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, "
			+ "alert TEXT, alerttitle TEXT, snooze INTEGER DEFAULT 5, volume INTEGER DEFAULT 80);");
		db.execSQL("CREATE TABLE IF NOT EXISTS alerts (_id INTEGER PRIMARY KEY, assetid TEXT, name TEXT, "
			+ "weburi TEXT, alerturi TEXT, position INTEGER);");

		String[] names = context.getResources().getStringArray(R.array.alarm_builtin_tones);
		int[] tones = { 0, R.raw.alarm_builtin_1, R.raw.alarm_builtin_2, R.raw.alarm_builtin_3, R.raw.alarm_builtin_4 };
		for (int i = 0; i < tones.length; i++) {
			ContentValues values = new ContentValues(3);
			values.put(Alert.Columns.NAME, names[i]);
			values.put(Alert.Columns.ALERT_URI, (tones[i] == 0) ? null
				: "android.resource://" + context.getPackageName() + "/" + tones[i]);
			values.put(Alert.Columns.POSITION, 0);
			db.insert("alerts", null, values);
		}
	}

	public static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS alarms");
		db.execSQL("DROP TABLE IF EXISTS alerts");
	}

	/**
	 * The next time, from now, at the alarm's hour and minute on one of its days.
	 */
	public static long calculateAlarm(Alarm alarm) {
		return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
	}

	/**
	 * Today at hour:minute, or tomorrow if that has passed, moved on to the next day that is set.
	 */
	public static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		if (hour * 60 + minute <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_WEEK, addDays);
		}
		return c;
	}

	public static String formatTime(Context context, Calendar c) {
		return DateFormat.format(DateFormat.is24HourFormat(context) ? "k:mm" : "h:mm aa", c).toString();
	}

	/**
	 * Weekday and time, for example "Tue 7:30 AM".
	 */
	public static String formatDayAndTime(Context context, Calendar c) {
		return DateFormat.format(DateFormat.is24HourFormat(context) ? "E k:mm" : "E h:mm aa", c).toString();
	}

	public static void popAlarmSetToast(Context context, int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		popAlarmSetToast(context, calculateAlarm(hour, minute, daysOfWeek).getTimeInMillis());
	}

	public static void popAlarmSetToast(Context context, long timeInMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		SharedUtilities.makeLongToast(context, context.getString(R.string.alarm_set_for, formatDayAndTime(context, c)), false);
	}
}
