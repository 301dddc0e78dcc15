/*
 * Edits one alarm in a form. onCreateView copies the fields of mAlarm into a time picker,
 * day-of-week toggles, a label field, sound and snooze rows and a volume bar; mAlarm is a new
 * Alarm unless one was passed to setAlarm before the view was built. Each editing widget's
 * listener writes its changes straight back into mAlarm. The sound and snooze rows open
 * single-choice dialogs backed by LabelsAndValues pairs, built once per view from the alerts
 * cursor and from string arrays. The sound dialog previews the tapped tone through mMediaPlayer,
 * which stopAlertPlayback releases on confirm, cancel, back and onPause.
 */
package com.valreren.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.alarmclock.AlarmUtilities;
import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.modules.alarmclock.model.Alarms;
import com.valreren.android.modules.alarmclock.model.Alert;
import com.valreren.android.modules.alarmclock.model.Alerts;
import com.valreren.android.modules.alarmclock.ui.AlarmBaseActivity;
import com.valreren.android.utilities.AnalyticsManager;

import java.util.Arrays;
import java.util.Locale;

public class AlarmSetupFragment extends BaseFragment
{
	/**
	 * Preview player for the sound dialog. It is null whenever nothing is previewing, because
	 * stopAlertPlayback releases it and nulls it, and onSoundItemClicked builds a fresh one on
	 * demand.
	 */
	protected MediaPlayer mMediaPlayer;
	
	/**
	 * Label/value pairs for the two choice dialogs. Both are filled at the end of onCreateView, so
	 * the dialogs can only open once the view exists.
	 */
	protected LabelsAndValues mSnoozeLAV, mSoundLAV;
	/**
	 * The alarm being edited. An id of -1 marks one not yet stored, which decides both the delete
	 * button's text and whether save adds or updates.
	 */
	protected Alarm mAlarm;
	
	public static AlarmSetupFragment newInstance(Asset asset) 
	{
		DebugLog.v(" +++ newInstance({0}) --- ", asset);
		
		 AlarmSetupFragment fragment = new AlarmSetupFragment();
		 BaseFragment.setupFragment(fragment, asset);
		 
		 return fragment;
	}
	
	@Override
	public boolean supportsRefresh()
	{
		return false;
	}
	
	@Override
	public boolean supportsWeatherBug()
	{
		return false;
	}
	
	@Override
	protected boolean supportsAboutMenuItem() 
	{
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		mMainView = inflater.inflate(R.layout.alarm_setup, null);
		
		Activity context = getActivity();
		
		// Keeps an alarm handed in through setAlarm; the form starts from a fresh Alarm only when
		// none was given.
		if(mAlarm == null)
			mAlarm = new Alarm(context.getApplicationContext());
		
		TimePicker picker = (TimePicker) mMainView.findViewById(R.id.alarm_time);
		picker.setCurrentHour(mAlarm.hour);
		picker.setCurrentMinute(mAlarm.minutes);
		picker.setIs24HourView(DateFormat.is24HourFormat(context));
		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() 
		{
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
			{
				mAlarm.hour		= hourOfDay;
				mAlarm.minutes	= minute;
			}
		});
		
		// DAY_TO_VIEW maps a calendar day key to a view id. Each mapped day view gets a click
		// toggle and its starting style from the alarm's day set.
		for(int i = 0; i < AlarmBaseActivity.DAY_TO_VIEW.size(); i++)
		{
			int key = AlarmBaseActivity.DAY_TO_VIEW.keyAt(i);
			TextView day = (TextView) mMainView.findViewById(AlarmBaseActivity.DAY_TO_VIEW.get(key));
			
			day.setOnClickListener(new View.OnClickListener() 
			{   
				@Override
				public void onClick(View v) 
				{
					onDaySelected(v);
				}
			});
			
			boolean isset = mAlarm.daysOfWeek.isSet(key);
			styleDayOfWeek(day, isset);
		}
		
