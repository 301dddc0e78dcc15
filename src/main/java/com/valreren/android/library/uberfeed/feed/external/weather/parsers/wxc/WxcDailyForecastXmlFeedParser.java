/*
 * Reads a daily forecast XML document with a pull parser and returns a feed of up to MAX_DAYS
 * DailyForecastItem entries in document order. Each day start tag opens a new item named by its
 * dayname attribute. Temperature, POP and Icon tags inside it fill fields from their attributes,
 * not their text. Each closing day tag adds the item while mDaysAdded is below MAX_DAYS, and the
 * first closing day tag past that limit stops the loop.
 */
package com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.DailyForecastItem;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class WxcDailyForecastXmlFeedParser
        extends BaseFeedParser {

    // region static variables

    public static final int MAX_DAYS = 7;

    // endregion

    // region tags

    public static final String DAY = "day";
    public static final String DAY_NAME = "dayname";
    public static final String TEMPERATURE = "Temperature";
    public static final String MAX = "max";
    public static final String MIN = "min";
    public static final String POP = "POP";
    public static final String ICON = "Icon";
    public static final String SUMMARY = "summary";

    // endregion

    // region member variables

    private int mDaysAdded;

    // endregion

    // region constructors

    public WxcDailyForecastXmlFeedParser(String urlPath) {
        super(urlPath);

        mDaysAdded = 0;
    }

    public WxcDailyForecastXmlFeedParser(InputStream input) {
        super(input);

        mDaysAdded = 0;
    }

    // endregion

    // region overrides

    @Override
    public Feed parse() {
        Feed feed = null;

        try {
            XmlPullParser parser = getParser();

            DailyForecastItem dailyForecastItem = null;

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

                            // Tag names are compared case-insensitively, but attribute names
                            // passed to getAttributeValue must match exactly, and a missing
                            // attribute leaves its field null.
                            if (name.equalsIgnoreCase(DAY)) {
                                dailyForecastItem = new DailyForecastItem();

                                dailyForecastItem.day = parser.getAttributeValue(null, DAY_NAME);
                            } else if (dailyForecastItem != null) {
                                if (name.equalsIgnoreCase(TEMPERATURE)) {
                                    dailyForecastItem.maxTemperature = parser.getAttributeValue(null, MAX);
                                    dailyForecastItem.minTemperature = parser.getAttributeValue(null, MIN);
                                } else if (name.equalsIgnoreCase(POP)) {
                                    // POP reuses the max attribute name, so the same MAX constant
                                    // serves both this tag and Temperature.
                                    dailyForecastItem.maxPrecipitation = parser.getAttributeValue(null, MAX);
                                } else if (name.equalsIgnoreCase(ICON)) {
                                    dailyForecastItem.icon = parser.getAttributeValue(null, SUMMARY);
                                }
                            }
                        } catch (Exception ex) {
                            DebugLog.ex("Parser Error", ex);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase(DAY)) {
                            if (dailyForecastItem != null) {
                                if (mDaysAdded < MAX_DAYS) {
                                    if (DebugLog.isInDebugMode()) {
                                        DebugLog.d(dailyForecastItem);
                                    }

                                    ((BaseExternalFeed) feed).getFeedItems().add(dailyForecastItem);

                                    mDaysAdded++;
                                } else {
                                    // Reached only on the closing tag of the day after the limit,
                                    // so that extra day is built but never added.
                                    closeParser = true;
                                }
                            }
                        }

                        break;

                    default:
                        break;
                }

                // No nextText is used here, so each step lands on the next event of any kind,
                // including the end tags of Temperature, POP and Icon, which the END_TAG case
                // ignores.
                event = parser.next();
            }
        } catch (Exception ex) {
            // Any failure outside the per-tag catch is rethrown unchecked, so no partial list of
            // days is returned.
            throw new RuntimeException(ex);
        }

        return feed;
    }

    // endregion
}
