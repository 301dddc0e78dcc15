/*
 * Robolectric tests that drive the alarm clock module through its screens, services, content
 * provider and AlarmManager, and check results on shadows rather than on a device. Each test
 * either adds alarms directly or loads the sample alarm_clock asset from stubs/content/boot.json,
 * launches screens with TestApp, and checks what gets scheduled, started, shown or stored. The
 * shadow AlarmManager and the list of every MediaPlayer created are set up in setUp and shared by
 * the helpers. Background work such as the download service and AlarmReceiver is awaited by
 * polling TestApp.idleUntil. The helpers follow the phone's order: schedule an alarm, fire it,
 * then launch the activity it started. Expected times come from the real clock, so time checks
 * accept either the earlier moment or now.
 */
package com.valreren.android.modules.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrevex.kdfw.R;
import com.valreren.android.TestApp;
import com.valreren.android.library.uberfeed.assets.AlarmClockAsset;
import com.valreren.android.library.uberfeed.assets.AssetFactory;
import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.modules.alarmclock.model.Alarms;
import com.valreren.android.modules.alarmclock.model.Alert;
import com.valreren.android.modules.alarmclock.model.Alerts;
import com.valreren.android.modules.alarmclock.service.AlarmDownloadService;
import com.valreren.android.modules.alarmclock.service.AlarmKlaxon;
import com.valreren.android.modules.alarmclock.service.AlarmReceiver;
import com.valreren.android.modules.alarmclock.ui.AlarmAlertActivity;
import com.valreren.android.modules.alarmclock.ui.AlarmListActivity;
import com.valreren.android.modules.alarmclock.ui.AlarmSetupActivity;
import com.valreren.android.themes.ThemeTemplateManager;
import com.valreren.android.ui.IntentFactory;
import com.valreren.android.ui.PhoneMediaPlayer;
import com.valreren.android.utilities.GlobalUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The alarm clock's jobs as the phone sees them: clock, tones, list, setup, ringing, snooze and
 * dismiss, and the Blackbird card's alarm section. Alarm times follow the real clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneContextImpl.class)
public class AlarmJobsTest {
	private Application app;
	/**
	 * Shadow of the system AlarmManager; tests read scheduled alarms from it and fire them through
	 * it instead of waiting for real time.
	 */
	private ShadowAlarmManager alarmManager;
	/**
	 * Every MediaPlayer created during a test, in creation order, so the last element is the
	 * newest preview or ringing player. JUnit builds a fresh test instance for each test, so the
	 * list starts empty each time.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Without this listener the tests would have no handle on players created inside the code
		// under test, and could not check isPlaying, looping, volume or state.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
	}

	private static JSONObject boot() throws Exception {
		// The path is resolved against the working directory; a missing file makes the calling
		// test fail with an exception.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content/boot.json")), StandardCharsets.UTF_8));
	}

	/** The sample station's alarm_clock navigation item (two audio tones). */
	private static AlarmClockAsset alarmAsset() throws Exception {
		JSONArray nav = boot().getJSONArray("navigation");
		for (int i = 0; i < nav.length(); i++) {
			if ("alarm_clock".equals(nav.getJSONObject(i).getString("type"))) {
				// Returns the first alarm_clock item; any later ones are ignored.
				return (AlarmClockAsset) AssetFactory.getAsset(nav.getJSONObject(i));
			}
		}
		throw new AssertionError("no alarm_clock in boot.json");
	}

	private static String timeText(Calendar c) {
		// Follows the app's 12/24-hour setting, so 18:05 reads "6:05" with "h:mm" and "18:05" with
		// "k:mm", matching what the screen should render.
		return DateFormat.format(DateFormat.is24HourFormat(RuntimeEnvironment.getApplication()) ? "k:mm" : "h:mm", c).toString();
	}

	/** The time shown is that of the given moment or of now (the minute may turn in between). */
	private static void assertShowsTime(Calendar before, String shown) {
		String now = timeText(Calendar.getInstance());
		// The failure message shows both the shown text and the current time, which helps when the
		// minute turned during the test.
		assertTrue(shown + " vs " + now, shown.equals(now) || shown.equals(timeText(before)));
	}

