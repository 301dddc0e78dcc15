package com.valreren.android.modules.alarmclock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.galrevex.kdfw.R;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.modules.alarmclock.AlarmAlertWakeLock;
import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.modules.alarmclock.model.Alarms;
import com.valreren.android.modules.alarmclock.ui.AlarmAlertActivity;
import com.valreren.android.modules.alarmclock.ui.AlarmSetupActivity;

/**
 * Glue class: connects AlarmAlert IntentReceiver to AlarmAlert
 * activity.  Passes through the alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /** If the alarm is older than STALE_WINDOW, ignore. */
    private final static int STALE_WINDOW = 30 * 60 * 1000;

    @Override
	public void onReceive(final Context context, final Intent intent) {
        DebugLog.v("onReceive({0}, {1})", context, intent);

        // Hold a partial wake lock while the intent is handled.
        final PowerManager.WakeLock wakeLock = AlarmAlertWakeLock.createPartialWakeLock(context);
        wakeLock.acquire();

        // Perform the actual work on a background thread and release the wake lock afterwards.
        AsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                handleIntent(context, intent);
                wakeLock.release();
            }
        });
    }

    private void handleIntent(Context context, Intent intent) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ handleIntent(context, " + intent + ") +++ "); }

        if ("alarm_killed".equals(intent.getAction())) {
        	// The alarm has been killed, update the notification
        	updateNotification(context, (Alarm) intent.getParcelableExtra(
                    "intent.extra.alarm"),
                    intent.getIntExtra("alarm_killed_timeout", -1));
        	if (DebugLog.isInDebugMode()) { DebugLog.v("Alarms.ALARM_KILLED --- handleIntent() --- "); }
        	return;
        } else if ("cancel_snooze".equals(intent.getAction())) {
            final Alarm alarm;
            if (intent.hasExtra("intent.extra.alarm")) {
                alarm = intent.getParcelableExtra("intent.extra.alarm");
            } else {
                alarm = null;
            }

            if (alarm != null) {
                Alarms.disableSnoozeAlert(context, alarm.id);
                Alarms.setNextAlert(context);
            } else {
                if (DebugLog.isInDebugMode()) { DebugLog.w("Unable to parse Alarm from intent."); }
                Alarms.saveSnoozeAlert(context, -1, -1L);
            }

        	if (DebugLog.isInDebugMode()) { DebugLog.v("Alarms.CANCEL_SNOOZE --- handleIntent() --- "); }
        	return;
        } else if (!"com.galrevex.kdfw.modules.alarmclock.ALARM_ALERT".equals(intent.getAction())) {
        	// Unknown intent, bail.
        	if (DebugLog.isInDebugMode()) { DebugLog.v("Alarms.ALARM_ALERT_ACTION --- handleIntent() --- "); }
        	return;
        }

        final Alarm alarm;
        final byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
        if (data != null) {
            Parcel in = Parcel.obtain();
            in.unmarshall(data, 0, data.length);
            in.setDataPosition(0);
            alarm = Alarm.CREATOR.createFromParcel(in);
        } else {
            alarm = null;
        }

        if (alarm == null) {
            if (DebugLog.isInDebugMode()) { DebugLog.w("Failed to parse the alarm from the intent"); }
            // Make sure we set the next alert if needed.
            Alarms.setNextAlert(context);
            return;
        }
            
        // Disable the snooze alert for this alarm
        Alarms.disableSnoozeAlert(context, alarm.id);
        
        // Disable one-time alarms
        if (!alarm.daysOfWeek.isRepeatSet()) {
            Alarms.enableAlarm(context, alarm.id, false);
        } else {
            // Schedule the next alert for repeating alarms
            Alarms.setNextAlert(context);
        }

        // Get current time
        long now = System.currentTimeMillis();

        if (DebugLog.isInDebugMode()) { DebugLog.v("Recevied alarm set for " + alarm.time); }

        // Always verify the alarm.
        if (now > alarm.time + STALE_WINDOW) {
            if (DebugLog.isInDebugMode()) { DebugLog.v("Ignoring stale alarm"); }
        } else {
            // Maintain a cpu wake lock until user
            // so we don't go to sleep until they launch
        	// the full app
            AlarmAlertWakeLock.acquireCpuWakeLock(context);

            // Play alarm and launch alarm activity
            /* Close dialogs and window shade */
        	Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        	context.sendBroadcast(closeDialogs);
        	
            Intent playAlarm = new Intent("com.galrevex.kdfw.modules.alarmclock.ALARM_ALERT");
            playAlarm.putExtra("intent.extra.alarm", alarm);
            context.startService(playAlarm);

            // setup notification bar and popup an activity to turn off alarm while user is in a different app
            NotificationCompat.Builder mBuilder =
            	    new NotificationCompat.Builder(context)
            	    .setSmallIcon(R.drawable.icon)
            	    .setContentTitle(alarm.getLabelOrDefault(context))
            	    .setContentText(context.getString(R.string.alarm_notify_text));
            
            // Creates an Intent for the Activity
            Intent resultIntent = new Intent(context, AlarmAlertActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            resultIntent.putExtra("intent.extra.alarm", alarm);
            
            // The stack builder object will contain an artificial back stack for the started Activity.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(AlarmAlertActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The alarm ID is used as the notification ID.
            mNotificationManager.notify(alarm.id, mBuilder.build());
                    
            Intent alarmIntent = new Intent(context, AlarmAlertActivity.class);
            alarmIntent.putExtra("intent.extra.alarm", alarm);

            // This intent carries on a task to start this activity
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // Add flag for no user action
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            
            // Add flag for single top
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            // Add intent passalong if the app is running
            alarmIntent.putExtra("app_running", StepLeaderApplication.isAppRunning());
            context.startActivity(alarmIntent);

            if (DebugLog.isInDebugMode()) { DebugLog.v(" --- handleIntent() --- "); }
        }
    }
    
    private NotificationManager getNotificationManager(Context context) {
    	return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Replace the alarm's notification with one saying the alert has been silenced.
     * @param alarm Alarm that was killed.
     */
    private void updateNotification(
    		final Context context,
    		final Alarm      alarm,
    		final int        timeout) {
      DebugLog.v("updateNotification({0}, {1}, {2})", context, alarm, timeout);

      if (alarm == null) {
    	  if (DebugLog.isInDebugMode()) { DebugLog.v("Cannot update notification for killer callback"); }
    	  return;
      }
    	  
      // Launch SetAlarm when clicked.
      Intent viewAlarm = new Intent(context, AlarmSetupActivity.class);
      viewAlarm.putExtra("intent.extra.alarm", alarm);
      PendingIntent intent = PendingIntent.getActivity(context, alarm.id, viewAlarm, 0);

      // Update the notification to indicate that the alert has been silenced.
      String label = alarm.getLabelOrDefault(context);
      Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(label).setWhen(alarm.time)
          .setContentTitle(label)
          .setContentText(context.getString(R.string.alarm_alert_alert_silenced, timeout))
          .setContentIntent(intent).build();
      notification.flags |= Notification.FLAG_AUTO_CANCEL;

      // Cancel the original notification before posting the plain "killed" notification.
      NotificationManager notificationManager = getNotificationManager(context);
      notificationManager.cancel(alarm.id);
      notificationManager.notify(alarm.id, notification);
    }
}
