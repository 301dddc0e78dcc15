/*
 * Alarm mirrors one row of the alarms table and travels between components as a Parcelable;
 * Columns gives the provider address, the column names and the fixed cursor indexes that the
 * cursor constructor depends on. An Alarm is built in one of three ways: defaults for a new alarm,
 * the current cursor row, or a parcel written by writeToParcel, whose field order the parcel
 * constructor must match exactly. DaysOfWeek packs the repeat days into one int that is stored,
 * parcelled and used to find the next matching day.
 */
package com.valreren.android.modules.alarmclock.model;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galrevex.kdfw.R;

import java.util.Calendar;

/**
 * One row of the "alarms" table: the time, repeat days, label, tone, snooze length and volume.
 * An id of -1 marks an alarm that has not been stored yet.
 */
public final class Alarm implements Parcelable {

	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.galrevex.kdfw.modules.alarmclock/alarm");

		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		public static final String DAYS_OF_WEEK = "daysofweek";
		/** The time of a one-time alarm, 0 for a repeating or disabled one. */
		public static final String ALARM_TIME = "alarmtime";
		public static final String ENABLED = "enabled";
		public static final String VIBRATE = "vibrate";
		public static final String MESSAGE = "message";
		public static final String ALERT = "alert";
		public static final String ALERT_TITLE = "alerttitle";
		public static final String SNOOZE = "snooze";
		public static final String VOLUME = "volume";

		/**
		 * ASC applies to minutes only, but hour uses the SQL default, which is also ascending, so
		 * 7:05 sorts before 7:30 and both before 8:00.
		 */
		public static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + " ASC";
		public static final String WHERE_ENABLED = ENABLED + "=1";

