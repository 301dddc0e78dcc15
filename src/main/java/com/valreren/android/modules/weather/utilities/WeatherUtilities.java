/*
 * Builds and tears down the SQLite schema for stored weather cities: dropTables removes both the
 * old and the current city tables, and createTables makes the current table and seeds it with one
 * default city read from string resources. The CREATE TABLE has no IF NOT EXISTS clause, so
 * createTables throws on a database that already holds the table, and dropTables must run first
 * when rebuilding.
 */
package com.valreren.android.modules.weather.utilities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;

public abstract class WeatherUtilities {
    public static final String CITY_ID_NAME = "_id";
    public static final String FORECAST_DATABASE_NAME = "cities.db";
    public static final String URI_BASE = "com.galrevex.kdfw.modules.weather";
    public static final String OLD_CITIES_TABLE_NAME = "CSZLL";
    public static final String CITIES_TABLE_NAME = "cities";

    public static final int FORECAST_DATABASE_VERSION = 2;

    /**
     * IF EXISTS means a table that is missing raises no error, and a null database makes the
     * method do nothing.
     */
    public static void dropTables(SQLiteDatabase dataBase) {
        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ dropTables(" + dataBase + ") --- ");

        if (dataBase != null) {
            dataBase.execSQL("DROP TABLE IF EXISTS " + OLD_CITIES_TABLE_NAME);
            dataBase.execSQL("DROP TABLE IF EXISTS " + CITIES_TABLE_NAME);
        }
    }

    public static void createTables(Context context, SQLiteDatabase dataBase) {
        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ createTables(" + dataBase + ") +++ ");

        if (dataBase != null) {
            // Zip is UNIQUE, so inserting a second row with the same zip fails with a constraint
            // error.
            dataBase.execSQL("CREATE TABLE " + CITIES_TABLE_NAME + "("
                    + CITY_ID_NAME
                    + " INTEGER PRIMARY KEY, CityState TEXT NOT NULL, Zip TEXT NOT NULL UNIQUE, Lat TEXT NOT NULL, "
                    + "Lon TEXT NOT NULL, Position INTEGER);");

            // With a null context the table is still created but left without the default row.
            if (context != null) {
                String defaultZipcode = context
                        .getString(R.string.Default_Zipcode);
                String defaultWxLat = context
                        .getString(R.string.Default_WxLat);
                String defaultWxLong = context
                        .getString(R.string.Default_WxLong);
                String defaultWxCity = context
                        .getString(R.string.Default_WxCity);

                // Values are bound so quotes in city names cannot break the statement
                String insertStatement = "INSERT INTO " + CITIES_TABLE_NAME
                        + " (CityState, Zip, Lat, " + "Lon, Position) VALUES (?, ?, ?, ?, 0);";
                // The seeded city gets Position 0 and is the only row this method writes.
                dataBase.execSQL(insertStatement, new Object[] {
                        defaultWxCity, defaultZipcode, defaultWxLat, defaultWxLong });
            }
        }

        if (DebugLog.isInDebugMode())
            DebugLog.v(" ---  createTables() --- ");
    }
}
