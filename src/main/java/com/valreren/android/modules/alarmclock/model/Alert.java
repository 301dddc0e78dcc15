package com.valreren.android.modules.alarmclock.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * One tone of the "alerts" table. Built-in tones have no asset id; tones downloaded from the
 * alarm clock asset keep the id of their audio asset, its web address and their place in the feed.
 */
public final class Alert {

	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.galrevex.kdfw.modules.alarmclock.alerts/alert");

		public static final String ASSET_ID = "assetid";
		public static final String NAME = "name";
		public static final String WEB_URI = "weburi";
		public static final String ALERT_URI = "alerturi";
		public static final String POSITION = "position";

		public static final String[] ALERT_QUERY_COLUMNS = { _ID, ASSET_ID, NAME, WEB_URI, ALERT_URI, POSITION };
	}

	public int id;
	public String assetId;
	public String name;
	public Uri webUri;
	public Uri alertUri;
	public int position;

	public Alert(Context context) {
		id = -1;
		name = "";
	}

	/**
	 * Reads the current row of a cursor over ALERT_QUERY_COLUMNS.
	 */
	public Alert(Cursor c) {
		id = c.getInt(0);
		assetId = c.getString(1);
		name = c.getString(2);
		webUri = parse(c.getString(3));
		alertUri = parse(c.getString(4));
		position = c.getInt(5);
	}

	private static Uri parse(String uri) {
		return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
	}
}
