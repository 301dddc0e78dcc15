/*
 * Reads a current-conditions XML document with a pull parser and returns a feed holding at most
 * one CurrentConditionsItem. parse walks the events in order. START_DOCUMENT creates the feed, the
 * current-conditions start tag opens a new item, and each recognised child element copies its text
 * into one item field. The matching end tag then adds the item and stops the loop. Element names
 * are compared case-insensitively, and elements outside current-conditions or not recognised are
 * skipped.
 */
package com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.CurrentConditionsItem;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Both constructors only hand their source to BaseFeedParser, and parse then reads events from the
 * parser that getParser returns.
 */
public class WxcCurrentConditionsXmlFeedParser
        extends BaseFeedParser {

    // region tags

    public static final String CURRENT_CONDITIONS = "current-conditions";
    /**
     * Child tag names below are matched with equalsIgnoreCase, so City or CITY fill the same
     * field, and each maps to the CurrentConditionsItem field assigned to it in parse.
     */
    public static final String CITY = "city";
    public static final String STATE_ABBR = "state-abbr";
    public static final String TEMPERATURE = "temperature";
    public static final String SKY_CONDITIONS = "sky-conditions";
    public static final String ICON = "icon-select";
    public static final String DAYLIGHT = "daylight";
    public static final String SUNRISE = "sunrise";
    public static final String SUNSET = "sunset";
    public static final String FEELS_LIKE = "feels-like";
    public static final String PRECIPITATION = "precip-today";
    public static final String WIND_SPEED = "wind-speed";
    public static final String WIND_DIRECTION = "wind-direction";
    public static final String DEW_POINT = "dew-point";
    public static final String HUMIDITY = "relative-humidity";
    public static final String PRESSURE = "altimeter";
    public static final String HIGH = "high-today";
    public static final String LOW = "low-today";
    public static final String VISIBILITY = "visibility";
    public static final String HEAT_INDEX = "heat-index";
    public static final String REPORTING_STATION = "reporting-station";

    // endregion

    // region constructors

    public WxcCurrentConditionsXmlFeedParser(String urlPath) {
        super(urlPath);
    }

    public WxcCurrentConditionsXmlFeedParser(InputStream input) {
        super(input);
    }

    // endregion

    // region overrides

    @Override
    public Feed parse() {
        // Stays null until a START_DOCUMENT event arrives, and items are added to it by casting it
        // to BaseExternalFeed.
        Feed feed = null;

        try {
            XmlPullParser parser = getParser();

            // Null until current-conditions opens, which keeps child tags met before that element
            // from being stored.
            CurrentConditionsItem currentForecastItem = null;

            int event = parser.getEventType();
            // Set once the first complete current-conditions item is added, so any later
            // current-conditions element in the same document is never read.
            boolean closeParser = false;

            while (event != XmlPullParser.END_DOCUMENT && !closeParser) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        feed = new BaseExternalFeed();
                        break;

                    case XmlPullParser.START_TAG:
                        // A failure on a single tag, such as nextText meeting a nested element, is
                        // logged and the loop moves on, so one bad field stays unset instead of
                        // ending the whole parse.
                        try {
                            final String name = parser.getName();

                            // A second current-conditions start tag before the first one closes
                            // replaces the item, dropping the fields read so far.
                            if (name.equalsIgnoreCase(CURRENT_CONDITIONS)) {
                                currentForecastItem = new CurrentConditionsItem();
                            } else if (currentForecastItem != null) {
                                String value = null;

                                if (name.equalsIgnoreCase(CITY)) {
                                    // nextText returns the element's text and leaves the parser on
                                    // its end tag, so the next() at the loop bottom steps past it
                                    // and the END_TAG case never sees the end tags of children
                                    // read this way.
                                    value = parser.nextText();
                                    currentForecastItem.city = value;
                                } else if (name.equalsIgnoreCase(STATE_ABBR)) {
                                    value = parser.nextText();
                                    currentForecastItem.stateAbbreviation = value;
                                } else if (name.equalsIgnoreCase(TEMPERATURE)) {
                                    value = parser.nextText();
                                    currentForecastItem.currentTemperature = value;
                                } else if (name.equalsIgnoreCase(SKY_CONDITIONS)) {
                                    value = parser.nextText();
                                    currentForecastItem.skyCondition = value;
                                } else if (name.equalsIgnoreCase(ICON)) {
                                    value = parser.nextText();
                                    currentForecastItem.icon = value;
                                } else if (name.equalsIgnoreCase(DAYLIGHT)) {
                                    value = parser.nextText();
                                    // Only the exact text "1" means daylight: "1" gives true and
                                    // "0" gives false, and an empty element, for which nextText
                                    // returns "", also gives false.
                                    currentForecastItem.dayLight = value != null ? value.equals("1") : true;
                                } else if (name.equalsIgnoreCase(SUNRISE)) {
                                    value = parser.nextText();
                                    currentForecastItem.sunrise = value;
                                } else if (name.equalsIgnoreCase(SUNSET)) {
                                    value = parser.nextText();
                                    currentForecastItem.sunset = value;
                                } else if (name.equalsIgnoreCase(FEELS_LIKE)) {
                                    value = parser.nextText();
                                    currentForecastItem.feelsLike = value;
                                } else if (name.equalsIgnoreCase(PRECIPITATION)) {
                                    value = parser.nextText();
                                    currentForecastItem.precipitation = value;
                                } else if (name.equalsIgnoreCase(WIND_SPEED)) {
                                    value = parser.nextText();
                                    currentForecastItem.windSpeed = value;
                                } else if (name.equalsIgnoreCase(WIND_DIRECTION)) {
                                    value = parser.nextText();
                                    currentForecastItem.windDirection = value;
                                } else if (name.equalsIgnoreCase(DEW_POINT)) {
                                    value = parser.nextText();
                                    currentForecastItem.dewPoint = value;
                                } else if (name.equalsIgnoreCase(HUMIDITY)) {
                                    value = parser.nextText();
                                    currentForecastItem.humidity = value;
                                } else if (name.equalsIgnoreCase(PRESSURE)) {
                                    value = parser.nextText();
                                    currentForecastItem.pressure = value;
                                } else if (name.equalsIgnoreCase(HIGH)) {
                                    value = parser.nextText();
                                    currentForecastItem.high = value;
                                } else if (name.equalsIgnoreCase(LOW)) {
                                    value = parser.nextText();
                                    currentForecastItem.low = value;
                                } else if (name.equalsIgnoreCase(VISIBILITY)) {
                                    value = parser.nextText();
                                    currentForecastItem.visibility = value;
                                } else if (name.equalsIgnoreCase(HEAT_INDEX)) {
                                    value = parser.nextText();
                                    currentForecastItem.heatIndex = value;
                                }
                            }
                        } catch (Exception ex) {
                            DebugLog.ex("Parser Error", ex);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase(CURRENT_CONDITIONS)) {
                            // A closing current-conditions tag with no open item adds nothing and
                            // does not stop the loop.
                            if (currentForecastItem != null) {
                                if (DebugLog.isInDebugMode()) {
                                    DebugLog.d(currentForecastItem);
                                }

                                ((BaseExternalFeed) feed).getFeedItems().add(currentForecastItem);
                                // Ends the loop at once, so the returned feed holds exactly this
                                // one item.
                                closeParser = true;
                            }
                        }

                        break;

                    default:
                        break;
                }

                // Advancing here, after every case, is what moves the loop on; branches that
                // called nextText already sit on their end tag, so this step moves to the event
                // after it.
                event = parser.next();
            }
        } catch (Exception ex) {
            // Failures outside the per-tag catch, such as from getParser, getName or next, are
            // rethrown unchecked with the original as cause, so the caller gets no partial feed.
            throw new RuntimeException(ex);
        }

        // Null only if no START_DOCUMENT event was seen, and otherwise holds zero or one item.
        return feed;
    }

    // endregion
}
