/*
 * Tests Alarms against its alarm and alert content providers, both registered under Robolectric,
 * and reads the results back from Robolectric's AlarmManager shadow. Each test stores alarms
 * through add, which calls Alarms.addAlarm. It then checks the one earliest wake-up, that it
 * targets AlarmReceiver, and the formatted text kept in the AlarmClock shared preferences.
 * Expected times come from midnightIn, which uses the real clock as the app code does. The upgrade
 * test writes a version-2 database file by hand before any provider query opens it.
 */
package com.valreren.android.modules.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.modules.alarmclock.model.Alarms;
import com.valreren.android.modules.alarmclock.model.Alert;
import com.valreren.android.modules.alarmclock.provider.AlarmProvider;
import com.valreren.android.modules.alarmclock.provider.AlertProvider;
import com.valreren.android.modules.alarmclock.service.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The rules of Alarms that scheduling rests on: next time, disabled alarms, snooze, stored alarms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmsTest {
	private Context context;
	/**
	 * Robolectric's record of the system AlarmManager; peekNextScheduledAlarm reads the earliest
	 * pending alarm from it.
	 */
	private ShadowAlarmManager alarmManager;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Alarms and Alert.Columns.CONTENT_URI reach their data through the content resolver, so
		// both providers are registered in every setUp before a test touches them.
		Robolectric.setupContentProvider(AlarmProvider.class, "com.galrevex.kdfw.modules.alarmclock");
		Robolectric.setupContentProvider(AlertProvider.class, "com.galrevex.kdfw.modules.alarmclock.alerts");
		alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/** Midnight at the start of the day that is the given number of days after today (app code runs on real time). */
	private static long midnightIn(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The time fields are zeroed before days are added, so midnightIn(0) is the start of today
		// and midnightIn(1) the coming midnight; adding by DAY_OF_YEAR rolls over month and year
		// ends.
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTimeInMillis();
	}

	private static int yesterdaysWeekday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);
		// Gives a Calendar day constant, 1 for Sunday through 7 for Saturday, the form add passes
		// to daysOfWeek.set.
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/** Stores a new alarm at hour:minute, on or off, repeating on the given Calendar days. */
	static Alarm add(Context context, int hour, int minute, boolean enabled, int... days) {
		Alarm alarm = new Alarm(context);
		alarm.hour = hour;
		alarm.minutes = minute;
		alarm.enabled = enabled;
		// With no days given, the alarm does not repeat.
		for (int day : days) {
			alarm.daysOfWeek.set(day, true);
		}
		// Later steps use this same returned object's id to enable, snooze or read the alarm back.
		Alarms.addAlarm(context, alarm);
		return alarm;
	}

	private long scheduled() {
		ShadowAlarmManager.ScheduledAlarm next = alarmManager.peekNextScheduledAlarm();
		// next is null when nothing is scheduled, so this throws there; call it only where an
		// alarm must exist, and use peekNextScheduledAlarm directly to check for none.
		assertEquals(AlarmManager.RTC_WAKEUP, next.type);
		// A wake-up aimed at any component other than AlarmReceiver fails the check.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
		return next.triggerAtTime;
	}

	private String nextAlarmText() {
		// A null result means the text was never written; once all alarms are off the test expects
		// it to be written as an empty string.
		return context.getSharedPreferences("AlarmClock", 0).getString("next_alarm_formatted", null);
	}

	@Test
	public void nextAlertCrossesMidnightAndWeekdays_disabledOnesAreSkipped() {
		// 0:00 has always passed today: the one-time alarm rings at midnight, the weekly one in six days
		Alarm weekly = add(context, 0, 0, true, yesterdaysWeekday());
		// A disabled alarm at 23:59 today would come before the coming midnight if it were
		// counted, so it shows that disabled alarms are skipped.
		add(context, 23, 59, false);
		Alarm once = add(context, 0, 0, true);
		// Of the two enabled alarms, the one-time alarm's coming midnight is the earliest, so it
		// is the one scheduled.
		assertEquals(midnightIn(1), scheduled());
		assertEquals(AlarmUtilities.formatDayAndTime(context, calendar(midnightIn(1))), nextAlarmText());

		// Turning the one-time alarm off reschedules, and the weekly alarm becomes the next
		// wake-up.
		Alarms.enableAlarm(context, once.id, false);
		assertEquals(midnightIn(6), scheduled());
		// calculateAlarm computes the same time straight from the alarm, without scheduling
		// anything.
		assertEquals(midnightIn(6), AlarmUtilities.calculateAlarm(weekly));

		// With nothing enabled, the pending wake-up is cancelled and the preference text is
		// emptied.
		Alarms.disableAllAlarms(context);
		assertNull(alarmManager.peekNextScheduledAlarm());
		assertEquals("", nextAlarmText());
	}

	@Test
	public void turningOffASnoozedAlarmDropsItsSnooze() {
		Alarm alarm = add(context, 0, 0, true);
		// A snooze ten minutes ahead would be earlier than the coming midnight, so it would be the
		// next wake-up if it were kept.
		Alarms.saveSnoozeAlert(context, alarm.id, System.currentTimeMillis() + 10 * 60000);
		alarm.enabled = false;
		// Saving the alarm as disabled has to drop the snooze too, because the assert that follows
		// allows no alarm at all to remain.
		Alarms.setAlarm(context, alarm);
		assertNull(alarmManager.peekNextScheduledAlarm());
	}

	@Test
	public void alarmsFromVersion2SurviveTheUpgrade_whenTheAlertProviderOpensTheFileFirst() {
		// openOrCreateDatabase needs the directory to exist, and a fresh Robolectric sandbox may
		// not have it yet.
		context.getDatabasePath("alarms.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("alarms.db"), null);
		// The old alarms table has no volume column; the row read back after the upgrade reports
		// volume 80.
		old.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, daysofweek INTEGER, "
			+ "alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT, alerttitle TEXT, snooze INTEGER DEFAULT 5)");
		old.execSQL("CREATE TABLE alerts (_id INTEGER PRIMARY KEY, assetid TEXT, name TEXT, weburi TEXT, alerturi TEXT, position INTEGER)");
		old.execSQL("INSERT INTO alarms (_id, hour, minutes, daysofweek, enabled, vibrate) VALUES (1, 6, 30, 0, 1, 1)");
		// The user version of 2 marks the file as the old schema before either provider sees it.
		old.setVersion(2);
		// Closed so the provider opens the file itself rather than sharing this handle.
		old.close();

		// The alert provider opens the file first; the alarm read afterwards must still find row 1
		// with its hour intact.
		context.getContentResolver().query(Alert.Columns.CONTENT_URI, null, null, null, null).close();
		Alarm alarm = Alarms.getAlarm(context.getContentResolver(), 1);
		assertEquals(6, alarm.hour);
		assertEquals(80, alarm.volume);
	}

	private static Calendar calendar(long time) {
		// Wraps a millisecond time in a Calendar in the default zone, the form formatDayAndTime
		// takes.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}
}
