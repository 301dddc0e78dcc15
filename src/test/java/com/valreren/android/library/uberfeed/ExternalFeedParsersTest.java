package com.valreren.android.library.uberfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.valreren.android.library.LoopbackServer;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.external.gallery.GalleryItem;
import com.valreren.android.library.uberfeed.feed.external.gallery.parsers.UspGalleryXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.CurrentConditionsItem;
import com.valreren.android.library.uberfeed.feed.external.weather.DailyForecastItem;
import com.valreren.android.library.uberfeed.feed.external.weather.HourlyForecastItem;
import com.valreren.android.library.uberfeed.feed.external.weather.MapTimeItem;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcCurrentConditionsXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcDailyForecastXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcHourlyForecastXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcMapTimesXmlFeedParser;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gallery RSS and the weather XML, fetched from a loopback server by URL as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalFeedParsersTest {
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void galleryRssGivesItemsUntilTheChannelEnds() {
        List<Asset> items = new UspGalleryXmlFeedParser(server.url("/gallery.xml")).parse().getFeedItems();
        assertEquals(2, items.size());
        GalleryItem first = (GalleryItem) items.get(0);
        assertEquals("Photo one", first.title);
        assertEquals("photo-1", first.guid);
        assertEquals("Crowd at the fair", first.imageCaption);
        assertEquals("J. Smith", first.imageCredit);
        assertEquals("http://127.0.0.1/g/1_t.jpg", first.mediaThumbnail);
        assertEquals("http://127.0.0.1/g/1_h.jpg", first.mediaHires);
        assertEquals("Photo two", ((GalleryItem) items.get(1)).title);
    }

    @Test
    public void weatherXmlGivesCurrentDailyAndHourlyForecasts() {
        List<Asset> current = new WxcCurrentConditionsXmlFeedParser(server.url("/current.xml?k=1&lat=42.6&lon=-73.7")).parse().getFeedItems();
        assertEquals(1, current.size());
        CurrentConditionsItem now = (CurrentConditionsItem) current.get(0);
        assertEquals("Albany", now.city);
        assertEquals("72", now.currentTemperature);
        assertEquals("3", now.icon);
        assertFalse(now.dayLight);
        assertEquals("78", now.high);

        List<Asset> daily = new WxcDailyForecastXmlFeedParser(server.url("/daily.xml?k=1")).parse().getFeedItems();
        assertEquals(2, daily.size());
        DailyForecastItem monday = (DailyForecastItem) daily.get(0);
        assertEquals("Monday", monday.day);
        assertEquals("78", monday.maxTemperature);
        assertEquals("60", monday.minTemperature);
        assertEquals("20", monday.maxPrecipitation);
        assertEquals("partlycloudy", monday.icon);

        List<Asset> hourly = new WxcHourlyForecastXmlFeedParser(server.url("/hourly.xml?k=1&offset=-5:00")).parse().getFeedItems();
        assertEquals(2, hourly.size());
        HourlyForecastItem first = (HourlyForecastItem) hourly.get(0);
        Calendar c = Calendar.getInstance();
        c.setTime(first.date);
        assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        assertEquals("72", first.temperature);
        assertEquals("NW", first.windDirection);
        assertEquals("8", first.windSpeed);
        assertEquals("73", ((HourlyForecastItem) hourly.get(1)).temperature);
    }

    @Test
    public void mapTimesAreEveryTimeElementInOrder() {
        List<Asset> times = new WxcMapTimesXmlFeedParser(server.url("/times.xml?layer=radar&type=inventory")).parse().getFeedItems();
        assertEquals(3, times.size());
        assertEquals("2024-05-06T13:00:00", ((MapTimeItem) times.get(0)).time);
        assertEquals("2024-05-06T13:20:00", ((MapTimeItem) times.get(2)).time);
    }
}
