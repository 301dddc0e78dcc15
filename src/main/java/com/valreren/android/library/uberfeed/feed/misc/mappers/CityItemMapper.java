/*
 * Turns delimited strings into CityItem values: one entry is split on "###" into two fields, and
 * getCities splits a list on "|" and passes each piece to getCityAndZip. No method throws to its
 * caller; failures are logged and the partly filled result is returned.
 */
package com.valreren.android.library.uberfeed.feed.misc.mappers;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.feed.misc.CityItem;

import java.util.ArrayList;
import java.util.List;

public abstract class CityItemMapper {

    public static final String ITEM_SEPARATOR_REG_EX = "\\###";         // Escaped item separator '###'
    public static final String LIST_SEPARATOR_REG_EX = "\\|";           // Escaped '|'

    /**
     * Zip+City expected in format: VALUE###VALUE
     */
    public static CityItem getCityAndZip(Object pObject) {

        CityItem cityItem = new CityItem();

        try {
            // Null input, non-String input or text without "###" makes this line or an index below
            // throw, so the item keeps its defaults or gets only zipCode. Example:
            // "12345###Springfield" gives zipCode "12345" and cityState "Springfield"; extra
            // segments are ignored.
            String[] itemStringArray = ((String) pObject).split(ITEM_SEPARATOR_REG_EX);

            cityItem.zipCode = itemStringArray[0];
            cityItem.cityState = itemStringArray[1];
        } catch (Exception ex) {
            DebugLog.ex("City Parse Error", ex);
        }

        return cityItem;
    }

    /**
     * Latitude+Longitude expected in format: VALUE###VALUE
     */
    public static CityItem getCityLongitudeLatitude(Object pObject) {

        CityItem cityItem = new CityItem();

        try {
            // Failures are handled the same way as in getCityAndZip; the first value goes to
            // latitude and the second to longitude.
            String[] itemStringArray = ((String) pObject).split(ITEM_SEPARATOR_REG_EX);

            cityItem.latitude = itemStringArray[0];
            cityItem.longitude = itemStringArray[1];
        } catch (Exception ex) {
            DebugLog.ex("City Parse Error", ex);
        }

        return cityItem;
    }

    /**
     * Multiple cities expected in format: VALUE###VALUE|VALUE###VALUE|VALUE###VALUE
     *
     * @return List<CityItem> without duplicates
     */
    public static List<CityItem> getCities(Object pObject) {
        List<CityItem> list = new ArrayList<CityItem>();

        try {
            String[] listStringArray = ((String) pObject).split(LIST_SEPARATOR_REG_EX);

            for (String currentString : listStringArray) {
                CityItem cityItem = CityItemMapper.getCityAndZip(currentString);

                // List.contains uses CityItem's equals, so duplicate detection depends on it, and
                // each check scans the whole list.
                if (!list.contains(cityItem)) {
                    list.add(cityItem);
                }
            }
        } catch (Exception ex) {
            DebugLog.ex("City Parse Error", ex);
        }

        return list;
    }
}
