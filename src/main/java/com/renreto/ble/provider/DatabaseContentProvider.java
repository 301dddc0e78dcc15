package com.renreto.ble.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.renreto.ble.Utils;

import java.util.HashMap;

public class DatabaseContentProvider extends ContentProvider {
	
	/**
	 * Codes returned by sUriMatcher.match; each pairs with the path of the same name below and
	 * selects one table in the switches.
	 */
	public static final int DEVICE = 1;
	public static final int API = 2;
	public static final int CONFIGURATION = 3;
	public static final int BEACON = 4;
	public static final int CRASH = 5;
	public static final int REGISTRATION = 6;
	public static final int APPINFO = 7;
	
	/**
	 * Each path equals the matching DatabaseHelper.TABLE_ name, e.g. "api".
	 */
	public static final String DEVICE_PATH = "device";
	public static final String API_PATH = "api";
	public static final String CONFIGURATION_PATH = "configuration";
	public static final String BEACON_PATH = "beacon";
	public static final String CRASH_PATH = "crash";
	public static final String REGISTRATION_PATH = "registration";
	public static final String APPINFO_PATH = "appinfo";
	
	private static HashMap<String, String> projectionMap;
	private DatabaseHelper mOpenHelper;
	/**
	 * Static but rebuilt by each onCreate; the URI methods depend on onCreate having run, which
	 * the platform does before routing calls here.
	 */
	private static UriMatcher sUriMatcher;
	/**
	 * Reassigned by every operation; after the first open getWritableDatabase returns the helper's
	 * cached connection.
	 */
	private SQLiteDatabase db;
	