		/**
		 * The index constants below must match this order; inserting or moving a column shifts
		 * every read in the cursor constructor.
		 */
		public static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR, MINUTES, DAYS_OF_WEEK, ALARM_TIME,
			ENABLED, VIBRATE, MESSAGE, ALERT, ALERT_TITLE, SNOOZE, VOLUME };

		// Indexes into ALARM_QUERY_COLUMNS.
		public static final int ALARM_ID_INDEX = 0;
		public static final int ALARM_HOUR_INDEX = 1;
		public static final int ALARM_MINUTES_INDEX = 2;
		public static final int ALARM_DAYS_OF_WEEK_INDEX = 3;
		public static final int ALARM_TIME_INDEX = 4;
		public static final int ALARM_ENABLED_INDEX = 5;
		public static final int ALARM_VIBRATE_INDEX = 6;
		public static final int ALARM_MESSAGE_INDEX = 7;
		public static final int ALARM_ALERT_INDEX = 8;
		public static final int ALARM_ALERT_TITLE_INDEX = 9;
		public static final int ALARM_SNOOZE_INDEX = 10;
		public static final int ALARM_VOLUME_INDEX = 11;
	}

	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	/**
	 * Millis of a one-time alarm's next ring as read from the table; 0 for repeating or disabled
	 * alarms until Alarms.calculateNextAlert fills it in.
	 */
	public long time;
	public boolean vibrate;
	public String label;
	public Uri alert;
	public String alarmTitle;
	public int snoozeInterval;
	public int volume;

	/**
	 * A new alarm at the current time, not repeating, with the first tone of the list.
	 */
	public Alarm(Context context) {
		id = -1;
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
		// A code of 0 means no repeat days, which makes the alarm a one-time alarm.
		daysOfWeek = new DaysOfWeek(0);
		vibrate = true;
		label = "";
		snoozeInterval = 5;
		volume = 80;
		// Takes the tone with the lowest position; on a fresh database that row has a null URI for
		// the phone default, so alert stays null and the fallback below applies.
		Cursor cursor = Alerts.getAlertsByPositionCursor(context.getContentResolver());
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Alert first = new Alert(cursor);
				alarmTitle = first.name;
				alert = first.alertUri;
			}
			cursor.close();
		}
		if (alert == null) {
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}
	}

	/**
	 * Reads the current row of a cursor over ALARM_QUERY_COLUMNS.
	 */
	public Alarm(Cursor c) {
		id = c.getInt(Columns.ALARM_ID_INDEX);
		// Flags are stored as 1 or 0; any other stored value reads as false.
		enabled = c.getInt(Columns.ALARM_ENABLED_INDEX) == 1;
		hour = c.getInt(Columns.ALARM_HOUR_INDEX);
		minutes = c.getInt(Columns.ALARM_MINUTES_INDEX);
		daysOfWeek = new DaysOfWeek(c.getInt(Columns.ALARM_DAYS_OF_WEEK_INDEX));
		time = c.getLong(Columns.ALARM_TIME_INDEX);
		vibrate = c.getInt(Columns.ALARM_VIBRATE_INDEX) == 1;
		label = c.getString(Columns.ALARM_MESSAGE_INDEX);
		String alertString = c.getString(Columns.ALARM_ALERT_INDEX);
		// An empty or null alert column becomes the system default alarm tone, so alert is not
		// null after this constructor.
		alert = TextUtils.isEmpty(alertString) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
			: Uri.parse(alertString);
		alarmTitle = c.getString(Columns.ALARM_ALERT_TITLE_INDEX);
		snoozeInterval = c.getInt(Columns.ALARM_SNOOZE_INDEX);
		volume = c.getInt(Columns.ALARM_VOLUME_INDEX);
	}

	/**
	 * Reads exactly in the order writeToParcel writes; Alarms.alertIntent marshals those bytes
	 * into the alert intent.
	 */
	public Alarm(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		time = p.readLong();
		vibrate = p.readInt() == 1;
		label = p.readString();
		// Uri is a framework class, so the null class loader still finds it; a null alert written
		// by writeParcelable reads back as null.
		alert = (Uri) p.readParcelable(null);
		alarmTitle = p.readString();
		snoozeInterval = p.readInt();
		volume = p.readInt();
	}

	public String getLabelOrDefault(Context context) {
		if (TextUtils.isEmpty(label)) {
			return context.getString(R.string.default_label);
		}
		return label;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		// Only the bit code is written, and the parcel constructor rebuilds DaysOfWeek from it.
		p.writeInt(daysOfWeek.getCoded());
		p.writeLong(time);
		p.writeInt(vibrate ? 1 : 0);
		p.writeString(label);
		p.writeParcelable(alert, flags);
		p.writeString(alarmTitle);
		p.writeInt(snoozeInterval);
		p.writeInt(volume);
	}

	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	/**
	 * The repeat days as a bit set, Monday in bit 0 through Sunday in bit 6. Days are given as
	 * Calendar constants (SUNDAY 1 through SATURDAY 7).
	 */
	public static final class DaysOfWeek {
		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		/**
		 * Maps a Calendar day to its bit: MONDAY 2 gives (2+5)%7 = 0, SATURDAY 7 gives 12%7 = 5,
		 * SUNDAY 1 gives 6%7 = 6.
		 */
		private static int bit(int calendarDay) {
			return 1 << ((calendarDay + 5) % 7);
		}

		public boolean isSet(int calendarDay) {
			return (mDays & bit(calendarDay)) != 0;
		}

		public void set(int calendarDay, boolean set) {
			if (set) {
				mDays |= bit(calendarDay);
			} else {
				// Clears only that day's bit and leaves the other days as they were.
				mDays &= ~bit(calendarDay);
			}
		}

		public int getCoded() {
			return mDays;
		}

		public boolean isRepeatSet() {
			return mDays != 0;
		}

		/**
		 * Days from the day of c to the next day that is set: 0 when that day is set, -1 when no
		 * day is.
		 */
		public int getNextAlarm(Calendar c) {
			// Without this check the loop below could never reach a set day and would not end.
			if (mDays == 0) {
				return -1;
			}
			int today = c.get(Calendar.DAY_OF_WEEK);
			int count = 0;
			// (today - 1 + count) % 7 + 1 walks Calendar days forward, wrapping SATURDAY 7 to
			// SUNDAY 1. For example, on TUESDAY 3 with only MONDAY set, counts 0 to 5 fail and
			// count 6 gives (3-1+6)%7+1 = 2, so 6 is returned.
			while (!isSet((today - 1 + count) % 7 + 1)) {
				count++;
			}
			return count;
		}
	}
}
