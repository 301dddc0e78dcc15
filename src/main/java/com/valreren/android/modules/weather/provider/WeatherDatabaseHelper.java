package com.valreren.android.modules.weather.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.modules.weather.utilities.WeatherUtilities;

/**
 * This class handles creating, upgrading, and opening the database
 */
class WeatherDatabaseHelper extends SQLiteOpenHelper {


    /**
     * File name of database
     */
    private static final String DATABASE_NAME = "cities.db";

    /**
     * Database version
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Cities table name
     */
    public static final String CITIES = "cities";

    /**
     * Context used to create the tables
     */
    private Context mContext = null;

    /**
     * calls base class to construct database name and version
     * also saves off context
     */
    public WeatherDatabaseHelper(final Context context) {
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade, which discards all data.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Kept because WeatherUtilities.createTables needs a context when onCreate runs later.
        mContext = context;
    }

    /**
     * On creation of database (IE during init), we call createTables
     *
     * @param db the database being created
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ onCreate(" + db + ") +++ ");
        }

        // Create table to hold all weather data
        WeatherUtilities.createTables(mContext, db);

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- onCreate() --- ");
        }
    }

    /**
     * Every version change drops the tables and recreates them, so all stored cities are lost.
     * Nothing is migrated.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int currentVersion) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ onUpgrade(" + db + ", " + oldVersion + ", "
                    + currentVersion + ") +++ ");

            DebugLog.d("Upgrading forecast database from version " + oldVersion + " to "
                    + currentVersion + ", which will destroy all old data");
        }

        // Kill the table and existing data
        WeatherUtilities.dropTables(db);

        // Recreate the database with new version
        onCreate(db);

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- onUpgrade() --- ");
        }
    }

    /**
     * Inserts a city into the database and returns the Uri for the city
     *
     * @param values values to use for the city row.
     * @return the Uri of the city created
     */
    Uri commonInsert(final ContentValues values) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ commonInsert(" + values + ") --- ");
        }

        // SQLiteDatabase.insert returns -1 on failure, which is turned into an exception that the
        // provider's insert logs.
        long rowId = getWritableDatabase().insert(CITIES, null, values);

        if (rowId < 0) {
            throw new SQLException("Failed to insert row");
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("Added city rowId = " + rowId);
        }

        // Cities.addCity reads the new id back from this URI with ContentUris.parseId.
        return ContentUris.withAppendedId(City.Columns.CONTENT_URI, rowId);
    }

}