	@Override
	public boolean onCreate() {
		boolean result = true;
		String authority = getAuthority(getContext());
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(authority, DEVICE_PATH, DEVICE);
		sUriMatcher.addURI(authority, API_PATH, API);
		sUriMatcher.addURI(authority, CONFIGURATION_PATH, CONFIGURATION);
		sUriMatcher.addURI(authority, BEACON_PATH, BEACON);
		sUriMatcher.addURI(authority, CRASH_PATH, CRASH);
		sUriMatcher.addURI(authority, REGISTRATION_PATH, REGISTRATION);
		sUriMatcher.addURI(authority, APPINFO_PATH, APPINFO);
		// A failure building the helper is printed and reported as false; mOpenHelper then stays
		// null, which the other methods check.
		try {
			mOpenHelper = new DatabaseHelper(getContext());
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	private static final String getAuthority(Context context) {
		// Example: package com.example.app gives authority com.example.app.SlibleContentProvider;
		// it has to equal the authority the provider is registered under for resolver calls to
		// reach it.
		return Utils.getAppPackageName(context) + ".SlibleContentProvider";
	}
	
	public static final Uri getUri(Context context, String path) {
		return context == null ? null : Uri.parse("content://" + getAuthority(context) + "/" + path);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		if (mOpenHelper != null) {
			// Opened writable even for reads, so the first call of any method may create the
			// tables through DatabaseHelper.onCreate.
			db = mOpenHelper.getWritableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			switch (sUriMatcher.match(uri)) {
			case DEVICE:
				qb.setTables(DatabaseHelper.TABLE_DEVICE);
				break;
			case API:
				qb.setTables(DatabaseHelper.TABLE_API);
				break;
			case CONFIGURATION:
				qb.setTables(DatabaseHelper.TABLE_CONFIGURATION);
				break;
			case BEACON:
				qb.setTables(DatabaseHelper.TABLE_BEACON);
				break;
			case CRASH:
				qb.setTables(DatabaseHelper.TABLE_CRASH);
				break;
			case REGISTRATION:
				qb.setTables(DatabaseHelper.TABLE_REGISTRATION);
				break;
			case APPINFO:
				qb.setTables(DatabaseHelper.TABLE_APPINFO);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			qb.setProjectionMap(projectionMap);
	
			// With a null projection every column comes back in table order, which the
			// DatabaseHelper INDEX_ constants rely on.
			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	
			// The cursor is then told when notifyChange is later called for this URI, as insert
			// and update do.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		if (mOpenHelper != null) {
			db = mOpenHelper.getWritableDatabase();
			long rowId;
			switch (sUriMatcher.match(uri)) {
			case DEVICE:
				rowId = db.insert(DatabaseHelper.TABLE_DEVICE, null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				resultUri = Uri.parse(DatabaseHelper.TABLE_DEVICE + "/" + rowId);
				break;
			case API:
				rowId = db.insert(DatabaseHelper.TABLE_API, null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				resultUri = Uri.parse(DatabaseHelper.TABLE_API + "/" + rowId);
				break;
			case CONFIGURATION:
				rowId = db.insert(DatabaseHelper.TABLE_CONFIGURATION, null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				resultUri = Uri.parse(DatabaseHelper.TABLE_CONFIGURATION + "/" + rowId);
				break;
			case BEACON:
				rowId = db.insert(DatabaseHelper.TABLE_BEACON, null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				resultUri = Uri.parse(DatabaseHelper.TABLE_BEACON + "/" + rowId);
				break;
			case CRASH:
				rowId = db.insert(DatabaseHelper.TABLE_CRASH, null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				resultUri = Uri.parse(DatabaseHelper.TABLE_CRASH + "/" + rowId);
				break;
			case REGISTRATION:
				rowId = db.insert(DatabaseHelper.TABLE_REGISTRATION, null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				resultUri = Uri.parse(DatabaseHelper.TABLE_REGISTRATION + "/" + rowId);
				break;
			case APPINFO:
				rowId = db.insert(DatabaseHelper.TABLE_APPINFO, null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				resultUri = Uri.parse(DatabaseHelper.TABLE_APPINFO + "/" + rowId);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}
		return resultUri;
	}
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// Returns the count of rows removed; a null where clause removes every row of the table.
		int count = 0;
		if (mOpenHelper == null) {
			count = 0;
		} else {
			db = mOpenHelper.getWritableDatabase();
			switch (sUriMatcher.match(uri)) {
			case DEVICE:
				count = db.delete(DatabaseHelper.TABLE_DEVICE, where, whereArgs);
				break;
			case API:
				count = db.delete(DatabaseHelper.TABLE_API, where, whereArgs);
				break;
			case CONFIGURATION:
				count = db.delete(DatabaseHelper.TABLE_CONFIGURATION, where,
						whereArgs);
				break;
			case BEACON:
				count = db.delete(DatabaseHelper.TABLE_BEACON, where,
						whereArgs);
				break;
			case CRASH:
				count = db.delete(DatabaseHelper.TABLE_CRASH, where, whereArgs);
				break;
			case REGISTRATION:
				count = db.delete(DatabaseHelper.TABLE_REGISTRATION, where, whereArgs);
				break;
			case APPINFO:
				count = db.delete(DatabaseHelper.TABLE_APPINFO, where,
						whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}
		return count;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		if (mOpenHelper == null) {
			count = 0;
		} else {
			db = mOpenHelper.getWritableDatabase();
			switch (sUriMatcher.match(uri)) {
			case DEVICE:
				count = db.update(DatabaseHelper.TABLE_DEVICE, values, where, whereArgs);
				break;
			case API:
				count = db.update(DatabaseHelper.TABLE_API, values, where, whereArgs);
				break;
			case CONFIGURATION:
				count = db.update(DatabaseHelper.TABLE_CONFIGURATION, values, where,
						whereArgs);
				break;
			case CRASH:
				count = db.update(DatabaseHelper.TABLE_CRASH, values, where, whereArgs);
				break;
			case REGISTRATION:
				count = db.update(DatabaseHelper.TABLE_REGISTRATION, values, where, whereArgs);
				break;
			case APPINFO:
				count = db.update(DatabaseHelper.TABLE_APPINFO, values, where,
						whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			// Observers of the URI are notified after each matched update, even when no row
			// changed.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