		EditText name = (EditText) mMainView.findViewById(R.id.alarm_name);
		name.setText(mAlarm.label);
		name.addTextChangedListener(new TextWatcher() 
		{
			@Override public void afterTextChanged(Editable s) { }
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// The label is stored upper-cased on every keystroke, while the field itself keeps
				// the text as typed.
				mAlarm.label = s.toString().toUpperCase(Locale.getDefault());
			}
		});
		
		TextView sound = (TextView) mMainView.findViewById(R.id.alarm_sound);
		sound.setText(mAlarm.alarmTitle);
		sound.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				onSoundClicked();
			}
		});
		
		Resources r = getResources();
		TextView snooze = (TextView) mMainView.findViewById(R.id.alarm_snooze);
		snooze.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				onSnoozeClicked();
			}
		});
		// The snooze row text is built from the interval number plus a minutes suffix, through the
		// same method the snooze dialog uses after a choice.
		updateSnoozeText();
		
		SeekBar volume = (SeekBar) mMainView.findViewById(R.id.alarm_volume);
		volume.setProgress(mAlarm.volume);
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override public void onStopTrackingTouch(SeekBar seekBar) { }
			@Override public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				mAlarm.volume = progress;
			}
		});
		
		Button delete = (Button) mMainView.findViewById(R.id.alarm_delete);
		// An unsaved alarm (id -1) shows cancel, because for it the button only leaves the page.
		delete.setText(r.getString((mAlarm.id == -1) ? R.string.alarm_cancel : R.string.alarm_delete));
		delete.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				onDeleteClicked();
			}
		});
		
		Button save = (Button) mMainView.findViewById(R.id.alarm_save);
		save.setOnClickListener(new View.OnClickListener() 
		{   
			@Override
			public void onClick(View v) 
			{
				onSaveClicked();
			}
		});
		
		// Both lists are rebuilt each time the view is created; the sound list queries the alerts
		// cursor.
		mSoundLAV = getSoundLabelsAndValues();
		mSnoozeLAV	= getSnoozeLabelsAndValues(r);
		
		return mMainView;
	}
	
	@Override
	public void onPause() 
	{
		// Stops any preview so a tone started in the sound dialog does not keep playing after the
		// page leaves the foreground.
		stopAlertPlayback();
		super.onPause();
	}
	
	@SuppressLint("NewApi")
	protected void styleDayOfWeek(TextView day, boolean active)
	{
		// From Honeycomb on, the activated state marks a chosen day; older versions swap the
		// background drawable instead, with resource 0 clearing it.
		if (SharedUtilities.getSdkInt() >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			day.setActivated(active);
		}
		else
		{
			if(active)
				day.setBackgroundResource(R.drawable.blackbird_button_background);
			else
				day.setBackgroundResource(0);
		}
	}
	
	protected void onDaySelected(View day)
	{
		// Maps the clicked view's id back to its calendar day key by searching the map's values.
		// It then flips that day's bit in the alarm and restyles the view to match.
		int index = AlarmBaseActivity.DAY_TO_VIEW.indexOfValue(day.getId());
		int calDay = AlarmBaseActivity.DAY_TO_VIEW.keyAt(index);
		
		boolean checked = false;
		
		if(!mAlarm.daysOfWeek.isSet(calDay))
			checked = true;
		
		mAlarm.daysOfWeek.set(calDay, checked);
		
		styleDayOfWeek((TextView) day, checked);
	}
	
	protected void onDeleteClicked()
	{
		final Activity activity = getActivity();

		// A never-stored alarm has nothing to remove, so the page just closes without asking.
		if(mAlarm.id == -1)
		{
			activity.finish();
		}
		else
		{
			AlarmBaseActivity.showDeleteAlarmDialog(activity, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
                    Alarms.deleteAlarm(activity, mAlarm.id);
                    
                    // Close the alarm setup page
    				activity.finish();
				}
			});
		}
	}
	
	protected void onSaveClicked()
	{
		final Activity activity 	= getActivity();
		long timeInMilliseconds 	= 0;
		
		// Either call returns the time that the toast below reports.
		if (mAlarm.id == -1)
		{
			timeInMilliseconds = Alarms.addAlarm(activity, mAlarm);
		}
		else
		{
			timeInMilliseconds = Alarms.setAlarm(activity, mAlarm);
		}
		
        // Only enabled alarms get the confirmation toast; a disabled alarm is saved silently.
        if (mAlarm.enabled)
        {
        	AlarmUtilities.popAlarmSetToast(activity, timeInMilliseconds);
        }
        
        if (mAsset != null)
		    AnalyticsManager.statsCall(mAsset);
        
        // Close the alarm setup page
        activity.finish();
	}
	
	protected void onSnoozeClicked()
	{
		Activity activity = getActivity();
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int item) 
			{
				DebugLog.v(" +++ onClick(dialog, {0}) --- ", item);
				
				// The dialog reports a row index, and getValue turns it into minutes through the
				// parallel values array.
				mAlarm.snoozeInterval = getValue(item, mSnoozeLAV);
				updateSnoozeText();
				dialog.dismiss();
			}
		};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The preselected row is where the current interval's text appears among the values. For
		// example, with values {"5","10","15"} an interval of 10 checks row 1, while an interval
		// not in the list gives -1 and no row is checked.
		builder.setTitle(getString(R.string.snooze_duration_title)).setSingleChoiceItems(mSnoozeLAV.labels, 
				getPosition(mAlarm.snoozeInterval, mSnoozeLAV), listener).create().show();
	}
	
	protected void updateSnoozeText()
	{
		TextView snooze = (TextView) mMainView.findViewById(R.id.alarm_snooze);
		snooze.setText(mAlarm.snoozeInterval + " " + getResources().getString(R.string.minutes_upper));
	}
	
	protected void updateSoundText()
	{
		TextView sound = (TextView) mMainView.findViewById(R.id.alarm_sound);
		sound.setText(mAlarm.alarmTitle);
	}
	
	/**
	 * Compares the String form of any object against the values array, so it serves both the
	 * snooze number and the alert Uri. A miss returns -1 from indexOf; 0 is returned only if an
	 * exception is thrown before the search.
	 */
	protected int getPosition(Object snooze, LabelsAndValues lav)
	{
		int retInt = 0;
		try
		{
			String strValue = String.valueOf(snooze);
			retInt = Arrays.asList(lav.values).indexOf(strValue);
		}
		catch(Exception ex)
		{
			DebugLog.e("Error Parsing snooze value", ex);
		}
		    
		return retInt;
	}
	
	protected int getValue(int index, LabelsAndValues lav)
	{
		// Falls back to 5 when the index is out of range or the stored value is not an integer;
		// for example, a value of "abc" yields 5.
		int retInt = 5;
		
		try
		{
			retInt = Integer.parseInt(lav.values[index]);
		}
		catch(Exception ex)
		{
			DebugLog.e("Error Parsing snooze value", ex);
		}
		    
		return retInt;
	}
	
	protected void onSoundClicked()
	{
		Activity activity = getActivity();
		
		DialogInterface.OnClickListener onSoundItemClicked = new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				onSoundItemClicked(item);
			}
		};
		
		DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				// The tone is taken from the list's checked row when OK is pressed, not from the
				// last tap. A position outside the values, such as -1 when nothing is checked,
				// leaves the alarm's sound unchanged.
				int toneIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
				
				if(toneIndex >= 0 && toneIndex < mSoundLAV.values.length)
				{
					mAlarm.alarmTitle	= mSoundLAV.labels[toneIndex];
					mAlarm.alert 		= Uri.parse(mSoundLAV.values[toneIndex]);
				}
				
				// The preview is stopped before the dialog closes, whether or not a tone was
				// chosen.
				stopAlertPlayback();
				
				updateSoundText();
				dialog.dismiss();
			}
		};
			
		DialogInterface.OnClickListener onCanceled = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				stopAlertPlayback();
				dialog.dismiss();
			}
		};
				
		DialogInterface.OnKeyListener onKeyPressed = new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				switch(keyCode)
				{
					case KeyEvent.KEYCODE_BACK:
						stopAlertPlayback();
						break;
						
					default: break;
				}

				// Returning false lets the dialog still handle the back key and close after the
				// preview has stopped.
				return false;
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder
			.setTitle(getString(R.string.alarm_sound_upper))
			.setSingleChoiceItems(mSoundLAV.labels, getPosition(mAlarm.alert, mSoundLAV), onSoundItemClicked)
			.setPositiveButton(R.string.alarm_okay, onOK)
			.setNegativeButton(R.string.alarm_cancel, onCanceled)
			.setOnKeyListener(onKeyPressed)
			.create().show();
	}
	
	protected LabelsAndValues getSoundLabelsAndValues()
	{
		// Reads one Alert per cursor row in order, upper-casing its name as the label and keeping
		// its Uri string as the value. Rows without a Uri get the system default alarm tone, so a
		// later Uri.parse and playback have a real target. An empty cursor yields two empty
		// arrays.
		Cursor cursor = Alerts.getAlertsByPositionCursor(getActivity().getContentResolver());
		cursor.moveToFirst();
		
		int numberOfItems	= cursor.getCount();
		String[] labels		= new String[numberOfItems];
		String[] values		= new String[numberOfItems];
		
		for(int i = 0; i < numberOfItems; i++)
		{
			Alert item = new Alert(cursor);
			labels[i] = item.name.toUpperCase(Locale.getDefault());
			values[i] = (item.alertUri != null) ? item.alertUri.toString() : "";
			
			if(SharedUtilities.isNullOrEmpty(values[i]))
			{
				Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				values[i] = defaultUri.toString();
			}
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return new LabelsAndValues(labels, values);
	}
	
	protected LabelsAndValues getSnoozeLabelsAndValues(Resources r)
	{
		return new LabelsAndValues(r.getStringArray(R.array.snooze_duration_entries), r.getStringArray(R.array.snooze_duration_values));
	}
	
	protected void onSoundItemClicked(int item)
	{
		// Each tap releases the previous preview first. Because stopAlertPlayback always nulls the
		// field, a new player is built every time and gets exactly one data source.
		stopAlertPlayback();
		
		if (mMediaPlayer == null)
		{
			mMediaPlayer = new MediaPlayer();
			// A playback error releases the player; returning true marks the error as handled.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() 
			{
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					DebugLog.w("Error occurred while playing audio.");
					stopAlertPlayback();
					return true;
				}
			});
		}
		
		try
		{
			mMediaPlayer.setDataSource(getActivity(), Uri.parse(mSoundLAV.values[item]));
			// Plays once on the alarm stream after a blocking prepare; any failure along the way
			// is only logged.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
		catch(Exception ex)
		{
			DebugLog.ex("Error", ex);
		}
	}
	
	protected void stopAlertPlayback()
	{
		if (mMediaPlayer != null)
		{
			try
			{
				mMediaPlayer.stop();
			}
			catch(IllegalStateException ex)
			{
				// A preview that failed to load or play can't stop; release frees it all the same.
				DebugLog.ex("Error", ex);
			}
			// Release and the null reset run even when stop threw, so onSoundItemClicked always
			// starts from a new player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		// Hides the about and settings items when the inherited menu contains them.
		MenuItem menuItem = menu.findItem(R.id.menu_about);
		
		if(menuItem != null)
			menuItem.setVisible(false);
		
		menuItem = menu.findItem(R.id.menu_settings);
		if(menuItem != null)
			menuItem.setVisible(false);
	}
	
	/**
	 * Two parallel arrays: labels[i] is shown as a dialog row and values[i] is what that row
	 * stores. Both must have the same length and order.
	 */
	protected class LabelsAndValues
	{
		public String[] labels, values;
		
		public LabelsAndValues(String[] l, String[] v)
		{
			labels = l;
			values = v;
		}
	}
	
	/**
	 * The form reads mAlarm only while the view is built, so an alarm set afterwards is not
	 * displayed, although later edits are written to it.
	 */
	public void setAlarm(Alarm alarm)
	{
		mAlarm = alarm;
	}
}
