package com.valreren.android.modules.weather.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valreren.android.library.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Public API for interacting with City data
 */
public final class Cities {

    /**
     * Sentinel id for a city that has no database row yet. City() starts with this value, and
     * deleteCities and updateCity do nothing when they receive it.
     */
    public static final int INVALID_CITY_ID = -1;

    private Cities() {
    }

    /**
     * Add a city to the forecast city database. Returns city id of the newly
     * created city.
     *
     * @param context an application context
     * @param city City object to add
     * @return the city id of the newly created city
     */
    public static int addCity(Context context, final City city) {
        ContentValues values = createContentValues(city);

        Uri uri = context.getContentResolver().insert(City.Columns.CONTENT_URI, values);

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("uri = " + uri);
        }

        // The provider returns the collection URI with the new row id appended, so parseId reads
        // that last segment (".../city/7" gives 7). The id is written back onto the passed city so
        // later updates and deletes hit that row.
        city.id = (int) ContentUris.parseId(uri);

        return city.id;
    }

    /**
     * Delete a city from the city database.
     *
     * @param context an application context
     * @param cityId the id of the city to delete, can pass INVALID_CITY_ID to do nothing
     */
    public static void deleteCities(Context context, int cityId) {
        if (cityId != INVALID_CITY_ID) {
            ContentResolver resolver = context.getContentResolver();
            // For cityId 7 this builds ".../city/7", which the provider matches as a single city.
            Uri cityUri = ContentUris.withAppendedId(City.Columns.CONTENT_URI, cityId);
            // The provider treats an empty selection as "match on id only", so only this one row
            // is deleted.
            resolver.delete(cityUri, "", null);
        }
    }

    /**
     * Update a city in the city database.
     *
     * @param context an application context
     * @param city the city to update
     */
    public static void updateCity(Context context, City city) {

        // A null city, or one that was never added, is skipped without any database call.
        if(city == null || city.id == INVALID_CITY_ID)
            return;

        ContentValues values = createContentValues(city);

        ContentResolver resolver = context.getContentResolver();
        Uri cityUri = ContentUris.withAppendedId(City.Columns.CONTENT_URI, city.id);
        // Updates must use the single-row URI, because the provider accepts updates only for
        // city/#.
        resolver.update(cityUri, values, null, null);
    }

    /**
     * Get a cursor over all cities in the city database.
     *
     * @param resolver content resolver
     * @return cursor over the cities ordered by position, or null on error
     */
    public static Cursor getCitiesCursor(ContentResolver resolver) {

        // This stays null if the query throws. The caller owns a non-null cursor and must close
        // it.
        Cursor cursor = null;

        try {

            cursor = resolver.query(City.Columns.CONTENT_URI, City.Columns.CITY_QUERY_COLUMNS,
                    null, null, City.Columns.DEFAULT_SORT_ORDER);

        } catch (final Exception ex) {

            if(DebugLog.isInDebugMode()) {

                DebugLog.ex("Error", ex);
            }
        }

        return cursor;
    }

    /**
     * Get the current city info of the city database.
     *
     * @param resolver content resolver
     * @return list of all cities currently in db
     */
    public static List<City> getCities(ContentResolver resolver) {
        List<City> list = new ArrayList<City>();
        Cursor cursor = null;

        try {
            cursor = resolver.query(City.Columns.CONTENT_URI, City.Columns.CITY_QUERY_COLUMNS,
                    null, null, City.Columns.DEFAULT_SORT_ORDER);

            // The loop is bounded by getCount, so an empty table yields an empty list. If anything
            // throws, the cities read so far are still returned.
            cursor.moveToFirst();

            int count = cursor.getCount();

            if (DebugLog.isInDebugMode()) {
                DebugLog.d("mCursor.getCount() = " + count);
            }

            // Extract the city information from the cursor
            for (int i = 0; i < count; i++) {
                City city = new City();
                DebugLog.d("cursor = " + cursor);
                // These fixed indexes only line up because the query used CITY_QUERY_COLUMNS in
                // that order.
                city.id = cursor.getInt(City.Columns.CITY_ID_INDEX);
                city.cityState = cursor.getString(City.Columns.CITY_STATE_INDEX);
                city.zip = cursor.getString(City.Columns.CITY_ZIP_INDEX);
                city.latitude = cursor.getString(City.Columns.CITY_LAT_INDEX);
                city.longitude = cursor.getString(City.Columns.CITY_LON_INDEX);
                city.position = cursor.getInt(City.Columns.CITY_POSITION_INDEX);

                if(DebugLog.isInDebugMode()) {
                    DebugLog.v("Forecast City " + i + " " + city);
                }

                list.add(city);
                cursor.moveToNext();
            }

        } catch (Exception ex) {

            if (DebugLog.isInDebugMode()) {
                DebugLog.ex("Error", ex);
            }

        } finally {

            if(cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Shared by insert and update. _ID is left out, so the database assigns it on insert and an
     * update never changes it. The capacity of 5 matches the five columns put.
     */
    private static ContentValues createContentValues(City city) {
        ContentValues values = new ContentValues(5);
        values.put(City.Columns.CITY_STATE, city.cityState);
        values.put(City.Columns.ZIP, city.zip);
        values.put(City.Columns.LON, city.longitude);
        values.put(City.Columns.LAT, city.latitude);
        values.put(City.Columns.POSITION, city.position);
        return values;
    }

    /**
     * This method is used to get the city information specified by the city ID
     * @param resolver A content resolver from a context
     * @param cityId   A city ID
     * @return The city object with all of the information from the database
     */
    public static City getCity(ContentResolver resolver, int cityId) {

        //Build a URL to use.
        Uri url = ContentUris.withAppendedId(City.Columns.CONTENT_URI, cityId);

        //Get a cursor from the provider.
        Cursor cursor = resolver.query(url, City.Columns.CITY_QUERY_COLUMNS, null, null, null);

        // This stays null when no row has this id or the provider returns no cursor.
        City city = null;

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                city = new City(cursor);
            }

            cursor.close();
        }

        return city;
    }
}
