/*
 * Collects every time element of an XML document, in document order, into a feed of MapTimeItem
 * entries that hold each element's text. The element's parent is not checked and no count limit
 * applies, so the loop runs until END_DOCUMENT. A failure reading one time element is logged and
 * skipped, while failures elsewhere are rethrown unchecked.
 */
package com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.MapTimeItem;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class WxcMapTimesXmlFeedParser
        extends BaseFeedParser {

    // region tags

    public static final String TIMES = "Times";
    public static final String TIME = "time";

    // endregion

    // region constructors

    public WxcMapTimesXmlFeedParser(String urlPath) {
        super(urlPath);
    }

    public WxcMapTimesXmlFeedParser(InputStream input) {
        super(input);
    }

    // endregion

    // region overrides

    @Override
    public Feed parse() {
        Feed feed = null;

        try {
            XmlPullParser parser = getParser();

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

                            // Matched case-insensitively, and each item is added as soon as its
                            // text is read, since no end tag is used to close it.
                            if (name.equalsIgnoreCase(TIME)) {
                                final MapTimeItem mapTimeItem = new MapTimeItem();

                                // nextText fails if the time element holds nested elements, and
                                // the catch below then logs it and no item is added for it.
                                mapTimeItem.time = parser.nextText();

                                ((BaseExternalFeed)feed).getFeedItems().add(mapTimeItem);
                            }
                        } catch (Exception ex) {
                            DebugLog.ex("Parser Error", ex);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        parser.getName();

                        // In debug mode the whole feed is logged at each end tag the loop lands
                        // on, so its growing contents are printed many times.
                        if (DebugLog.isInDebugMode()) {
                            DebugLog.d(feed);
                        }

                        break;

                    default:
                        break;
                }

                event = parser.next();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return feed;
    }

    // endregion
}
