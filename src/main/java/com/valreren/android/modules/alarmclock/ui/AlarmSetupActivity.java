/*
 * Builds the alarm setup fragment for an existing alarm or a new one. An alarm in the launch
 * intent wins over one from saved state. With neither, a new alarm is created and enabled. Back
 * finishes the activity directly.
 */
package com.valreren.android.modules.alarmclock.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.ui.fragments.AlarmSetupFragment;

/**
 * Activity to proxy the creation of the alarm setup screen.
 * 
 */
public class AlarmSetupActivity extends AlarmBaseActivity {
	
	@Override
	protected Fragment onSetupNewInstance(Bundle savedInstance) {
		Bundle extras = getIntent().getExtras();
		Alarm alarm = null;
		
		if (savedInstance != null) {
			alarm = (Alarm) savedInstance.getParcelable("intent.extra.alarm");
		}
		
		if (extras != null) {
			alarm = (Alarm) extras.getParcelable("intent.extra.alarm");
		}
		
		if (alarm == null) {
			alarm = new Alarm(getApplicationContext());
			alarm.enabled = true;
		}
		
		final AlarmSetupFragment fragment = AlarmSetupFragment.newInstance(mAsset); 
		fragment.setAlarm(alarm);
		return fragment;
	}

	/**
	 * Finishes the activity instead of using the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
