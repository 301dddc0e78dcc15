/*
 * Alarm list screen, whose content fragment is an AlarmListFragment built from the inherited
 * mAsset.
 */
package com.valreren.android.modules.alarmclock.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class AlarmListActivity extends AlarmBaseActivity {
	public static final String PREFERENCES = "AlarmClock";

	@Override
	protected Fragment onSetupNewInstance(Bundle savedInstance) {
		return AlarmListFragment.newInstance(mAsset);
	}
}
