package com.valreren.android.library.uberfeed.feed.external;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * BaseFeedParser
 * 
 * 
 */
public abstract class BaseFeedParser {

    /** Channel element */
    public static final String CHANNEL = "channel";

    /** Publish date element */
    public static final String PUB_DATE = "pubDate";

    /** Description element */
    public static final String DESCRIPTION = "description";

    /** Link element */
    public static final String LINK = "link";

    /** Title element */
    public static final String TITLE = "title";

    /** Item element */
    public static final String ITEM = "item";

    /** Holds the feed url */
    protected URL mFeedUrl = null;

    /** Holds the input stream */
    protected InputStream mInputStream = null;

    /**
     * Constructor
     * 
     * @param feedUrl
     */
    protected BaseFeedParser(String feedUrl) {
        try {
            // A malformed URL fails here as an unchecked exception, so no parser is built from a
            // bad string.
            this.mFeedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Constructor
     * 
     * @param inputStream
     * 
     */
    public BaseFeedParser(InputStream inputStream) {
        // In this mode mFeedUrl stays null. getParser falls back to the URL only when this stream
        // is null.
        mInputStream = inputStream;
    }

    /**
     * Retrieve {@link XmlPullParser} from the configured {@link #mInputStream}
     * 
     * @return <code>XmlPullParser</code> ready for parsing
     * @throws Exception if there is an issue with parsing
     */
    protected XmlPullParser getParser() throws Exception {
        // A new factory and parser are made on each call, so parsers are not shared.
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        final XmlPullParser parser = factory.newPullParser();
        // A supplied stream takes precedence over the URL. A null encoding lets the parser detect
        // it from the document.
        parser.setInput(mInputStream != null ? mInputStream : getInputStream(), null);
        return parser;
    }

    /**
     * @return <code>InputStream</code> from the configured {@link #mFeedUrl}
     */
    protected InputStream getInputStream() {
        try {
            // This opens a new connection on each call. The stream goes to the parser and is not
            // closed here.
            return this.mFeedUrl.openConnection().getInputStream();
        } catch (IOException e) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.ex("Feed Error", e);
            }
            // I/O failures are rethrown unchecked after logging, so callers see them only as
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Parse configured source
     * 
     * @return <code>Feed</code>
     */
    public abstract Feed parse() throws Exception;

}
