/*
 * Turns an integer parser type into a feed parser, either for a source string or for an input
 * stream. Both overloads share the same mapping of the five constants, 0 to 4, so a new parser
 * type has to be added to both switches. An empty source, a null stream or an unknown type yields
 * null, so callers must check the result.
 */
package com.valreren.android.library.uberfeed.feed.external;

import android.text.TextUtils;

import com.valreren.android.library.uberfeed.feed.external.gallery.parsers.UspGalleryXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcCurrentConditionsXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcDailyForecastXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcHourlyForecastXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcMapTimesXmlFeedParser;

import java.io.InputStream;

/**
 * ExternalFeedParserFactory
 * 
 * 
 */
public abstract class ExternalFeedParserFactory {

    /** Definition for USPRESSWIRE gallery feed */
    public static final int USPRESSWIRE_GALLERY = 0;

    /** Definition for WXC current conditions feed */
    public static final int WXC_CURRENT_CONDITIONS = 1;

    /** Definition for WXC hourly forecast feed */
    public static final int WXC_HOURLY_FORECAST = 2;

    /** Definition for WXC daily forecast feed */
    public static final int WXC_DAILY_FORECAST = 3;

    /** Definition for WXC map times feed */
    public static final int WXC_MAP_TIMES_INVENTORY = 4;

    /**
     * Creates any Parser object given a source string and parser type
     * 
     * @param parserType
     * @param feedSource
     * @return <code>BaseFeedParser</code>
     */
    public static BaseFeedParser getParser(final int parserType, final String feedSource) {
        BaseFeedParser result = null;
        // TextUtils.isEmpty is true for both null and "", so both give null; a blank string such
        // as " " still gets through.
        if (!TextUtils.isEmpty(feedSource)) {
            // For example, type 3 selects the daily forecast parser.
            switch (parserType) {
                case USPRESSWIRE_GALLERY:
                    result = new UspGalleryXmlFeedParser(feedSource);
                    break;

                case WXC_CURRENT_CONDITIONS:
                    result = new WxcCurrentConditionsXmlFeedParser(feedSource);
                    break;

                case WXC_HOURLY_FORECAST:
                    result = new WxcHourlyForecastXmlFeedParser(feedSource);
                    break;

                case WXC_DAILY_FORECAST:
                    result = new WxcDailyForecastXmlFeedParser(feedSource);
                    break;

                case WXC_MAP_TIMES_INVENTORY:
                    result = new WxcMapTimesXmlFeedParser(feedSource);
                    break;

                // Any other value, such as 5 or -1, leaves the result null.
                default:
                    break;
            }
        }
        // Null unless the source was non-empty and the type matched a case.
        return result;
    }

    /**
     * Creates any Parser object given an input stream and parser type
     * 
     * @param parserType
     * @param inputStream
     * @return <code>BaseFeedParser</code>
     */
    public static BaseFeedParser getParser(final int parserType, final InputStream inputStream) {
        BaseFeedParser result = null;
        // A null stream gives null; a non-null stream is only passed on, never read or closed
        // here.
        if (inputStream != null) {
            switch (parserType) {
                case USPRESSWIRE_GALLERY:
                    result = new UspGalleryXmlFeedParser(inputStream);
                    break;

                case WXC_CURRENT_CONDITIONS:
                    result = new WxcCurrentConditionsXmlFeedParser(inputStream);
                    break;

                case WXC_HOURLY_FORECAST:
                    result = new WxcHourlyForecastXmlFeedParser(inputStream);
                    break;

                case WXC_DAILY_FORECAST:
                    result = new WxcDailyForecastXmlFeedParser(inputStream);
                    break;

                case WXC_MAP_TIMES_INVENTORY:
                    result = new WxcMapTimesXmlFeedParser(inputStream);
                    break;

                // An unknown type here also leaves the stream untouched and the result null.
                default:
                    break;
            }
        }
        // The caller keeps ownership of the stream, including when null is returned.
        return result;
    }

}
