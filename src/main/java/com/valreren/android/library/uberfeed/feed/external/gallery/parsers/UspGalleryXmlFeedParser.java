/*
 * Turns a gallery XML document into a BaseExternalFeed of GalleryItem entries by walking the
 * pull-parser events from getParser(), which BaseFeedParser builds from either a URL or an input
 * stream. A START_DOCUMENT event creates the feed. An item start tag opens a new GalleryItem that
 * later child tags fill in, and the item end tag appends it to the feed. Parsing stops at the
 * document end or at the closing channel tag, whichever comes first.
 */
package com.valreren.android.library.uberfeed.feed.external.gallery.parsers;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedParser;
import com.valreren.android.library.uberfeed.feed.external.gallery.GalleryItem;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML parser for gallery feeds.
 */
public class UspGalleryXmlFeedParser extends BaseFeedParser {
	/**
	 * DATELINE, IMAGE_CREDIT, IMAGE_CAPTION, ITEM_TYPE, GUID and TITLE are matched
	 * case-insensitively against the whole tag name, while THUMBNAIL and HI_RES only need to
	 * appear as a case-sensitive substring of it.
	 */
	public static final String	DATELINE		= "dateline";
	public static final String	IMAGE_CREDIT	= "image_credit";
	public static final String	IMAGE_CAPTION	= "image_caption";
	public static final String	ITEM_TYPE		= "itemtype";
	public static final String	THUMBNAIL		= "thumbnail";
	public static final String	HI_RES			= "hires";
	public static final String	GUID			= "guid";
	public static final String	TITLE			= "title";

	public UspGalleryXmlFeedParser(String feedUrl) {
		super(feedUrl);
	}

	public UspGalleryXmlFeedParser(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public Feed parse() {
		try {
			final XmlPullParser parser = this.getParser();
			// Stays null until a START_DOCUMENT event is seen; the method returns whatever this
			// holds when the loop stops.
			BaseExternalFeed feed = null;
			// Non-null only between an item start tag and its end tag, so child tags outside an
			// item are ignored.
			GalleryItem currentGalleryItem = null;

			// Get initial Event
			int eventType = parser.getEventType();
			boolean done = false;

			// Process until document is completed
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;

				switch (eventType) {

					case XmlPullParser.START_DOCUMENT:
						feed = new BaseExternalFeed();
						break;

					case XmlPullParser.START_TAG:
						// An error on a single tag is logged and that tag is skipped, so one
						// malformed field does not abort the whole feed.
						try {
							name = parser.getName();

							// If the next tag is an item, create a new item
							if (name.equalsIgnoreCase("item")) {
								currentGalleryItem = new GalleryItem();
							}
							else if (currentGalleryItem != null) { // Otherwise, try and parse it
								if (name.equalsIgnoreCase(TITLE)) {
									// nextText reads the element's text and leaves the parser on
									// its end tag, so the following next() moves past it without
									// the END_TAG case seeing it.
									String content = parser.nextText();
									currentGalleryItem.title = content;
								}
								else if (name.equalsIgnoreCase(GUID)) {
									String content = parser.nextText();
									currentGalleryItem.guid = content;
								}
								else if (name.equalsIgnoreCase(ITEM_TYPE)) {
									String content = parser.nextText();
									currentGalleryItem.itemType = content;
								}
								else if (name.equalsIgnoreCase(IMAGE_CAPTION)) {
									String content = parser.nextText();
									currentGalleryItem.imageCaption = content;
								}
								else if (name.equalsIgnoreCase(IMAGE_CREDIT)) {
									String content = parser.nextText();
									currentGalleryItem.imageCredit = content;
								}
								else if (name.equalsIgnoreCase(DATELINE)) {
									String content = parser.nextText();
									currentGalleryItem.dateLine = content;
								}
								else if (name.contains(THUMBNAIL)) {
									String content = parser.getAttributeValue(0);
									currentGalleryItem.mediaThumbnail = content;
								}
								else if (name.contains(HI_RES)) {
									String content = parser.getAttributeValue(0);
									currentGalleryItem.mediaHires = content;
								}
							}
						}
						catch (Exception e) {
							DebugLog.ex("Parser Error", e);
						}
						break;

					case XmlPullParser.END_TAG:
						name = parser.getName();

						// Items are added only when they close, so an item still open at the
						// channel end or at the document end is dropped.
						if (name.equalsIgnoreCase("item") && currentGalleryItem != null) {
							if (DebugLog.isInDebugMode()) {
								DebugLog.d(currentGalleryItem);
							}

							feed.getFeedItems().add(currentGalleryItem);
							currentGalleryItem = null;

						}
						else if (name.equalsIgnoreCase("channel")) {
							// Stops at the channel close, so nothing after the channel is read.
							done = true;
						}
						break;
				}

				eventType = parser.next();
			}

			return feed;
		}
		catch (Exception e) {
			// Any parser or I/O failure outside a single tag surfaces as an unchecked
			// RuntimeException that wraps the cause.
			throw new RuntimeException(e);
		}
	}

}
