package com.valreren.android.library.uberfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.MenuAsset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.library.uberfeed.assets.VideoAsset;
import com.valreren.android.library.uberfeed.assets.WebAsset;
import com.valreren.android.library.uberfeed.assets.weather.ForecastAsset;
import com.valreren.android.library.uberfeed.feed.AssetFeed;
import com.valreren.android.library.uberfeed.feed.FeedFactory;
import com.valreren.android.library.uberfeed.feed.WxInfo;
import com.valreren.android.library.uberfeed.feed.misc.AboutInfoFeed;
import com.valreren.android.library.uberfeed.feed.misc.AboutInfoItem;
import com.valreren.android.library.uberfeed.feed.navigation.NavigationFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The station's JSON feeds (boot, menu, story, about) as the app turns them into feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedParsingTest {

    static JSONObject json(String name) throws Exception {
        InputStream in = FeedParsingTest.class.getResourceAsStream("/feeds/" + name);
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return new JSONObject(scanner.next());
    }

    @Test
    public void bootAnswerGivesNavigationProductAdsUpgradeAndWeatherBug() throws Exception {
        NavigationFeed feed = new NavigationFeed(json("boot.json"));

        // sponsored_content is not built from JSON and drops out of the navigation
        List<Asset> navigation = feed.getFeedItems();
        assertEquals(3, navigation.size());
        assertTrue(navigation.get(0) instanceof MenuAsset);
        assertEquals("http://127.0.0.1/feeds/news", navigation.get(0).getUrl());
        assertEquals("Local", navigation.get(0).getRelatedAssets().get(0).getTitle());
        assertTrue(navigation.get(1) instanceof ForecastAsset);
        assertTrue(navigation.get(2) instanceof WebAsset);

        assertEquals("1234", feed.productInfo.id);
        assertEquals("Station News", feed.productInfo.title);
        assertEquals("http://127.0.0.1/img/logo-150x30.png", feed.productInfo.configuration.logoSmall);
        assertEquals("DOM", feed.adSystems.yume.domainId);
        assertEquals("W1", feed.adSystems.outbrain.inMenuWidgetId);

        assertTrue(feed.appUpgrade.isUpgrade());
        assertFalse(feed.appUpgrade.isForcedUpgrade());
        assertEquals(3, feed.appUpgrade.msgCount);
        assertEquals("upg-1", feed.appUpgrade.id);

        assertEquals("Partly Cloudy", feed.wxInfo.condition);
        assertEquals("72\u00b0", feed.wxInfo.getTemperature().toString());
        assertFalse(feed.wxInfo.isEmpty());
    }

    @Test
    public void bootAnswerWithoutUpgradeOrWeatherHasNone() throws Exception {
        NavigationFeed feed = new NavigationFeed(new JSONObject("{\"navigation\":[]}"));
        assertFalse(feed.appUpgrade.isUpgrade());
        assertTrue(feed.wxInfo.isEmpty());
        assertEquals("----", feed.wxInfo.getTemperature().toString());

        NavigationFeed forced = new NavigationFeed(new JSONObject("{\"app_upgrade\":{\"forced\":true}}"));
        assertTrue(forced.appUpgrade.isUpgrade());
        assertTrue(forced.appUpgrade.isForcedUpgrade());
    }

    @Test
    public void menuFeedGivesRowsAndStoryFeedGivesStoryWithShareUrl() throws Exception {
        Feed menu = FeedFactory.getFeed(json("menu.json"), Feed.class);
        List<Asset> rows = menu.getFeedItems();
        // "Video" (wrong case) is dropped
        assertEquals(3, rows.size());
        assertTrue(rows.get(0) instanceof StoryAsset);
        assertEquals("2024-05-06 10:00", ((StoryAsset) rows.get(0)).publishDate);
        assertTrue(rows.get(1) instanceof MenuAsset);
        assertTrue(rows.get(2) instanceof VideoAsset);
        assertEquals("71", ((AssetFeed) menu).wxInfo.tempF);

        AssetFeed storyFeed = (AssetFeed) FeedFactory.getFeed(json("story.json"), Feed.class);
        StoryAsset story = (StoryAsset) storyFeed.assetItem;
        assertEquals("http://127.0.0.1/share/s-1", story.share.url);
        assertEquals("By A. Reporter", story.byline);
        assertEquals(1, story.mediaCount.image);
        assertEquals(1, story.relatedAssets.size());
    }

    @Test
    public void storyAndWeatherBugSurviveTheIntentParcel() throws Exception {
        StoryAsset story = (StoryAsset) ((AssetFeed) FeedFactory.getFeed(json("story.json"), Feed.class)).assetItem;
        WxInfo wxInfo = new NavigationFeed(json("boot.json")).wxInfo;

        Bundle extras = new Bundle();
        extras.putParcelable("BaseAsset", story);
        extras.putParcelable("WxInfo", wxInfo);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        StoryAsset storyBack = back.getParcelable("BaseAsset");
        assertEquals(story.share.url, storyBack.share.url);
        assertEquals(story, storyBack);
        assertEquals(wxInfo, back.getParcelable("WxInfo"));
    }

    @Test
    public void feedFactoryTurnsErrorsAndOtherAnswersIntoEmptyFeeds() {
        Feed failed = FeedFactory.getFeed(new IOException("down"), Feed.class);
        assertTrue(failed.hasError());
        assertNull(failed.getFeedItems());

        Feed text = FeedFactory.getFeed("not json", AboutInfoFeed.class);
        assertFalse(text.hasError());
        assertTrue(((AboutInfoFeed) text).sections.isEmpty());
    }

    @Test
    public void aboutFeedGivesSectionsOfItems() throws Exception {
        AboutInfoFeed about = (AboutInfoFeed) FeedFactory.getFeed(json("about.json"), AboutInfoFeed.class);
        assertEquals(2, about.sections.size());
        List<AboutInfoItem> items = about.sections.get(0).items;
        assertEquals("Contact us", about.sections.get(0).label);
        assertEquals(3, items.size());
        assertEquals("Email", items.get(0).actionLabel);
        assertEquals("news@127.0.0.1", items.get(0).emailAddress);
        assertEquals("App feedback", items.get(0).subject);
        assertTrue(items.get(0).appInfo);
        assertEquals("http://127.0.0.1/privacy", items.get(1).url);
        assertEquals("", items.get(1).content);
        assertEquals("Version info text", items.get(2).content);
        // a non-object entry ends that section's items
        assertEquals(1, about.sections.get(1).items.size());
    }
}
