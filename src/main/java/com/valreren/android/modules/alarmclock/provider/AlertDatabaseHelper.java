/*
 * Opens the same "alarms.db" file at version 3 as AlarmDatabaseHelper and creates or upgrades it
 * through the same AlarmUtilities calls. commonInsert adds rows to the alerts table for
 * AlertProvider. Debug messages are built only when DebugLog reports debug mode, which skips the
 * string concatenation otherwise.
 */
package com.valreren.android.modules.alarmclock.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.modules.alarmclock.AlarmUtilities;
import com.valreren.android.modules.alarmclock.model.Alert;

/**
 * This is a wrapper class for the SQLiteDatabase creation, upgrade, and creation step.
 *
 */
class AlertDatabaseHelper extends SQLiteOpenHelper {

	//database fields
	
	public Context mContext;
	
	public AlertDatabaseHelper(Context context) {
		// The file name and version match AlarmDatabaseHelper's, so whichever helper opens the
		// file first runs the create or upgrade step. The other helper then finds the file already
		// at version 3.
		super(context, "alarms.db", null, 3);
		
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onCreate(" + db + ") +++ ");
		
		AlarmUtilities.createTables(db, mContext);
		
		if (DebugLog.isInDebugMode()) DebugLog.v(" --- onCreate() --- ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onUpgrade(" + db + ", " + oldVersion + ", " + newVersion + ") +++ ");
		if (DebugLog.isInDebugMode()) DebugLog.d("Upgrading alert table from alarm database from version " + oldVersion + " to " + newVersion);
		
		// Upgrade from version 2 to 3 added volume to the shared alarms table, as in
		// AlarmDatabaseHelper; older files are dropped and recreated.
		if (oldVersion == 2) {
			db.execSQL("ALTER TABLE 'alarms' ADD COLUMN volume INTEGER DEFAULT 80;");
		} else {
			// For an older version such as 1, all tables are dropped and onCreate rebuilds them,
			// which discards the existing rows.
			AlarmUtilities.dropTables(db);
			onCreate(db);
		}
		
		if (DebugLog.isInDebugMode()) DebugLog.v(" --- onUpgrade() --- ");
	}

	/**
	 * Common insertion helper
	 */
	Uri commonInsert(ContentValues initialValues) {
		if (DebugLog.isInDebugMode()) DebugLog.v(" +++ commonInsert(" + initialValues + ") --- ");
		
		SQLiteDatabase db = getWritableDatabase();
		// With no null-column hack, an empty ContentValues makes insert fail and return -1, which
		// becomes an SQLException below.
		long rowId = db.insert("alerts", null, initialValues);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row");
		}
		if (DebugLog.isInDebugMode()) DebugLog.v("Added alert rowId = " + rowId);
		
		// For row 4, this returns the alert URI ending in /4, which AlertProvider.insert announces
		// to listeners.
		return ContentUris.withAppendedId(Alert.Columns.CONTENT_URI, rowId);
	}
}
