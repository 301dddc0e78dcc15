/*
 * Abstract base for alarm screens that adds shared helpers: a map from Calendar weekdays to day
 * view ids, a menu hook that hides the refresh item, a holder pairing a view id with a content
 * description id, and a dialog that deletes an alarm after confirmation.
 */
package com.valreren.android.modules.alarmclock.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;

import com.galrevex.kdfw.R;
import com.valreren.android.modules.alarmclock.model.Alarms;
import com.valreren.android.ui.BaseFragmentActivity;

import java.util.Calendar;

public abstract class AlarmBaseActivity extends BaseFragmentActivity {
	/**
	 * Keys are Calendar.SUNDAY through SATURDAY; get on any other key returns SparseIntArray's
	 * default of 0.
	 */
	public final static SparseIntArray DAY_TO_VIEW;
	static {
		DAY_TO_VIEW = new SparseIntArray();
		DAY_TO_VIEW.put(Calendar.SUNDAY, R.id.sun);
		DAY_TO_VIEW.put(Calendar.MONDAY, R.id.mon);
		DAY_TO_VIEW.put(Calendar.TUESDAY, R.id.tue);
		DAY_TO_VIEW.put(Calendar.WEDNESDAY, R.id.wed);
		DAY_TO_VIEW.put(Calendar.THURSDAY, R.id.thu);
		DAY_TO_VIEW.put(Calendar.FRIDAY, R.id.fri);
		DAY_TO_VIEW.put(Calendar.SATURDAY, R.id.sat);
	}
	
	// --------------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// setup the menu
		boolean result = super.onCreateOptionsMenu(menu);
		// The menu is only changed when the superclass reports it will be shown.
		if(result) {
			// hide the refresh menu item
			MenuItem menuItem = menu.findItem(R.id.menu_refresh);
			if(menuItem != null)
				menuItem.setVisible(false);
		}
		return result;
	}
	
	// --------------------------------------------------------------------------------------------------
	static public class ViewPropHolder {
		public final int viewId;
		public final int contentDescId;

		public ViewPropHolder(final int id, final int contentDesc) {
			viewId = id;
			contentDescId = contentDesc;
		}
	}
	
	// --------------------------------------------------------------------------------------------------
	public static void showDeleteAlarmDialog(final Context context, final int alarmId) {
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Alarms.deleteAlarm(context, alarmId);
			}
		};
		showDeleteAlarmDialog(context, onClick);
	}

	// --------------------------------------------------------------------------------------------------
	public static void showDeleteAlarmDialog(Context context, DialogInterface.OnClickListener onClick) {
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.delete_alarm)).
			setMessage(context.getString(R.string.delete_alarm_confirm)).
			setPositiveButton(android.R.string.ok, onClick).
			setNegativeButton(android.R.string.cancel, null).show();
	}
}