	private static Calendar inMinutes(int minutes) {
		Calendar c = Calendar.getInstance();
		// Calendar carries overflow, so at 23:59 adding 2 minutes gives 00:01 on the next day.
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	private static boolean await(Callable<Boolean> condition) {
		// Gives up after 20000 ms and returns false; every caller wraps it in assertTrue, so a
		// timeout fails the test.
		return TestApp.idleUntil(condition, 20000);
	}

	private Intent nextService() {
		// Each call takes the next intent from the shadow's queue, so later calls return later
		// starts, or null once the queue is empty.
		return shadowOf(app).getNextStartedService();
	}

	private String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static List<Alert> alerts() {
		List<Alert> list = new ArrayList<Alert>();
		// Reads tone rows in position order, so index 0 is the first entry in the tone list and
		// later indexes follow list order.
		Cursor c = Alerts.getAlertsByPositionCursor(RuntimeEnvironment.getApplication().getContentResolver());
		while (c.moveToNext()) {
			list.add(new Alert(c));
		}
		c.close();
		return list;
	}

	/** Runs the download service as the phone would for a start request, until it stops itself. */
	public static void runDownloads(Intent start) {
		// Guards against being handed some other service's start intent, which would run the wrong
		// code below.
		assertEquals(AlarmDownloadService.class.getName(), start.getComponent().getClassName());
		// The phone has room for the tones.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
		// Creates the service and delivers one start command with startId 1, then polls until the
		// service records stopSelf. A service that never stops fails the test after the await
		// timeout.
		final AlarmDownloadService service = Robolectric.buildService(AlarmDownloadService.class, start).create().startCommand(0, 1).get();
		assertTrue(await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		}));
	}

	private int toneRequests() {
		int count = 0;
		// Counts requests to the stub server whose text contains "/tones/". Tests compare counts
		// taken before and after an action, so earlier requests do not matter.
		for (Object r : TestApp.server().requests()) {
			if (r.toString().contains("/tones/")) {
				count++;
			}
		}
		return count;
	}

	/** Fires the next scheduled alarm and waits for AlarmReceiver (it works on its own thread). */
	private Intent fire(final Alarm alarm) {
		// peek does not remove the alarm; the check below makes sure the earliest scheduled alarm
		// belongs to AlarmReceiver before it is fired.
		ShadowAlarmManager.ScheduledAlarm next = alarmManager.peekNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
		alarmManager.fireAlarm(next);
		final Intent[] started = new Intent[1];
		// Polls because the receiver starts the alert screen from its own thread, so the intent is
		// not there straight after fireAlarm.
		assertTrue(await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		}));
		assertEquals(AlarmAlertActivity.class.getName(), started[0].getComponent().getClassName());
		// Confirms that the alert screen was started for this alarm and not for another one due at
		// the same time.
		assertEquals(alarm.id, ((Alarm) started[0].getParcelableExtra("intent.extra.alarm")).id);
		return started[0];
	}

	private Notification notification(int id) {
		// Tests look notifications up by the alarm's id, so each alarm's notification is expected
		// to use that id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static void drag(View handle, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Only a down event and one move event 100 ms later are sent, both at x=10. Callers then
		// check that the screen is finishing, so the handle must react to the move alone.
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
	}

	@Test
	public void clockShowsTimeDateAndNextAlarm_updatesOnTheMinuteAndAtMidnight_tapOpensList() throws Exception {
		// Adding an enabled alarm also stores its formatted next time under "next_alarm_formatted"
		// in the "AlarmClock" prefs, which the clock screen should show.
		AlarmsTest.add(app, 6, 45, true);
		String next = app.getSharedPreferences("AlarmClock", 0).getString("next_alarm_formatted", "");
		AlarmClockAsset asset = alarmAsset();
		Calendar before = Calendar.getInstance();
		// getIntent for the alarm_clock asset opens the clock screen with the asset attached.
		Activity clock = TestApp.launch(IntentFactory.getIntent(app, asset, 0, true, 0, null));

		// TestApp.describe serves as the failure message, dumping the screen if the touch layer is
		// missing.
		assertTrue(TestApp.describe(clock), clock.getWindow().getDecorView().findViewById(R.id.window_touch) != null);
		assertShowsTime(before, textOf(clock, R.id.timeDisplay));
		String today = DateFormat.format("EEEE, MMMM d", Calendar.getInstance()).toString();
		assertEquals(today, textOf(clock, R.id.date));
		assertEquals("Next alarm: " + next, textOf(clock, R.id.nextAlarm));

		// Each minute the phone sends TIME_TICK; at midnight the fragment's own repeating alarm fires.
		((TextView) clock.findViewById(R.id.timeDisplay)).setText("");
		// The time text was blanked just before this, so the check below proves that the tick
		// redrew it rather than the initial render.
		before = Calendar.getInstance();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		TestApp.idle(100);
		assertShowsTime(before, textOf(clock, R.id.timeDisplay));

		// Takes the last scheduled alarm of type RTC and falls back to the first one if none has
		// that type.
		ShadowAlarmManager.ScheduledAlarm midnight = alarmManager.getScheduledAlarms().get(0);
		for (ShadowAlarmManager.ScheduledAlarm scheduled : alarmManager.getScheduledAlarms()) {
			if (scheduled.type == AlarmManager.RTC) {
				midnight = scheduled;
			}
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.add(Calendar.DATE, 1);
		// Expected trigger is the next local midnight: at 14:20 on the 3rd it is 00:00:00 on the
		// 4th. Comparing whole seconds drops the milliseconds left in Calendar.getInstance().
		assertEquals(c.getTimeInMillis() / 1000, midnight.triggerAtTime / 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, midnight.interval);
		((TextView) clock.findViewById(R.id.date)).setText("");
		// Sending the PendingIntent directly stands in for the daily fire, after the date text was
		// blanked so the redraw shows.
		midnight.operation.send();
		TestApp.idle(100);
		assertEquals(today, textOf(clock, R.id.date));

		clock.findViewById(R.id.window_touch).performClick();
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmListActivity.class.getName(), list.getComponent().getClassName());
		// The list must receive the same asset that opened the clock.
		assertEquals(asset, list.getParcelableExtra("BaseAsset"));
	}

	@Test
	public void openingTheListDownloadsTheTonesOnce() throws Exception {
		// Makes sure the stub server is running before the list starts downloading.
		TestApp.server();
		AlarmClockAsset asset = alarmAsset();
		int before = toneRequests();
		TestApp.launch(new Intent(app, AlarmListActivity.class).putExtra("BaseAsset", asset));
		// Opening the list starts the download service with the asset attached.
		Intent start = nextService();
		assertEquals(asset, start.getParcelableExtra("BaseAsset"));
		runDownloads(start);

		List<Alert> tones = alerts();
		// Seven rows: "Default" first and the two downloaded tones last, at positions 5 and 6.
		assertEquals(7, tones.size());
		assertEquals("Default", tones.get(0).name);
		assertEquals(Arrays.asList("Rooster", "Chime"), Arrays.asList(tones.get(5).name, tones.get(6).name));
		File rooster = new File(tones.get(5).alertUri.getPath());
		// The stored file must match the stub tone byte for byte, so a partial or changed download
		// fails here.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/content/tones/rooster.mp3")), Files.readAllBytes(rooster.toPath())));
		assertEquals("tone-rooster", tones.get(5).assetId);
		// Exactly one request for each of the two tones.
		assertEquals(before + 2, toneRequests());

		// A second start finds both tones listed and fetches nothing.
		runDownloads(start);
		assertEquals(7, alerts().size());
		assertEquals(before + 2, toneRequests());
		assertTrue(rooster.exists());
	}

	@Test
	public void listShowsAlarms_switchEnablesWithToast_deleteAsksFirst_addOpensSetup() throws Exception {
		AlarmClockAsset asset = alarmAsset();
		// Enabled alarm at 6:45 with Monday and Friday passed as its days; the second alarm at
		// 9:05 is off.
		Alarm weekdays = AlarmsTest.add(app, 6, 45, true, Calendar.MONDAY, Calendar.FRIDAY);
		Alarm off = AlarmsTest.add(app, 9, 5, false);
		Activity list = TestApp.launch(new Intent(app, AlarmListActivity.class).putExtra("BaseAsset", asset));
		ListView alarms = (ListView) list.findViewById(R.id.alarms_list);
		// The rows follow insertion order here: first 6:45, then 9:05.
		assertEquals(2, alarms.getChildCount());
		View first = alarms.getChildAt(0);
		View second = alarms.getChildAt(1);
		assertEquals("6:45", ((TextView) first.findViewById(R.id.timeDisplay)).getText().toString());
		assertEquals("9:05", ((TextView) second.findViewById(R.id.timeDisplay)).getText().toString());
		assertTrue(first.findViewById(R.id.mon).isEnabled());
		assertTrue(first.findViewById(R.id.fri).isEnabled());
		assertFalse(first.findViewById(R.id.sun).isEnabled());
		assertTrue(((CheckBox) first.findViewById(R.id.clock_onoff)).isChecked());
		assertFalse(((CheckBox) second.findViewById(R.id.clock_onoff)).isChecked());

		// Tapping the switch of the disabled alarm must enable it in the provider and show a toast
		// with its next ring time.
		second.findViewById(R.id.clock_onoff).performClick();
		assertTrue(Alarms.getAlarm(app.getContentResolver(), off.id).enabled);
		assertEquals("Alarm set for " + AlarmUtilities.formatDayAndTime(app, AlarmUtilities.calculateAlarm(9, 5, off.daysOfWeek)) + ".",
			ShadowToast.getTextOfLatestToast());

		// Delete first asks in a dialog; the alarm must still be stored while the dialog is
		// showing.
		first.findViewById(R.id.delete_alarm).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertNotNull(Alarms.getAlarm(app.getContentResolver(), weekdays.id));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(100);
		assertNull(Alarms.getAlarm(app.getContentResolver(), weekdays.id));

		// Adding opens the setup screen with the asset and without an alarm extra, so setup starts
		// a new alarm.
		list.findViewById(R.id.add_alarm).performClick();
		Intent setup = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmSetupActivity.class.getName(), setup.getComponent().getClassName());
		assertEquals(asset, setup.getParcelableExtra("BaseAsset"));
		assertFalse(setup.hasExtra("intent.extra.alarm"));
	}

	@Test
	@Config(shadows = PhoneMediaPlayer.class)
	public void setupSavesAndSchedules_thenDeletes() throws Exception {
		Activity setup = TestApp.launch(new Intent(app, AlarmSetupActivity.class).putExtra("BaseAsset", alarmAsset()));
		TimePicker picker = (TimePicker) setup.findViewById(R.id.alarm_time);
		picker.setCurrentHour(6);
		picker.setCurrentMinute(30);
		setup.findViewById(R.id.mon).performClick();
		setup.findViewById(R.id.wed).performClick();
		((EditText) setup.findViewById(R.id.alarm_name)).setText("Wake up");
		((SeekBar) setup.findViewById(R.id.alarm_volume)).setProgress(60);

		// The tone list, with a preview of the tone picked.
		Uri beep = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_builtin_1);
		// Gives the built-in tone a 3000 ms duration so its preview player can prepare and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, beep), new ShadowMediaPlayer.MediaInfo(3000, 0));
		setup.findViewById(R.id.alarm_sound).performClick();
		AlertDialog tones = ShadowAlertDialog.getLatestAlertDialog();
		// a tone that can't be read leaves its preview unprepared, and the next pick still plays
		Uri unreadable = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_builtin_2);
		// Makes the second built-in tone throw on load, so picking item 2 tries an unreadable tone
		// before item 1 is picked.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, unreadable), new IOException("unreadable"));
		shadowOf(tones).clickOnItem(2);
		shadowOf(tones).clickOnItem(1);
		assertTrue(players.get(players.size() - 1).isPlaying());
		// a preview that fails while playing is let go, and the next pick plays again
		shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// After the error the preview player must be released, which leaves it in END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
		shadowOf(tones).clickOnItem(1);
		assertTrue(players.get(players.size() - 1).isPlaying());
		tones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(100);
		// Confirming the dialog must stop the preview.
		assertFalse(shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals("BEEP", textOf(setup, R.id.alarm_sound));

		setup.findViewById(R.id.alarm_snooze).performClick();
		// Snooze item 1 is expected to be 10 minutes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestApp.idle(100);
		assertEquals("10 MINUTES", textOf(setup, R.id.alarm_snooze).toUpperCase());

		setup.findViewById(R.id.alarm_save).performClick();
		assertTrue(setup.isFinishing());
		Cursor cursor = Alarms.getAlarmsCursor(app.getContentResolver());
		assertTrue(cursor.moveToFirst());
		Alarm saved = new Alarm(cursor);
		assertEquals(1, cursor.getCount());
		cursor.close();
		// Saved values in order: hour 6, minute 30, snooze 10, volume 60.
		assertEquals(Arrays.asList(6, 30, 10, 60), Arrays.asList(saved.hour, saved.minutes, saved.snoozeInterval, saved.volume));
		assertTrue(saved.enabled && saved.daysOfWeek.isSet(Calendar.MONDAY) && saved.daysOfWeek.isSet(Calendar.WEDNESDAY));
		assertFalse(saved.daysOfWeek.isSet(Calendar.TUESDAY));
		// The label typed as "Wake up" is stored in upper case.
		assertEquals("WAKE UP", saved.label);
		assertEquals(beep, saved.alert);
		long when = AlarmUtilities.calculateAlarm(saved);
		// The alarm scheduled on save must trigger at the time calculateAlarm gives for the saved
		// alarm.
		assertEquals(when, alarmManager.peekNextScheduledAlarm().triggerAtTime);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(when);
		assertEquals("Alarm set for " + AlarmUtilities.formatDayAndTime(app, c) + ".", ShadowToast.getTextOfLatestToast());

		// Passing the saved alarm opens setup in edit mode with its fields filled in.
		Activity edit = TestApp.launch(new Intent(app, AlarmSetupActivity.class).putExtra("intent.extra.alarm", saved));
		assertEquals("WAKE UP", textOf(edit, R.id.alarm_name));
		edit.findViewById(R.id.alarm_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(100);
		assertNull(Alarms.getAlarm(app.getContentResolver(), saved.id));
		// Deleting the only alarm must also leave nothing scheduled.
		assertNull(alarmManager.peekNextScheduledAlarm());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void alarmRingsAtItsVolume_oneTimeTurnsOff_repeatingIsScheduledAgain() throws Exception {
		// A one-time alarm two minutes ahead, at volume 40, is stored and scheduled by addAlarm.
		Calendar soon = inMinutes(2);
		Alarm once = new Alarm(app);
		once.hour = soon.get(Calendar.HOUR_OF_DAY);
		once.minutes = soon.get(Calendar.MINUTE);
		once.enabled = true;
		once.volume = 40;
		once.label = "WAKE";
		Alarms.addAlarm(app, once);

		Intent alert = fire(once);
		// After ringing, a one-time alarm is turned off and nothing remains scheduled.
		assertFalse(Alarms.getAlarm(app.getContentResolver(), once.id).enabled);
		assertNull(alarmManager.peekNextScheduledAlarm());
		assertEquals("WAKE", shadowOf(notification(once.id)).getContentTitle());

		// AlarmReceiver also starts the ringing service, whose intent carries the alert action.
		Intent ring = nextService();
		assertEquals("com.galrevex.kdfw.modules.alarmclock.ALARM_ALERT", ring.getAction());
		Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// The klaxon falls back to the default alarm tone here, so that tone gets a duration or it
		// could not prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Robolectric.buildService(AlarmKlaxon.class, ring).create().startCommand(0, 1);
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// Volume 40 on the alarm becomes 0.4 on the player.
		assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);

		Activity screen = TestApp.launch(alert);
		assertTrue(TestApp.describe(screen).contains("WAKE"));

		// A repeating alarm at this very minute is next due tomorrow; it is scheduled again after ringing.
		Calendar now = Calendar.getInstance();
		// A repeating alarm set to the current minute counts as passed for today, so
		// calculateAlarm returns tomorrow's time.
		Alarm daily = AlarmsTest.add(app, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true, Calendar.SUNDAY, Calendar.MONDAY,
			Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY);
		long tomorrow = AlarmUtilities.calculateAlarm(daily);
		fire(daily);
		// Unlike the one-time alarm, the repeating one stays enabled and is scheduled again at
		// that same time.
		assertTrue(Alarms.getAlarm(app.getContentResolver(), daily.id).enabled);
		assertEquals(tomorrow, alarmManager.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void snoozeStopsAndRingsAgainLater_notificationCancelsIt_dismissStops() throws Exception {
		Calendar soon = inMinutes(2);
		Alarm alarm = new Alarm(app);
		alarm.hour = soon.get(Calendar.HOUR_OF_DAY);
		alarm.minutes = soon.get(Calendar.MINUTE);
		alarm.enabled = true;
		alarm.snoozeInterval = 10;
		Alarms.addAlarm(app, alarm);
		Intent alert = fire(alarm);
		// Discards the ringing service's start intent.
		nextService();

		Activity screen = TestApp.launch(alert);
		long before = System.currentTimeMillis();
		drag(screen.findViewById(R.id.snooze), 0, 300);
		assertEquals("com.galrevex.kdfw.modules.alarmclock.ALARM_ALERT", shadowOf(app).getNextStoppedService().getAction());
		assertTrue(screen.isFinishing());
		long snoozed = alarmManager.peekNextScheduledAlarm().triggerAtTime;
		// The snooze time must fall 10 minutes after a moment between the drag and the check: no
		// earlier than before + 600000 ms and no later than now + 600000 ms.
		assertTrue(snoozed >= before + 10 * 60000 && snoozed <= System.currentTimeMillis() + 10 * 60000);
		Notification snooze = notification(alarm.id);
		assertTrue(shadowOf(snooze).getContentTitle().toString().contains(alarm.getLabelOrDefault(app)));

		// Tapping the notification cancels the snooze: the one-time alarm has nothing left to ring.
		snooze.contentIntent.send();
		// Polls because cancelling the snooze through the notification is handled off the test
		// thread.
		assertTrue(await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return alarmManager.peekNextScheduledAlarm() == null;
			}
		}));

		// Ring again and dismiss: the tone stops and the notification goes.
		alarm.enabled = true;
		// Turning the alarm back on and storing it schedules it again, so fire finds it as the
		// next alarm.
		Alarms.setAlarm(app, alarm);
		screen = TestApp.launch(fire(alarm));
		assertNotNull(notification(alarm.id));
		// Dismiss is dragged upward, from 300 to 0, the opposite of the snooze drag.
		drag(screen.findViewById(R.id.dismiss), 300, 0);
		assertNull(notification(alarm.id));
		// Dismissing must stop the ringing service, just as snooze did.
		assertEquals("com.galrevex.kdfw.modules.alarmclock.ALARM_ALERT", shadowOf(app).getNextStoppedService().getAction());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void blackbirdAlarmSectionHandsOverTheFeedsAssetAndKeepsTheTones() throws Exception {
		TestApp.server();
		AlarmClockAsset asset = alarmAsset();
		TestApp.launch(new Intent(app, AlarmListActivity.class).putExtra("BaseAsset", asset));
		runDownloads(nextService());
		// Tone requests after the first download; the later check compares against this number.
		int fetched = toneRequests();

		JSONObject boot = boot();
		// Builds a composite home card with the alarm_clock item as its related asset and puts it
		// first in the navigation feed.
		JSONObject card = new JSONObject().put("type", "menu").put("id", "home").put("title", "Home").put("is_composite", true)
			.put("related_assets", new JSONArray().put(new JSONObject(alarmJson(boot))));
		JSONArray nav = new JSONArray().put(card);
		JSONArray old = boot.getJSONArray("navigation");
		for (int i = 0; i < old.length(); i++) {
			nav.put(old.get(i));
		}
		GlobalUtilities.setNavigationFeed(boot.put("navigation", nav).toString());
		// The theme is reset in finally so that later tests do not run under this theme if this
		// one fails.
		ThemeTemplateManager.setupTheme("Blackbird");
		try {
			Activity home = TestApp.launch(IntentFactory.getMainIntent(app, AssetFactory.getAsset(card)));
			View section = home.findViewById(R.id.section_alarm);
			assertNotNull(TestApp.describe(home), section);
			section.performClick();
		} finally {
			ThemeTemplateManager.setupTheme("");
		}
		Intent clock = shadowOf(app).getNextStartedActivity();
		// The alarm section must pass on the feed's own alarm_clock asset.
		assertEquals(asset, clock.getParcelableExtra("BaseAsset"));

		// Goes from the clock to the list and runs the downloads it starts, using the same path as
		// the earlier tests.
		TestApp.launch(clock).findViewById(R.id.window_touch).performClick();
		TestApp.launch(shadowOf(app).getNextStartedActivity());
		runDownloads(nextService());
		assertEquals(7, alerts().size());
		assertTrue(new File(alerts().get(6).alertUri.getPath()).exists());
		// The tones are already stored, so this pass must fetch nothing more.
		assertEquals(fetched, toneRequests());
	}

	/**
	 * Same search as alarmAsset, but returns the item's JSON text and returns null when no
	 * alarm_clock item exists.
	 */
	private static String alarmJson(JSONObject boot) throws Exception {
		JSONArray nav = boot.getJSONArray("navigation");
		for (int i = 0; i < nav.length(); i++) {
			if ("alarm_clock".equals(nav.getJSONObject(i).getString("type"))) {
				return nav.getJSONObject(i).toString();
			}
		}
		return null;
	}
}
