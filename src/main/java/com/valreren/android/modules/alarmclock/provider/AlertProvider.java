/*
 * Exposes the alerts table as a content provider. A static UriMatcher sorts each URI into either
 * the whole table or a single row by id, and every operation goes through the AlertDatabaseHelper
 * created in onCreate. Writes call notifyChange on the URI they touched, and query registers its
 * cursor on its URI, so open cursors learn of later changes. Failures inside the try blocks are
 * logged and leave a 0 count or a null result.
 */
package com.valreren.android.modules.alarmclock.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;

public class AlertProvider extends ContentProvider {

	private AlertDatabaseHelper mOpenHelper;
	
	private static final UriMatcher URL_MATCHER;

	/**
	 * Match code for the table path; ALERT_ID is the code for a path ending in a numeric id.
	 */
	private static final int ALERTS = 1;
	
	private static final int ALERT_ID = 2;

	/*
	 * Updates a single alert record. This function also handles content notification.
	 */

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {

		int count = 0;

		int match = URL_MATCHER.match(url);

		try {

			SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			switch (match) {

			//update a single alert
			
			case ALERT_ID:
			{
				// Only the path id selects the row, so "alert/9" updates the row with _id=9.
				String segment = url.getPathSegments().get(1);
				long rowId = Long.parseLong(segment);
				count = db.update("alerts",
						values, "_id=" + rowId, null);
				
				if (DebugLog.isInDebugMode()) DebugLog.v("*** notifyChange() rowId: " + rowId + " url " + url);
				getContext().getContentResolver().notifyChange(url, null);
				break;
			}
			// This exception is caught below along with any NumberFormatException from an id too
			// large for a long, so the method returns 0.
			default: throw new UnsupportedOperationException(
					"Cannot update URL: " + url);
			}
		} catch (Exception ex) {
			DebugLog.ex("Error", ex);
		}

		return count;
	}

	/*
	 * notify any provider listeners
	 */

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {

		// This check is outside the try, so a wrong URI reaches the caller as an exception.
		if (URL_MATCHER.match(url) != ALERTS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		// Insert into database
		
		Uri newUrl = null;

		try {

			newUrl = mOpenHelper.commonInsert(initialValues);
			// Listeners are notified on the new row's URI rather than the table URI passed in.
			getContext().getContentResolver().notifyChange(newUrl, null);

		} catch (Exception ex) {
			
			DebugLog.ex("Error", ex);
		}

		// Return new URI
		return newUrl;
	}


	@Override
	public int delete(Uri url, String where, String[] whereArgs) {

		int count = 0;

		try {

			SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			//switch on match
			
			switch (URL_MATCHER.match(url)) {
			
			case ALERTS:
				count = db.delete("alerts", where, whereArgs);
				break;

			case ALERT_ID:
			{
				String segment = url.getPathSegments().get(1);
				
				long rowId = Long.parseLong(segment);
				if (DebugLog.isInDebugMode()) DebugLog.d("Row Id = " + rowId);
				
				// The path id is ANDed with any caller selection, so id 7 with where "x" becomes
				// "_id=7 AND (x)".
				if (TextUtils.isEmpty(where)) {
					where = "_id=" + segment;
				} else {
					where = "_id=" + segment
							+ " AND (" + where + ")";
				}
				count = db.delete("alerts", where,
						whereArgs);
				break;
			}
			// Because it is thrown inside the try, this is logged, the notification is skipped and
			// 0 is returned.
			default: throw new IllegalArgumentException("Cannot delete from URL: " + url);
			}

			//notify listeners
			getContext().getContentResolver().notifyChange(url, null);

		}
		catch (Exception ex) {
			DebugLog.ex("Error", ex);
		}

		return count;
	}

	
	@Override
	public boolean onCreate() {
		
		if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onCreate() --- ");
		// Building the helper does not open the file; that happens on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new AlertDatabaseHelper(getContext());
		return true;
	}

	
	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sort) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch(URL_MATCHER.match(url)) {

		case ALERTS:
			qb.setTables("alerts");
			break;
		case ALERT_ID:
			qb.setTables("alerts");
			// The builder joins this clause with the caller's selection using AND, so "alert/3"
			// restricts the query to _id=3.
			qb.appendWhere("_id=");
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		default: throw new IllegalArgumentException("Unknown URL " + url);
		}

		Cursor ret = null;

		try {

			SQLiteDatabase db = mOpenHelper.getReadableDatabase();

			ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, sort);

			if (ret == null) {

				DebugLog.v("Alerts.query: failed");
			} else {

				// The cursor is tied to this URI, so a notifyChange on it, or on a row URI under
				// it, marks the cursor as changed.
				ret.setNotificationUri(getContext().getContentResolver(), url);
			}
		}
		catch (Exception ex) {

			DebugLog.ex("Error", ex);
		}

		return ret;
	}

	@Override
	public String getType(Uri url) {
		
		int match = URL_MATCHER.match(url);
		switch (match) {
		
		// The directory type covers the whole table and the item type covers one row.
		case ALERTS: return "vnd.android.cursor.dir/alerts";
		case ALERT_ID: return "vnd.android.cursor.item/alerts";
		default: throw new IllegalArgumentException("Unknown URL");
		}
	}

	static {

		// -1 is what match returns for a URI that fits neither pattern, and each switch sends that
		// value to its default branch.
		URL_MATCHER = new UriMatcher(-1);
		URL_MATCHER.addURI("com.galrevex.kdfw.modules.alarmclock.alerts", "alert", ALERTS);
		// "#" accepts only digits, so path segment 1 is numeric whenever ALERT_ID matches.
		URL_MATCHER.addURI("com.galrevex.kdfw.modules.alarmclock.alerts", "alert/#", ALERT_ID);
	}
}
