/*
 * Holds the current, daily and hourly weather feeds that WeatherLoader fills in; each field stays
 * null until its feed is loaded, and toString prints all three.
 */
package com.valreren.android.modules.weather.loaders;

import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;

public class WeatherData {

    public BaseExternalFeed mCurrentWeatherFeed;
	public BaseExternalFeed mDailyWeatherFeed;
	public BaseExternalFeed mHourlyWeatherFeed;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("WeatherData [mCurrentWeatherFeed=")
                .append(mCurrentWeatherFeed).append(", mDailyWeatherFeed=")
                .append(mDailyWeatherFeed).append(", mHourlyWeatherFeed=")
                .append(mHourlyWeatherFeed).append("]");
        return builder.toString();
    }
}
