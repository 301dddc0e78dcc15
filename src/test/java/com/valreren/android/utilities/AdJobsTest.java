/*
 * Runs the ad code paths end to end under Robolectric. Before each test, station() reloads the
 * station's ad settings and weather from boot.json. Each test then opens a story, the story swiper
 * or a menu through IntentFactory, or calls AdManager, an ad view, an adapter or the SDK utilities
 * directly. It then polls with until() for the expected ad view, server request or started intent.
 * A second StubServer serves the ad feeds for the whole class, while TestApp.server() records the
 * requests that requested() and the recommendations test inspect. Tests that change what TestApp
 * serves put stubs/content back in finally. Tests that replace the ad settings through adSystems()
 * rely on station() to reset them before the next test.
 */
package com.valreren.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelView;
import com.calrefen.AdView;
import com.calrefen.YumeUtilities;
import com.galrevex.kdfw.R;
import com.misavo.adapters.AdColonyAdapter;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;
import com.moceanmobile.mast.MASTAdView;
import com.valreren.android.TestApp;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.AssetFactory;
import com.valreren.android.library.uberfeed.assets.SponsoredContentAsset;
import com.valreren.android.library.uberfeed.assets.adsystem.BaseAdAsset;
import com.valreren.android.library.uberfeed.feed.WxInfo;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;
import com.valreren.android.modules.outbrain.OutbrainAd;
import com.valreren.android.modules.taboola.Taboola;
import com.valreren.android.modules.yieldmo.YieldMo;
import com.valreren.android.ui.IntentFactory;
import com.valreren.android.ui.UiUtilities;
import com.valreren.android.ui.VideoAdMisaVoActivity;
import com.valreren.android.ui.VideoFragmentActivity;
import com.valreren.android.ui.fragments.ListMenuFragment;
import com.valreren.android.ui.fragments.StoryFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The ad jobs: banner with mOcean, AdMarvel fallback and collapse; the rectangle ad in the story's media
 * pager; Taboola under a story; Outbrain's sponsored row and page; YieldMo footer and list row; the MisaVo
 * and YuMe video pre-rolls; the AdColony adapter as the VPAID SDK runs it. The station's ad settings are
 * those of stubs/content/boot.json; the ad-carrying story and menu come from src/test/resources/ads on
 * port 8094, Taboola and Outbrain from the stand-in server on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * Root folder of the class-wide server and of the feed files read by item().
     */
    private static final File ADS = new File("src/test/resources/ads");
    private static StubServer sSide;

    @BeforeClass
    public static void side() {
        // Started once for the class and stopped in sideDown, so every test can load the
        // ad-carrying feeds from it.
        sSide = StubServer.start(8094, ADS);
    }

    @AfterClass
    public static void sideDown() {
        sSide.stop();
    }

    @Before
    public void station() throws Exception {
        // Reloading ad_systems and wx_info before every test undoes any adSystems() override from
        // an earlier test; the weather loaded here is what the banner test expects in sli_wx_temp
        // and sli_wx_condition.
        TestApp.server();
        String boot = new String(Files.readAllBytes(new File("stubs/content/boot.json").toPath()), StandardCharsets.UTF_8);
        adSystems(new JSONObject(boot).getJSONObject("ad_systems"));
        GlobalUtilities.updateWeatherBug(new WxInfo(new JSONObject(boot).getJSONObject("wx_info")));
    }

    private static void adSystems(JSONObject json) {
        GlobalUtilities.setAdSystems(new AdSystems(json));
    }

    private static Asset item(String feed) throws Exception {
        // Reads feeds/<name>.json under ADS and turns only its "item" object into an asset; a
        // missing file throws and fails the test.
        String text = new String(Files.readAllBytes(new File(ADS, "feeds/" + feed + ".json").toPath()), StandardCharsets.UTF_8);
        return AssetFactory.getAsset(new JSONObject(text).getJSONObject("item"));
    }

    /** The story opened on its own screen (BaseFragmentActivity with the banner frame). */
    private static FragmentActivity openStory() throws Exception {
        // Passing the asset with a null list opens the single-story screen that carries the banner
        // frame.
        return (FragmentActivity) TestApp.launch(IntentFactory.getIntent(RuntimeEnvironment.getApplication(), item("story-ad"), 0, false, 0, null));
    }

    /** The story as a tap in a list opens it: the swiper, which shows the story's in-story ads. */
    private static FragmentActivity swipeStory() throws Exception {
        ArrayList<Asset> stories = new ArrayList<Asset>();
        stories.add(item("story-ad"));
        // Passing a null asset with a one-story list opens the swiper instead of the single-story
        // screen.
        return (FragmentActivity) TestApp.launch(IntentFactory.getIntent(RuntimeEnvironment.getApplication(), null, 0, false, 0, stories));
    }

    @SuppressWarnings("unchecked")
    private static <T> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the requested type in the manager's list, or null when
        // there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    private static ArrayList<View> described(View root, String description) {
        ArrayList<View> found = new ArrayList<View>();
        // Searches content descriptions, not displayed text; Android matches them
        // case-insensitively by containment, so a prefix such as "Taboola_Item_" finds every
        // numbered item.
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    private static boolean until(Callable<Boolean> condition) {
        return TestApp.idleUntil(condition, 20000);
    }

    /** The next started activity whose intent names this text (class or data), skipping others. */
    private static Intent started(String text) {
        // Consumes started intents in order and discards those that do not match, each wait
        // lasting up to 5000 ms; it returns null once none arrives. The match runs on the intent's
        // string form, which names its component, together with its data string. For example,
        // started("privacy") skips the browser intent for a story page.
        for (Intent next; (next = TestApp.nextStartedActivity(5000)) != null;) {
            if ((next + " " + next.getDataString()).contains(text)) {
                return next;
            }
        }
        return null;
    }

    private static boolean requested(String path) {
        // True when any recorded request path contains the text as a substring.
        for (StubServer.Request r : TestApp.server().requests()) {
            if (r.path.contains(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerIsMoceanWithSiteZoneWeatherAndLocation() throws Exception {
        final FrameLayout frame = (FrameLayout) openStory().findViewById(R.id.ad_frame);
        // Waits until the frame's first child is a MASTAdView that has children of its own, so the
        // request parameters are read from a view that has been given an ad.
        assertTrue(until(() -> frame.getChildAt(0) instanceof MASTAdView && ((MASTAdView) frame.getChildAt(0)).getChildCount() > 0));
        Map<String, String> params = ((MASTAdView) frame.getChildAt(0)).getAdRequestParameters();
        assertEquals("100", params.get("site"));
        assertEquals("7", params.get("zone"));
        assertEquals("72", params.get("sli_wx_temp"));
        assertEquals("Partly Cloudy", params.get("sli_wx_condition"));
        assertNotNull(params.get("lat"));
        assertNotNull(params.get("long"));
        // the story's own custom params win over the station's
        assertEquals("story", params.get("section"));
        // no Play services app: AdvertisingIdClient fails, the catch path leaves no id and tracking allowed
        assertNull(params.get("androidaid"));
        assertEquals("1", params.get("idte"));
    }

    @Test
    public void bannerFallsBackToAdMarvelWhenMoceanFails() throws Exception {
        // This config has a 300x250 zone but no site id, so the mOcean banner fails and AdMarvel,
        // with non-blank ids, fills the frame.
        adSystems(new JSONObject("{\"mocean\":{\"zone_300x250_id\":200},\"admarvel\":{\"publisher_id\":\"pub\",\"site_id\":\"site\"}}"));
        final FrameLayout frame = (FrameLayout) openStory().findViewById(R.id.ad_frame);
        assertTrue(until(() -> frame.getChildAt(0) instanceof AdMarvelView));
    }

    @Test
    public void bannerCollapsesWhenBothFail() throws Exception {
        // mOcean without a site id fails; AdMarvel with blank ids is asked and fails too
        adSystems(new JSONObject("{\"mocean\":{\"zone_300x250_id\":200},\"admarvel\":{\"publisher_id\":\" \",\"site_id\":\" \"}}"));
        final FrameLayout frame = (FrameLayout) openStory().findViewById(R.id.ad_frame);
        // Height 0 is how the frame collapses once both networks have failed.
        assertTrue(until(() -> frame.getLayoutParams().height == 0));
        TestApp.idle(500);
        // The extra idle checks that no late view is added after the collapse.
        assertEquals(0, frame.getChildCount());
        // a later ad in the same frame (the next story) opens it again
        station();
        AdManager.updateAdView((Activity) frame.getContext(), frame, item("story-ad"));
        assertTrue(until(() -> frame.getChildAt(0) instanceof MASTAdView));
        // A successful ad sets the collapsed frame's height back to WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, frame.getLayoutParams().height);
    }

    @Test
    public void bannerAndRectangleAskedTogetherBothShow() throws Exception {
        // no 300x250 zone: the rectangle asks AdMarvel while the banner's mOcean request is out
        adSystems(new JSONObject("{\"mocean\":{\"site_id\":100},\"admarvel\":{\"publisher_id\":\"pub\",\"site_id\":\"site\"}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout banner = new FrameLayout(activity);
        final FrameLayout rectangle = new FrameLayout(activity);
        // The rectangle's ad asset points at its own frame and goes through the four-argument
        // updateAdView, while the banner uses the three-argument form.
        BaseAdAsset ad = new BaseAdAsset(activity, 101);
        ad.adFrame = rectangle;
        AdManager.updateAdView(activity, banner, item("story-ad"));
        AdManager.updateAdView(activity, rectangle, item("story-ad"), ad);
        // Passes only when each frame holds its own view class, so neither request is allowed to
        // take the other's frame.
        assertTrue(until(() -> banner.getChildAt(0) instanceof MASTAdView && rectangle.getChildAt(0) instanceof AdMarvelView));
    }

    @Test
    public void storyMediaPagerGetsTheRectangleAd() throws Exception {
        FragmentActivity activity = openStory();
        final StoryFragment story = fragment(activity, StoryFragment.class);
        final View root = story.getView();
        final ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.assets)).getChildAt(0);
        // The media pager gets its adapter asynchronously; four pages are three images plus the
        // ad.
        assertTrue(until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        // three images, the ad third: [image, image, ad, image]; on the second page a swipe on towards it loads it
        pager.setCurrentItem(1);
        TestApp.idle(500);
        // Called with the page the pager now shows, so the ad page next to it is loaded without a
        // real swipe.
        story.checkForAdLoading(1);
        // The rectangle frame is found by its content description; the first match is taken.
        final FrameLayout ad = (FrameLayout) described(root, activity.getString(R.string.ad_banner_cc_description)).get(0);
        assertTrue(until(() -> ad.getChildAt(0) instanceof MASTAdView));
        // the rectangle asks for the station's 300x250 zone
        assertEquals("200", ((MASTAdView) ad.getChildAt(0)).getAdRequestParameters().get("zone"));
        // The rectangle also asks for a width of 300.
        assertEquals("300", ((MASTAdView) ad.getChildAt(0)).getAdRequestParameters().get("size_x"));
    }

    @Test
    public void taboolaListsRecommendationsUnderTheStory() throws Exception {
        FragmentActivity activity = swipeStory();
        final View root = activity.getWindow().getDecorView();
        // Three items are expected, matching the rec.count checked below.
        assertTrue(until(() -> described(root, "Taboola_Item_").size() == 3));
        // the story's header, the station's count (the story's block has none), the story's web page
        View holder = root.findViewById(R.id.taboola);
        assertTrue(((ViewGroup) holder).getChildAt(0) instanceof Taboola);
        assertTrue(described(root, "Taboola_Header").size() == 1);
        assertEquals("From around the web", ((TextView) described(root, "Taboola_Header").get(0)).getText().toString());
        StubServer.Request request = null;
        // Keeps the last matching request when there are several.
        for (StubServer.Request r : TestApp.server().requests()) {
            if (r.path.equals("/1.1/json/station-app/recommendations.get")) {
                request = r;
            }
        }
        assertTrue(request.query.contains("rec.count=3"));
        // The story's page address is sent URL-encoded as source.url.
        assertTrue(request.query.contains("source.url=http%3A%2F%2Flocalhost%2Fweb%2Fs-1.html"));
        described(root, "Taboola_Item_0").get(0).performClick();
        // Skips intents until one whose string or data names the site's web path.
        Intent open = started("http://localhost/web/");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }

    @Test
    public void taboolaAnsweringNothingShowsNoRows() throws Exception {
        // Points TestApp at the ads folder for this test, so the recommendation request gets that
        // folder's reply instead of the usual one; finally restores stubs/content even when an
        // assertion fails.
        TestApp.serve(ADS);
        try {
            FragmentActivity activity = swipeStory();
            final View root = activity.getWindow().getDecorView();
            assertTrue(until(() -> requested("recommendations.get")));
            // After the request has been seen, one more second gives a late reply time to add rows
            // before the counts are checked.
            TestApp.idle(1000);
            assertEquals(0, described(root, "Taboola_Item_").size());
            // The view inside the holder must have no children at all, not just no described
            // items.
            assertEquals(0, ((ViewGroup) ((ViewGroup) root.findViewById(R.id.taboola)).getChildAt(0)).getChildCount());
        } finally {
            TestApp.serve(new File("stubs/content"));
        }
    }

    @Test
    public void yieldmoFooterAndInContentInTheStory() throws Exception {
        FragmentActivity activity = swipeStory();
        final ViewGroup footer = (ViewGroup) activity.findViewById(R.id.yieldmo_footer);
        assertTrue(until(() -> footer.getChildAt(0) instanceof YieldMo));
        WebView web = (WebView) ((ViewGroup) footer.getChildAt(0)).getChildAt(0);
        // The footer's WebView is given HTML holding the f1 placement, and the story body's HTML
        // is given the c1 placement.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("id='f1'"));
        final WebView body = (WebView) activity.findViewById(R.id.webview_story_body);
        assertTrue(until(() -> shadowOf(body).getLastLoadDataWithBaseURL().data.contains("id='c1'")));
    }

    private static ListMenuFragment openMenu() throws Exception {
        FragmentActivity activity = (FragmentActivity) TestApp.launch(IntentFactory.getIntent(RuntimeEnvironment.getApplication(), item("menu-ad"), 0, false, 0, null));
        final ListMenuFragment menu = fragment(activity, ListMenuFragment.class);
        // Waits for all five menu assets to load before any test reads them by index.
        assertTrue(until(() -> menu.mListAssets.size() == 5));
        return menu;
    }

    @Test
    public void outbrainRowOpensTheSponsoredPage() throws Exception {
        final ListMenuFragment menu = openMenu();
        // three stories, the sponsored row third, the YieldMo row last
        assertTrue(menu.mListAssets.get(2) instanceof SponsoredContentAsset);
        // isActive turns true only after the sponsored content has arrived and filled the row.
        assertTrue(until(() -> menu.sponsoredListItemView.isActive()));
        View row = menu.sponsoredListItemView;
        assertEquals("City council approves new budget", ((TextView) row.findViewById(R.id.sponsored_title)).getText().toString());
        assertEquals("Station News", ((TextView) row.findViewById(R.id.sponsored_byline)).getText().toString());

        ListView list = (ListView) menu.getView().findViewById(android.R.id.list);
        // Clicks the sponsored row at position 2, with id 2, through the list as a user tap would.
        list.performItemClick(row, 2, 2);
        // The sponsored page opens as a BaseFragmentActivity; other intents are skipped.
        Intent page = started("BaseFragmentActivity");
        FragmentActivity sponsored = (FragmentActivity) TestApp.launch(page);
        assertEquals("Sponsored by Outbrain", ((TextView) sponsored.findViewById(R.id.sponsored_header)).getText().toString());
        WebView web = (WebView) sponsored.findViewById(R.id.web_view);
        assertEquals("http://localhost/web/s-1.html", shadowOf(web).getLastLoadedUrl());
        sponsored.findViewById(R.id.icon_privacy_policy).performClick();
        assertEquals("http://localhost/web/privacy.html", started("privacy").getDataString());
        shadowOf(sponsored).clickMenuItem(R.id.menu_open_in_brower);
        // The open-in-browser menu item starts the story page's address.
        assertEquals("http://localhost/web/s-1.html", started("s-1.html").getDataString());
    }

    @Test
    public void outbrainAnsweringNothingLeavesTheRowEmpty() throws Exception {
        TestApp.serve(ADS);
        try {
            final ListMenuFragment menu = openMenu();
            // Waits until the sponsored request has been made before checking that nothing filled
            // the row.
            assertTrue(until(() -> requested("/utils/get")));
            TestApp.idle(1000);
            assertFalse(menu.sponsoredListItemView.isActive());
            assertEquals(0, menu.sponsoredListItemView.getChildCount());
        } finally {
            TestApp.serve(new File("stubs/content"));
        }
    }

    @Test
    public void outbrainTextOnlyOrEmptyAnswerDoesNotCrash() throws Exception {
        // Built directly on a bare activity, so receivedData can be fed raw JSON without any
        // network request.
        OutbrainAd outbrain = new OutbrainAd(Robolectric.buildActivity(Activity.class).setup().get(), "key", "widget", "http://localhost/web/s-1.html");
        final List<String> results = new ArrayList<String>();
        outbrain.setListener(new OutbrainAd.OutbrainListener() {
            public void success() { results.add("success"); }
            public void faild() { results.add("faild"); }
        });
        // a recommendation without a thumbnail, then an answer without documents
        outbrain.receivedData("{\"response\":{\"documents\":{\"doc\":[{\"url\":\"http://localhost/web/s-1.html\",\"content\":\"Text only\"}]}}}");
        // A document without a thumbnail still yields an item with its content.
        assertEquals("Text only", outbrain.getRecommendations().items.get(0).content);
        outbrain.receivedData("{\"response\":{}}");
        // The first reply calls success and the empty one calls faild, in that order; faild is the
        // listener's own method name.
        assertEquals("[success, faild]", results.toString());
    }

    @Test
    public void yieldmoRowEndsTheList() throws Exception {
        ListMenuFragment menu = openMenu();
        Asset last = menu.mListAssets.get(4);
        // Index 4 is the last row, an ad asset of type 102.
        assertEquals(102, ((BaseAdAsset) last).getAdType());
        ListView list = (ListView) menu.getView().findViewById(android.R.id.list);
        // The list adapter holds the row's YieldMo view; its WebView must carry the f1 placement.
        YieldMo yieldMo = ((ListMenuFragment.ListItemAdapter) list.getAdapter()).yieldMo;
        assertTrue(shadowOf((WebView) yieldMo.getChildAt(0)).getLastLoadData().data.contains("id='f1'"));
    }

    private static Asset video() throws Exception {
        // A video asset whose ad_system_data carries a yume value, used by both pre-roll tests.
        return AssetFactory.getAsset(new JSONObject("{\"type\":\"video\",\"id\":\"v-9\",\"title\":\"Clip\","
                + "\"url\":\"http://localhost/video/clip.mp4\",\"ad_system_data\":{\"yume\":\"k=v\"}}"));
    }

    @Test
    public void misavoPrerollThenTheVideo() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting the video first starts the MisaVo ad activity, which then starts the video
        // screen with the same asset under the "BaseAsset" extra.
        UiUtilities.startActivity(list, video(), 0, false);
        Intent ad = started(VideoAdMisaVoActivity.class.getName());
        assertNotNull(ad);
        TestApp.launch(ad);
        Intent video = started(VideoFragmentActivity.class.getName());
        assertEquals("http://localhost/video/clip.mp4", ((Asset) video.getParcelableExtra("BaseAsset")).getUrl());

        // an ad error (here: the publisher id gone by the time the ad starts) goes straight to the video
        adSystems(new JSONObject("{}"));
        // Relaunches the same ad intent with empty ad settings; it must still start the video.
        TestApp.launch(ad);
        assertNotNull(started(VideoFragmentActivity.class.getName()));
    }

    @Test
    public void yumePrerollThenTheVideo() throws Exception {
        adSystems(new JSONObject("{\"yume\":{\"domain_id\":\"DOM\",\"adserver_url\":\"http://localhost/yume\"}}"));
        // Deinitializing first resets SDK state left by earlier tests, so initialization uses only
        // the settings set just above.
        YumeUtilities.deinitializeYume();
        YumeUtilities.initializeYume(GlobalUtilities.getAdSystems());
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        UiUtilities.startActivity(list, video(), 0, false);
        Intent ad = started(AdView.class.getName());
        assertNotNull(ad);
        TestApp.launch(ad);
        assertNotNull(started(VideoFragmentActivity.class.getName()));

        // back during the ad stops it and goes to the video, once
        UiUtilities.startActivity(list, video(), 0, false);
        // Back pressed during the ad must start the video once; the 500 ms check after it finds no
        // second start.
        Robolectric.buildActivity(AdView.class, started(AdView.class.getName())).setup().get().onBackPressed();
        assertNotNull(started(VideoFragmentActivity.class.getName()));
        assertNull(TestApp.nextStartedActivity(500));

        // the ad screen gone while the ad plays: an ad error, and the video starts once
        UiUtilities.startActivity(list, video(), 0, false);
        // Running the ad screen through destroy while the ad plays must also start the video once.
        Robolectric.buildActivity(AdView.class, started(AdView.class.getName())).setup().pause().stop().destroy();
        assertNotNull(started(VideoFragmentActivity.class.getName()));
        assertNull(TestApp.nextStartedActivity(500));

        // an SDK that failed to start: the ad errors and the video starts at once
        YumeUtilities.deinitializeYume();
        // After deinitializing, only setupYumeSdk runs, which leaves the SDK not started, so the
        // ad errors and the video follows.
        YumeUtilities.setupYumeSdk();
        UiUtilities.startActivity(list, video(), 0, false);
        Robolectric.buildActivity(AdView.class, started(AdView.class.getName())).setup();
        assertNotNull(started(VideoFragmentActivity.class.getName()));
    }

    @Test
    public void adColonyAdapterAsTheVpaidSdkRunsIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        VPAIDEventListener record = new VPAIDEventListener() {
            @Override
            public void onEvent(VPAIDEvent event) {
                events.add(event.getType());
            }
        };
        AdColonyAdapter adapter = new AdColonyAdapter(host);
        for (String type : new String[] {"AdLoaded", "AdStarted", "AdStopped", "AdError"}) {
            // The same recorder is registered for each event type, so the list keeps their order.
            adapter.addEventListener(type, record);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "app1");
        params.put("zoneId", "zone1");
        adapter.initAd(params);
        assertTrue(until(() -> events.contains("AdLoaded")));
        adapter.startAd();
        assertTrue(until(() -> events.contains("AdStopped")));
        // A filled ad reports exactly these three events in this order, and no AdError.
        assertEquals("[AdLoaded, AdStarted, AdStopped]", events.toString());
        // Destroyed before a second adapter is created on the same host.
        adapter.destroy();

        // a zone the app has not set up has no fill
        events.clear();
        AdColonyAdapter other = new AdColonyAdapter(host);
        other.addEventListener("AdError", record);
        // Reuses the same map, so appId stays app1 and only the zone changes.
        params.put("zoneId", "zone2");
        other.initAd(params);
        assertTrue(until(() -> events.contains("AdError")));
    }
}
