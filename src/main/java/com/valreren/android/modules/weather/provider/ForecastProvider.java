/*
 * Serves the cities table of a SQLite database through a content provider with two URI forms: the
 * whole table (.../city) and one row by numeric id (.../city/#). Each operation matches the URI
 * and then works on the database from WeatherDatabaseHelper, which onCreate sets up. Queries
 * register their URI for change notification, and insert, update and delete call notifyChange.
 * Most database errors are logged and returned as null or 0, while unknown URIs in query, getType
 * and insert throw IllegalArgumentException.
 */
package com.valreren.android.modules.weather.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.modules.weather.model.City;

/**
 * This ContentProvider provides direct access to the City database
 */
public class ForecastProvider extends ContentProvider {


    /**
     * MIME type prefixes for the cities table
     */
    private static final String VND_ANDROID_CURSOR_DIR = "vnd.android.cursor.dir/";
    /**
     * getType adds the table name to these prefixes: dir for the whole table, item for a single
     * row.
     */
    private static final String VND_ANDROID_CURSOR_ITEM = "vnd.android.cursor.item/";

    /**
     * We set up these URLs to the ContentProvider to access the City database
     */
    private static final int CITIES = 1;
    private static final int CITY_ID = 2;

    /**
     * Our URL matcher
     */
    private static final UriMatcher URL_MATCHER;
    static {
        // With NO_MATCH, a URI that fits neither pattern matches as -1 and reaches the default
        // branch of each switch below.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI("com.galrevex.kdfw.modules.weather.cities", "city", CITIES);
        // The # wildcard matches only a segment of digits, so a CITY_ID URI carries a numeric id
        // in path segment 1.
        URL_MATCHER.addURI("com.galrevex.kdfw.modules.weather.cities", "city/#", CITY_ID);
    }

    /**
     * Our database helper (deals with creating, upgrading, etc)
     */
    private WeatherDatabaseHelper mOpenHelper;

    /**
     * Sets up member variable "mOpenHelper"
     *
     * @return always true
     */
    @Override
    public boolean onCreate() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ onCreate() --- ");
        }

        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new WeatherDatabaseHelper(getContext());
        return true;
    }


    @Override
    public Cursor query(final Uri url, final String[] a_projectionIn, final String a_selection,
                        final String[] a_selectionArgs, final String sort) {

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final int match = URL_MATCHER.match(url);

        switch (match) {

            case CITIES:

                // Tell the query builder what table to be querying
                qb.setTables(WeatherDatabaseHelper.CITIES);
                break;

            case CITY_ID:
                // Build the WHERE clause
                qb.setTables(WeatherDatabaseHelper.CITIES);
                qb.appendWhere(City.Columns._ID + "=");
                qb.appendWhere(url.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        Cursor ret = null;

        try {


            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

            // Get the database and run the query
            ret = qb.query(db, a_projectionIn, a_selection,
                    a_selectionArgs, null, null, sort);


            if (ret == null)
            {
                DebugLog.v("City.query: failed");
            }

            else
            {
                // Registers the requested URI so that notifyChange calls from the write methods
                // can reach observers of this cursor.
                ret.setNotificationUri(getContext().getContentResolver(), url);
            }

        } catch (final Exception ex) {

            DebugLog.ex("Error", ex);
        }

        return ret;
    }

    @Override
    public String getType(final Uri url)
    {
        String ret = null;
        int match = URL_MATCHER.match(url);

        switch (match) {

            case CITIES:
                ret = VND_ANDROID_CURSOR_DIR + WeatherDatabaseHelper.CITIES;
                break;

            case CITY_ID:
                ret = VND_ANDROID_CURSOR_ITEM + WeatherDatabaseHelper.CITIES;
                break;

            default:
                throw new IllegalArgumentException("Unknown URL");
        }

        return ret;
    }

    @Override
    public int update(final Uri url, final ContentValues values, final String where, final String[] whereArgs) {

        int count = 0;

        final int match = URL_MATCHER.match(url);

        try {
            // The database is opened inside the try, so a failure to open it is logged and update
            // returns 0.
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            switch (match)
            {
                case CITY_ID:
                    String segment = url.getPathSegments().get(1);
                    long rowId = Long.parseLong(segment);
                    // Only the id in the URI picks the row; the where and whereArgs parameters are
                    // not used. The result is 0 when no row has that id.
                    count = db.update(WeatherDatabaseHelper.CITIES, values, City.Columns._ID + "=" + rowId, null);

                    if(DebugLog.isInDebugMode())
                    {
                        DebugLog.v("*** notifyChange() rowId: "
                                + rowId + " url " + url);
                    }

                    // notify observers of the change
                    getContext().getContentResolver().notifyChange(url, null);
                    break;

                // The exception thrown here is inside the try, so the catch below logs it and the
                // caller receives 0 rather than an exception.
                default:
                    // only single cities can be updated
                    throw new UnsupportedOperationException("Cannot update URL: " + url);
            }

        } catch (final Exception ex) {

            DebugLog.ex("Error", ex);
        }

        return count;
    }

    @Override
    public Uri insert(final Uri url, final ContentValues initialValues) {

        // This check is outside the try, so a wrong URI reaches the caller as an exception.
        if (URL_MATCHER.match(url) != CITIES) {

            throw new IllegalArgumentException("Cannot insert into URL: " + url);

        }

        Uri newUrl = null;

        try {

            // commonInsert throws SQLException when SQLite returns a negative row id; the catch
            // then skips the notification, and null is returned.
            newUrl = mOpenHelper.commonInsert(initialValues);
            getContext().getContentResolver().notifyChange(newUrl, null);

        } catch (final Exception ex) {

            DebugLog.ex("Error", ex);
        }

        return newUrl;
    }

    @Override
    public int delete(final Uri url, String where, final String[] whereArgs)
    {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int count = 0;

        try {
            switch (URL_MATCHER.match(url))
            {
                case CITIES:
                    count = db.delete(WeatherDatabaseHelper.CITIES, where, whereArgs);
                    break;

                case CITY_ID:
                    final String segment = url.getPathSegments().get(1);

                    // Combines the id with any caller condition. Example: .../city/7 with where
                    // Zip=? gives _id=7 AND (Zip=?); Cities.deleteCities passes an empty string,
                    // which TextUtils.isEmpty treats as no condition, giving _id=7.
                    if (TextUtils.isEmpty(where))
                    {
                        where = City.Columns._ID + "=" + segment;
                    } else {
                        where = City.Columns._ID + "=" + segment + " AND (" + where + ")";
                    }
                    count = db.delete(WeatherDatabaseHelper.CITIES, where, whereArgs);
                    break;

                default:
                    throw new IllegalArgumentException("Cannot delete from URL: " + url);
            }

            // Runs after either branch, even when no row was deleted, and notifies on the URI the
            // caller passed.
            getContext().getContentResolver().notifyChange(url, null);
        } catch (final Exception ex) {
            DebugLog.ex("Error", ex);
        }

        // Number of rows removed; 0 when nothing matched and when an error or an unknown URI was
        // caught above.
        return count;
    }
}
