/*
 * Exposes the alarms table of AlarmDatabaseHelper through the content-provider interface, under
 * the authority "com.galrevex.kdfw.modules.alarmclock". Each call first maps its URI to ALARMS or
 * ALARM_ID and refuses any other shape. Query reads either all rows or the row whose _id is the
 * URI's last segment. Insert accepts only the collection URI, while update and delete accept only
 * a single-row URI. Every change is announced through the content resolver, and each returned
 * cursor watches its own URI so that it hears those announcements.
 */
package com.valreren.android.modules.alarmclock.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Serves the "alarms" table. "alarm" addresses all rows and "alarm/#" one row by _id.
 */
public class AlarmProvider extends ContentProvider {

	private static final int ALARMS = 1;

	private static final int ALARM_ID = 2;

	/**
	 * Starting from NO_MATCH makes any unregistered URI match as -1, which every method sends to
	 * its refusing branch.
	 */
	private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URL_MATCHER.addURI("com.galrevex.kdfw.modules.alarmclock", "alarm", ALARMS);
		// The "#" wildcard matches digits only, so "alarm/abc" is refused rather than looked up.
		URL_MATCHER.addURI("com.galrevex.kdfw.modules.alarmclock", "alarm/#", ALARM_ID);
	}

	private AlarmDatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new AlarmDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("alarms");
		switch (URL_MATCHER.match(url)) {
		case ALARMS:
			break;
		case ALARM_ID:
			qb.appendWhere("_id=?");
			// The builder puts this clause before the selection, so its value goes first.
			String[] args = new String[(selectionArgs != null) ? selectionArgs.length + 1 : 1];
			// Segment 0 is "alarm" and segment 1 is the id, so ".../alarm/5" yields "5".
			args[0] = url.getPathSegments().get(1);
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			selectionArgs = args;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		Cursor ret = qb.query(mOpenHelper.getReadableDatabase(), projectionIn, selection, selectionArgs, null, null, sort);
		if (ret != null) {
			// A cursor on "alarm" also hears notifications for "alarm/5", since a cursor's
			// notification observer includes descendant URIs.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}
		return ret;
	}

	@Override
	public String getType(Uri url) {
		switch (URL_MATCHER.match(url)) {
		case ALARMS: return "vnd.android.cursor.dir/alarms";
		case ALARM_ID: return "vnd.android.cursor.item/alarms";
		default: throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (URL_MATCHER.match(url) != ALARMS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		Uri newUrl = mOpenHelper.commonInsert(initialValues);
		getContext().getContentResolver().notifyChange(newUrl, null);
		return newUrl;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		if (URL_MATCHER.match(url) != ALARM_ID) {
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		// Only the id from the URI picks the row; where and whereArgs are ignored.
		int count = mOpenHelper.getWritableDatabase().update("alarms", values, "_id=?",
			new String[] { url.getPathSegments().get(1) });
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		if (URL_MATCHER.match(url) != ALARM_ID) {
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		int count = mOpenHelper.getWritableDatabase().delete("alarms", "_id=?",
			new String[] { url.getPathSegments().get(1) });
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
