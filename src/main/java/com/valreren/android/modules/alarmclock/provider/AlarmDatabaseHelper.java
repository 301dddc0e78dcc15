/*
 * Opens the "alarms.db" SQLite file at schema version 3. SQLiteOpenHelper calls onCreate for a new
 * file and onUpgrade for a file stored at a lower version, and both hand table work to
 * AlarmUtilities. commonInsert adds a row to the alarms table and returns the row's content URI.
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
import com.valreren.android.modules.alarmclock.model.Alarm;

/**
 * This is a wrapper class for the SQLiteDatabase creation, upgrade, and creation step.
 *
 */
class AlarmDatabaseHelper extends SQLiteOpenHelper {

	//database fields
	
	public Context mContext;
	
	public AlarmDatabaseHelper(Context context) {
		super(context, "alarms.db", null, 3);
		// Kept because onCreate, which gets no context argument, passes it to createTables.
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.v(" +++ onCreate({0}) +++ ", db);
		
		AlarmUtilities.createTables(db, mContext);
			
		DebugLog.v(" --- onCreate() --- ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.v(" +++ onUpgrade({0}, {1}, {2}) +++", db, oldVersion, newVersion);
		DebugLog.d("Upgrading alarms database from version {0} to {1}", oldVersion, newVersion);
		
	    //Upgrade from version 2 to 3 we added volume
		
	    if (oldVersion == 2) {
	        DebugLog.v("Database was up to date, adding new volume column");
	        // A version 2 file keeps its rows, and the DEFAULT clause gives each existing row a
	        // volume of 80.
	        db.execSQL("ALTER TABLE 'alarms' ADD COLUMN volume INTEGER DEFAULT 80;");
	    } else {
	        DebugLog.v("Database too old, dropping and recreating new");
	        // Any other older version, such as 1, loses all rows, because the tables are dropped
	        // and onCreate rebuilds them.
	        AlarmUtilities.dropTables(db);
	        onCreate(db);
	    }
	        
		DebugLog.v(" --- onUpgrade() --- ");
	}

	/**
	 * Common insertion helper
	 */
	Uri commonInsert(ContentValues initialValues) {
		DebugLog.v(" +++ commonInsert({0}) --- ", initialValues);
		
		SQLiteDatabase db = getWritableDatabase();
		// "message" is the null-column hack, so an empty ContentValues still inserts a row with
		// message set to NULL. insert reports failure as -1, so the check turns that into an
		// exception.
		long rowId = db.insert("alarms", "message", initialValues);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row");
		}
		DebugLog.v("Added alarm rowId = {0}", rowId);
		
		// Appends the new id, so row 12 gives the alarm content URI ending in /12.
		return ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, rowId);
	}
}
