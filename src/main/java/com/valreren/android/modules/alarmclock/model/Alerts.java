/*
 * Alerts wraps queries and writes on the alerts provider address. A tone counts as downloaded when
 * its asset id is not null, and WHERE_CUSTOM expresses this for both the custom query and the bulk
 * delete. The methods that return a cursor leave closing it to the caller, while getAlert reads
 * one row and closes its own cursor.
 */
package com.valreren.android.modules.alarmclock.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Reads and writes the tones of AlertProvider.
 */
public final class Alerts {

	private static final String WHERE_CUSTOM = Alert.Columns.ASSET_ID + " IS NOT NULL";

	private Alerts() {}

	/**
	 * All tones, built-in ones first, then the downloaded ones in feed order.
	 */
	public static Cursor getAlertsByPositionCursor(ContentResolver resolver) {
		// The built-in tones all have position 0, as AlarmUtilities.createTables stores them, so
		// _id breaks the tie and keeps their insertion order with the phone default first.
		return resolver.query(Alert.Columns.CONTENT_URI, Alert.Columns.ALERT_QUERY_COLUMNS, null, null,
			Alert.Columns.POSITION + ", " + Alert.Columns._ID);
	}

	/**
	 * The downloaded tones.
	 */
	public static Cursor getCustomAlertsCursor(ContentResolver resolver) {
		return resolver.query(Alert.Columns.CONTENT_URI, Alert.Columns.ALERT_QUERY_COLUMNS, WHERE_CUSTOM, null,
			Alert.Columns.POSITION);
	}

	/**
	 * The downloaded tone of the given audio asset, or null.
	 */
	public static Alert getAlert(ContentResolver resolver, String assetId) {
		Alert alert = null;
		// The asset id is bound as a selection argument, and the first matching row is returned if
		// several rows share it.
		Cursor cursor = resolver.query(Alert.Columns.CONTENT_URI, Alert.Columns.ALERT_QUERY_COLUMNS,
			Alert.Columns.ASSET_ID + "=?", new String[] { assetId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alert = new Alert(cursor);
			}
			cursor.close();
		}
		return alert;
	}

	/**
	 * A null URI is stored as SQL NULL, which the cursor constructor of Alert reads back as null.
	 */
	public static void addAlert(Context context, Alert alert) {
		ContentValues values = new ContentValues(5);
		values.put(Alert.Columns.ASSET_ID, alert.assetId);
		values.put(Alert.Columns.NAME, alert.name);
		values.put(Alert.Columns.WEB_URI, (alert.webUri != null) ? alert.webUri.toString() : null);
		values.put(Alert.Columns.ALERT_URI, (alert.alertUri != null) ? alert.alertUri.toString() : null);
		values.put(Alert.Columns.POSITION, alert.position);
		context.getContentResolver().insert(Alert.Columns.CONTENT_URI, values);
	}

	/**
	 * Deletes the tones stored at the given file address.
	 */
	public static void deleteAlert(Context context, String alertUri) {
		// The stored string must match the given URI text exactly; a different spelling of the
		// same address deletes nothing.
		context.getContentResolver().delete(Alert.Columns.CONTENT_URI, Alert.Columns.ALERT_URI + "=?",
			new String[] { alertUri });
	}

	public static void deleteAllCustomAlerts(Context context) {
		// Removes every downloaded tone and keeps the built-in ones, because those have no asset
		// id.
		context.getContentResolver().delete(Alert.Columns.CONTENT_URI, WHERE_CUSTOM, null);
	}
}
