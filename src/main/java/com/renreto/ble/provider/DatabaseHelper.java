/*
 * Defines the SQLite schema behind the provider: database name and version, seven tables, their
 * column names and the positions readers use. SQLiteOpenHelper calls onCreate when the database
 * file does not yet exist, and it creates all seven tables in one pass. The INDEX_ constants give
 * a column's position in a SELECT * result, so they stay right only while the CREATE statements
 * keep their column order. onUpgrade runs instead of onCreate when DB_VERSION is raised on an
 * existing database.
 */
package com.renreto.ble.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Changing the name opens a new, empty database rather than renaming the old one.
	 */
	private static final String DB_NAME = "renreto";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database; onCreate runs
	 * only for a fresh one.
	 */
	private static final int DB_VERSION = 1;
	
	/**
	 * The names used here are declared further down; naming them through the class is what lets
	 * the compiler accept the forward reference, and as constants their values are already folded
	 * in. INTEGER PRIMARY KEY makes _id the rowid alias, so the row id insert returns equals _id.
	 */
	private static final String SQL_CREATE_DEVICE = "CREATE TABLE " + DatabaseHelper.TABLE_DEVICE + " (" +
													DatabaseHelper._ID + " INTEGER PRIMARY KEY, " +
													DatabaseHelper.DEVICE_ADDRESS + " TEXT, " +
													DatabaseHelper.DEVICE_NAME + " TEXT, " +
													DatabaseHelper.DEVICE_UUID + " TEXT, " +
													DatabaseHelper.DEVICE_MAJOR + " INTEGER, " +
													DatabaseHelper.DEVICE_MINOR + " INTEGER, " +
													DatabaseHelper.DEVICE_RSSI + " INTEGER, " +
													DatabaseHelper.DEVICE_TXPOWER + " INTEGER, " +
													DatabaseHelper.DEVICE_ACCURACY + " INTEGER, " +
													DatabaseHelper.DEVICE_PROXIMITY + " INTEGER, " +
													DatabaseHelper.DEVICE_TIME + " INTEGER )";
	/**
	 * NetworkClient reads this table's first row by position: _id 0, api_key 1, api_base_url 2.
	 */
	private static final String SQL_CREATE_API = "CREATE TABLE " + DatabaseHelper.TABLE_API + " (" +
													DatabaseHelper._ID + " INTEGER PRIMARY KEY, " +
													DatabaseHelper.API_KEY + " TEXT, " +
													DatabaseHelper.API_BASE_URL + " TEXT )";
	/**
	 * Column order gives INDEX_APPINFO_ 1 to 5: beacons, personas, discovery_enabled,
	 * scan_interval, scan_length, with interval before length, unlike the configuration table.
	 */
	private static final String SQL_CREATE_APPINFO = "CREATE TABLE " + DatabaseHelper.TABLE_APPINFO + " (" + 
													DatabaseHelper._ID + " INTEGER PRIMARY KEY, " +
													DatabaseHelper.APPINFO_BEACONS + " TEXT, " +
													DatabaseHelper.APPINFO_PERSONAS + " TEXT, " +
													DatabaseHelper.APPINFO_DISCOVERY_ENABLED + " INTEGER, " +
													DatabaseHelper.APPINFO_SCAN_INTERVAL + " INTEGER, " +
													DatabaseHelper.APPINFO_SCAN_LENGTH + " INTEGER )";
	/**
	 * Order here is discovery_enabled, scan_length, scan_interval, matching INDEX_CONF_ 1 to 3.
	 */
	private static final String SQL_CREATE_CONFIG = "CREATE TABLE " + DatabaseHelper.TABLE_CONFIGURATION + " (" +
													DatabaseHelper._ID + " INTEGER PRIMARY KEY, " +
													DatabaseHelper.CONF_DISCOVERY_ENABLED + " INTEGER, " +
													DatabaseHelper.CONF_SCAN_LENGTH + " INTEGER, " +
													DatabaseHelper.CONF_SCAN_INTERVAL + " INTEGER )";
	private static final String SQL_CREATE_BEACON = "CREATE TABLE " + DatabaseHelper.TABLE_BEACON + " (" +
													DatabaseHelper._ID + " INTEGER PRIMARY KEY, " +
													DatabaseHelper.BEACON_UUID + " TEXT, " +
													DatabaseHelper.BEACON_MAJOR + " INTEGER, " +
													DatabaseHelper.BEACON_MINOR + " INTEGER )";
	private static final String SQL_CREATE_REGISTRATION = "CREATE TABLE " + DatabaseHelper.TABLE_REGISTRATION + " (" + 
													DatabaseHelper._ID + " INTEGER PRIMARY KEY, " +
													DatabaseHelper.REG_PACKAGE_NAME + " TEXT, " +
													DatabaseHelper.REG_UUID_LIST + " TEXT )";
	private static final String SQL_CREATE_CRASH = "CREATE TABLE " + DatabaseHelper.TABLE_CRASH + " (" +
													DatabaseHelper._ID + " INTEGER PRIMARY KEY, " +
													DatabaseHelper.CRASH_THREAD + " TEXT, " +
													DatabaseHelper.CRASH_THROWABLE + " TEXT )";
	
	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_API = "api";
	public static final String TABLE_CONFIGURATION = "configuration";
	public static final String TABLE_BEACON = "beacon";
	public static final String TABLE_CRASH = "crash";
	public static final String TABLE_REGISTRATION = "registration";
	public static final String TABLE_APPINFO = "appinfo";
	
	/**
	 * _ID is the first column of every table, hence INDEX_ID 0 for each.
	 */
	public static final String _ID = "_id";
	
	public static final String DEVICE_ADDRESS = "address";
	public static final String DEVICE_NAME = "name";
	public static final String DEVICE_UUID = "uuid";
	public static final String DEVICE_MAJOR = "major";
	public static final String DEVICE_MINOR = "minor";
	public static final String DEVICE_RSSI = "rssi";
	public static final String DEVICE_TXPOWER = "txpower";
	public static final String DEVICE_ACCURACY = "accuracy";
	public static final String DEVICE_PROXIMITY = "proximity";
	public static final String DEVICE_TIME = "time";
	
	public static final String API_KEY = "api_key";
	public static final String API_BASE_URL = "api_base_url";
	
	public static final String CONF_DISCOVERY_ENABLED = "discovery_enabled";
	public static final String CONF_SCAN_LENGTH = "scan_length";
	public static final String CONF_SCAN_INTERVAL = "scan_interval";
	
	public static final String BEACON_UUID = "beacon_uuid";
	public static final String BEACON_MAJOR = "beacon_major";
	public static final String BEACON_MINOR = "beacon_minor";
	
	public static final String CRASH_THREAD = "thread";
	public static final String CRASH_THROWABLE = "throwable";
	
	public static final String REG_PACKAGE_NAME = "reg_package_name";
	public static final String REG_UUID_LIST = "reg_uuid_list";
	
	public static final String APPINFO_BEACONS = "appinfo_beacons";
	public static final String APPINFO_PERSONAS = "appinfo_personas";
	public static final String APPINFO_DISCOVERY_ENABLED = "appinfo_discovery_enabled";
	public static final String APPINFO_SCAN_INTERVAL = "appinfo_scan_interval";
	public static final String APPINFO_SCAN_LENGTH = "appinfo_scan_length";
	
	/**
	 * Positions are 0-based, as Cursor getters take them, and each table's values start at 1
	 * because _id sits at 0; e.g. cursor.getString(INDEX_API_BASE_URL) reads column 2 of an api
	 * row.
	 */
	public static final int INDEX_ID = 0;
	
	public static final int INDEX_DEVICE_ADDRESS = 1;
	public static final int INDEX_DEVICE_NAME = 2;
	public static final int INDEX_DEVICE_UUID = 3;
	public static final int INDEX_DEVICE_MAJOR = 4;
	public static final int INDEX_DEVICE_MINOR = 5;
	public static final int INDEX_DEVICE_RSSI = 6;
	public static final int INDEX_DEVICE_TXPOWER = 7;
	public static final int INDEX_DEVICE_ACCURACY = 8;
	public static final int INDEX_DEVICE_PROXIMITY = 9;
	public static final int INDEX_DEVICE_TIME = 10;
	
	public static final int INDEX_API_KEY = 1;
	public static final int INDEX_API_BASE_URL = 2;
	
	public static final int INDEX_CONF_DISCOVERY_ENABLED = 1;
	public static final int INDEX_CONF_SCAN_LENGTH = 2;
	public static final int INDEX_CONF_SCAN_INTERVAL = 3;
	
	public static final int INDEX_BEACON_UUID = 1;
	public static final int INDEX_BEACON_MAJOR = 2;
	public static final int INDEX_BEACON_MINOR = 3;
	
	public static final int INDEX_REG_PACKAGE_NAME = 1;
	public static final int INDEX_REG_UUIDLIST = 2;
	
	public static final int INDEX_CRASH_THREAD = 1;
	public static final int INDEX_CRASH_THROWABLE = 2;
	
	public static final int INDEX_APPINFO_BEACONS = 1;
	public static final int INDEX_APPINFO_PERSONAS = 2;
	public static final int INDEX_APPINFO_DISCOVERY_ENABLED = 3;
	public static final int INDEX_APPINFO_SCAN_INTERVAL = 4;
	public static final int INDEX_APPINFO_SCAN_LENGTH = 5;
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// These run inside the transaction SQLiteOpenHelper opens around onCreate, so if one fails
		// no table is kept and onCreate runs again on the next open.
		db.execSQL(SQL_CREATE_DEVICE);
		db.execSQL(SQL_CREATE_API);
		db.execSQL(SQL_CREATE_APPINFO);
		db.execSQL(SQL_CREATE_CONFIG);
		db.execSQL(SQL_CREATE_BEACON);
		db.execSQL(SQL_CREATE_REGISTRATION);
		db.execSQL(SQL_CREATE_CRASH);
}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
