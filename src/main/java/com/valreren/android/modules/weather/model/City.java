/*
 * Models one city as stored in the cities provider: a row id, a city-state label, zip, coordinates
 * kept as strings, a list position and three URL strings. A City is built from a provider cursor
 * row, from a CityItem or from a Parcel. The nested Columns class fixes the content URI, the
 * column names and the cursor indexes that the cursor constructor reads by. Parcel writing and
 * reading must keep the same field order after the GenericAsset part.
 */
package com.valreren.android.modules.weather.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.valreren.android.library.uberfeed.assets.GenericAsset;
import com.valreren.android.library.uberfeed.feed.misc.CityItem;

/**
 * Forecast City object
 */
public final class City extends GenericAsset {

    /**
     * Row id from the provider's _id column; -1 means not stored, and Cities.updateCity skips a
     * city with that id.
     */
    public int id;
    public String cityState;
    public String zip;
    public String longitude;
    public String latitude;
    /**
     * Sort key for the city list, since the provider's default sort order is Position ascending.
     */
    public int position;
    /**
     * These three URL fields are not table columns: the cursor and CityItem constructors leave
     * them null, and only the Parcel path carries them.
     */
    public String conditionsUrl;
    public String forecastUrl;
    public String hourlyUrl;


    /**
     * Helper functions to create City from cursor
     */
    public City(Cursor cursor) {
        // Reads by fixed index, so the cursor must come from a query with
        // Columns.CITY_QUERY_COLUMNS, whose order _ID, CityState, Zip, Lat, Lon, Position gives
        // indexes 0 to 5; a different projection would fill the wrong fields or throw.
        id = cursor.getInt(Columns.CITY_ID_INDEX);
        cityState = cursor.getString(Columns.CITY_STATE_INDEX);
        zip = cursor.getString(Columns.CITY_ZIP_INDEX);
        longitude = cursor.getString(Columns.CITY_LON_INDEX);
        latitude = cursor.getString(Columns.CITY_LAT_INDEX);
        position = cursor.getInt(Columns.CITY_POSITION_INDEX);
    }

    /**
     * Starts unsaved: -1 is the same value as Cities.INVALID_CITY_ID, and position stays 0.
     */
    public City() {
        id = -1;
    }

    /**
     * Copies only the name, zip and coordinates, so the result has id -1 and position 0 until
     * Cities.addCity inserts it and sets its id.
     */
    public City(CityItem cityItem) {
        this();
        cityState = cityItem.cityState;
        zip = cityItem.zipCode;
        longitude = cityItem.longitude;
        latitude = cityItem.latitude;
    }

    /**
     * Hash and equality use only the zip code, so a city that is not stored yet (id -1) equals
     * the stored city of the same zip.
     */
    @Override
    public int hashCode() {
        // A null zip hashes to 0; cities that are equal share a zip, so their hashes match.
        return (zip == null) ? 0 : zip.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof City) {
            return (zip != null) && zip.equals(((City) o).zip);
        } else {
            return false;
        }
    }

    /**
     * Ends with the GenericAsset text; this is what Cities.getCities writes to its debug log for
     * each city.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("City [id=");
        builder.append(id);
        builder.append(", cityState=");
        builder.append(cityState);
        builder.append(", zip=");
        builder.append(zip);
        builder.append(", longitude=");
        builder.append(longitude);
        builder.append(", latitude=");
        builder.append(latitude);
        builder.append(", position=");
        builder.append(position);
        builder.append(", conditionsUrl=");
        builder.append(conditionsUrl);
        builder.append(", forecastUrl=");
        builder.append(forecastUrl);
        builder.append(", hourlyUrl=");
        builder.append(hourlyUrl);
        builder.append(", toString()=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }

    /**
     * Columns of the City database
     */
    public static class Columns implements BaseColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.galrevex.kdfw.modules.weather.cities/city");

        /**
         * The default sort order for queries on the Table.
         */
        public static final String DEFAULT_SORT_ORDER = "Position ASC";

        /**
         * Position column (for sorting the list)
         */
        public static final String POSITION = "Position";

        /**
         * Zip Column
         */
        public static final String ZIP = "Zip";

        /**
         * CityState column
         */
        public static final String CITY_STATE = "CityState";

        /**
         * Lat column
         */
        public static final String LAT = "Lat";

        /**
         * Lon column
         */
        public static final String LON = "Lon";

        /**
         * CityId column index
         */
        public static final int CITY_ID_INDEX = 0;

        /**
         * CityState column index
         */
        public static final int CITY_STATE_INDEX = 1;

        /**
         * CityZip column index
         */
        public static final int CITY_ZIP_INDEX = 2;

        /**
         * CityLat column index
         */
        public static final int CITY_LAT_INDEX = 3;

        /**
         * CityLon column index
         */
        public static final int CITY_LON_INDEX = 4;

        /**
         * CityPosition column index
         */
        public static final int CITY_POSITION_INDEX = 5;


        /**
         * The columns queried from the cities table.
         */
        static final String[] CITY_QUERY_COLUMNS = {_ID, CITY_STATE, ZIP, LAT, LON,
                POSITION};
    }

    /**
     * Reads the GenericAsset part first, then the fields in exactly the order writeToParcel writes
     * them; changing the order on one side alone shifts every later value.
     */
    public City(Parcel p) {
        super(p);

        id = p.readInt();
        cityState = p.readString();
        zip = p.readString();
        longitude = p.readString();
        latitude = p.readString();
        position = p.readInt();
        conditionsUrl = p.readString();
        forecastUrl = p.readString();
        hourlyUrl = p.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(cityState);
        dest.writeString(zip);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeInt(position);
        dest.writeString(conditionsUrl);
        dest.writeString(forecastUrl);
        dest.writeString(hourlyUrl);
    }

    /**
     * Lets Android rebuild a City from a Parcel through the Parcel constructor and create typed
     * City arrays.
     */
    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
