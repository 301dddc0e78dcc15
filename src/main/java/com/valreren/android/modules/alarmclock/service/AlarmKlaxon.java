package com.valreren.android.modules.alarmclock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.modules.alarmclock.AlarmAlertWakeLock;
import com.valreren.android.modules.alarmclock.model.Alarm;

/**
 * Rings an alarm: started by AlarmReceiver with the ALARM_ALERT action and the alarm, it plays the
 * alarm's tone in a loop at the alarm's volume and vibrates if the alarm says so, until it is
 * stopped (snooze or dismiss) or, after ALARM_TIMEOUT_MINUTES, kills the alarm itself.
 */
public class AlarmKlaxon extends Service {

	private static final int ALARM_TIMEOUT_MINUTES = 10;

	private static final long[] VIBRATE_PATTERN = { 500, 500 };

	private MediaPlayer mMediaPlayer;

	private Alarm mCurrentAlarm;

	private final Handler mHandler = new Handler();

	private final Runnable mKiller = new Runnable() {
		@Override
		public void run() {
			// Tells the alert screen and AlarmReceiver that the alarm rang unanswered.
			sendBroadcast(new Intent("alarm_killed").putExtra("intent.extra.alarm", mCurrentAlarm)
				.putExtra("alarm_killed_timeout", ALARM_TIMEOUT_MINUTES));
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Alarm alarm = (intent != null) ? (Alarm) intent.getParcelableExtra("intent.extra.alarm") : null;
		if (alarm == null) {
			DebugLog.v("AlarmKlaxon failed to parse the alarm from the intent");
			stopSelf();
			return START_NOT_STICKY;
		}
		AlarmAlertWakeLock.acquireCpuWakeLock(this);
		play(alarm);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stop();
		AlarmAlertWakeLock.releaseCpuLock();
		super.onDestroy();
	}

	private void play(Alarm alarm) {
		stop();
		mCurrentAlarm = alarm;
		Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		Uri alert = (alarm.alert != null) ? alarm.alert : defaultUri;

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				DebugLog.w("Error occurred while playing the alarm tone.");
				stopPlayer();
				return true;
			}
		});
		try {
			try {
				mMediaPlayer.setDataSource(this, alert);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.prepare();
			} catch (Exception ex) {
				// A tone that is gone or cannot be prepared (for example a deleted or corrupt download)
				// falls back to the default.
				DebugLog.w("Using the default alarm tone instead of " + alert, ex);
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(this, defaultUri);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.prepare();
			}
			mMediaPlayer.setLooping(true);
			float volume = alarm.volume / 100f;
			mMediaPlayer.setVolume(volume, volume);
			mMediaPlayer.start();
		} catch (Exception ex) {
			DebugLog.ex("Error playing the alarm tone", ex);
			stopPlayer();
		}

		if (alarm.vibrate) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, 0);
		}
		mHandler.postDelayed(mKiller, ALARM_TIMEOUT_MINUTES * 60 * 1000L);
	}

	private void stopPlayer() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException ex) {
				DebugLog.w("Alarm tone player was not prepared", ex);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void stop() {
		stopPlayer();
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		mHandler.removeCallbacks(mKiller);
	}
}
