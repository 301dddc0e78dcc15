/*
 * Reads an hourly forecast XML document with a pull parser and returns a feed of up to MAX_HOURS
 * HourlyForecastItem entries in document order. Each step start tag opens a new item whose date
 * comes from its time attribute. Inside it, temperature, icon, precipitation and wind speed come
 * from element text, while wind direction comes from an attribute. Each closing step tag adds the
 * item while mHoursAdded is below MAX_HOURS, and the first closing step past that limit ends the
 * loop.
 */
package com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.HourlyForecastItem;
import com.valreren.android.library.utilities.SharedUtilities;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class WxcHourlyForecastXmlFeedParser
        extends BaseFeedParser {

    // region static variables

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * With 30 steps, steps one to 24 are added and the end of step 25 stops the loop.
     */
    public static final int MAX_HOURS = 24;

    // endregion

    // region tags

    public static final String HOURLY = "HOURLY";
    public static final String STEP = "step";
    public static final String TIME = "time";
    public static final String TEMPERATURE = "Temperature";
    public static final String ICON = "Icon";
    public static final String PRECIPITATION = "POP";
    public static final String WIND_DIRECTION = "WindDirection_10m";
    public static final String WIND_DIRECTION_SUMMARY = "summary";
    public static final String WIND_SPEED = "WindSpeed_10m";

    // endregion

    // region member variables

    private int mHoursAdded;

    // endregion

    // region constructors

    public WxcHourlyForecastXmlFeedParser(String urlPath) {
        super(urlPath);

        mHoursAdded = 0;
    }

    public WxcHourlyForecastXmlFeedParser(InputStream input) {
        super(input);

        mHoursAdded = 0;
    }

    // endregion

    // region overrides

    @Override
    public Feed parse() {
        Feed feed = null;

        try {
            XmlPullParser parser = getParser();

            HourlyForecastItem hourlyForecastItem = null;

            int event = parser.getEventType();
            boolean closeParser = false;

            while (event != XmlPullParser.END_DOCUMENT && !closeParser) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        feed = new BaseExternalFeed();
                        break;

                    case XmlPullParser.START_TAG:
                        try {
                            final String name = parser.getName();

                            if (name.equalsIgnoreCase(STEP)) {
                                // The item is assigned before the date is converted, so if
                                // convertDate throws, the per-tag catch logs it and the step's
                                // other fields are still filled, with the date not set here.
                                hourlyForecastItem = new HourlyForecastItem();

                                hourlyForecastItem.date = SharedUtilities.convertDate(DATE_FORMAT, parser.getAttributeValue(null, TIME));
                            } else if (hourlyForecastItem != null) {
                                String value = null;

                                // Temperature, Icon and POP are read with nextText, which leaves
                                // the parser on the element's end tag for the next() at the loop
                                // bottom to step over.
                                if (name.equalsIgnoreCase(TEMPERATURE)) {
                                    value = parser.nextText();
                                    hourlyForecastItem.temperature = value;
                                } else if (name.equalsIgnoreCase(ICON)) {
                                    value = parser.nextText();
                                    hourlyForecastItem.icon = value;
                                } else if (name.equalsIgnoreCase(PRECIPITATION)) {
                                    value = parser.nextText();
                                    hourlyForecastItem.precipitation = value;
                                } else if (name.equalsIgnoreCase(WIND_DIRECTION)) {
                                    // Only the summary attribute is read, not the element's text,
                                    // and its end tag is later passed over by the END_TAG case.
                                    value = parser.getAttributeValue(null, WIND_DIRECTION_SUMMARY);
                                    hourlyForecastItem.windDirection = value;
                                } else if (name.equalsIgnoreCase(WIND_SPEED)) {
                                    value = parser.nextText();
                                    hourlyForecastItem.windSpeed = value;
                                }
                            }
                        } catch (Exception ex) {
                            DebugLog.ex("Parser Error", ex);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        // Other end tags, including those of the wind-direction elements, pass
                        // through here unused.
                        if (parser.getName().equalsIgnoreCase(STEP)) {
                            if (hourlyForecastItem != null) {
                                if (mHoursAdded < MAX_HOURS) {
                                    if (DebugLog.isInDebugMode()) {
                                        DebugLog.d(hourlyForecastItem);
                                    }

                                    ((BaseExternalFeed) feed).getFeedItems().add(hourlyForecastItem);

                                    mHoursAdded++;
                                } else {
                                    // Reached only on the closing tag of the step after the limit,
                                    // so that extra hour is built but never added.
                                    closeParser = true;
                                }
                            }
                        }

                        break;

                    default:
                        break;
                }

                event = parser.next();
            }
        } catch (Exception ex) {
            // Any failure outside the per-tag catch is rethrown unchecked, so no partial list of
            // hours is returned.
            throw new RuntimeException(ex);
        }

        return feed;
    }

    // endregion
}
