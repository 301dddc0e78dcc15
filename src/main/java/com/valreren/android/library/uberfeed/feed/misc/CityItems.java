/*
 * Parses a ':'-separated string of city entries into CityItem objects and keeps only the distinct
 * ones, using CityItem.equals to spot repeats.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import java.util.ArrayList;
import java.util.List;

public final class CityItems
{

	public List<CityItem> cityItems;

	public CityItems()
	{
	}

	public CityItems(final String citiesString)
	{
		if (citiesString != null)
		{
			// For example, "11111###A:22222###B" gives two entries, and a repeated entry is added
			// only once.
			final String[] splitArray = citiesString.split(":");

			for (int i = 0; i < splitArray.length; i++)
			{
				final CityItem city = new CityItem(splitArray[i]);
				addUniqueCity(city);
			}
		}
	}

	public void addUniqueCity(final CityItem aCityItem)
	{
		// The list is created lazily, so cityItems stays null until the first city is added.
		if (cityItems == null) cityItems = new ArrayList<CityItem>();

		if (!cityItems.contains(aCityItem))
		{
			cityItems.add(aCityItem);
		}
	}

	@Override
	public String toString()
	{
		return "CityItems [cityItems=" + cityItems + "]";
	}
}
