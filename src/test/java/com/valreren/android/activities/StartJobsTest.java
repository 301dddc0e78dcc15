/*
 * Robolectric tests drive the splash screen against stub HTTP servers and check what the boot
 * request sends, what is kept from its answer, the dialogs for a failed or upgrade answer, and the
 * main screen's drawer, menu and section list. The shared server on port 80 is started before each
 * test; a test that needs another boot answer starts a second server through bootFrom and points
 * the stored boot URL preference at it, and the @After method stops that second server. Loads run
 * off the main thread, so each wait runs the main looper through TestApp until a condition holds
 * or a timeout passes. Dialogs are found as ShadowAlertDialog's latest dialog, so a new one is
 * told apart from the old one by identity.
 */
package com.valreren.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.TestApp;
import com.valreren.android.library.uberfeed.assets.AboutAsset;
import com.valreren.android.library.uberfeed.assets.BaseAsset;
import com.valreren.android.library.uberfeed.assets.SettingsAsset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.library.uberfeed.feed.WxInfo;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.ui.SwiperFragmentActivity;
import com.valreren.android.utilities.GlobalUtilities;
import com.valreren.android.utilities.ResourceUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The start: boot load, startup errors, the upgrade prompt, the main screen and its section list. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Port of the second server; it differs from 80 so the shared server can stay up at the same
     * time.
     */
    private static final int OTHER_PORT = 18181;

    /**
     * Each test gets fresh folders for the content of the second server, removed when the test
     * ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer mOtherServer;

    @Before
    public void startServer() {
        // The shared server starts once per JVM, so in later tests this returns the one already
        // running.
        TestApp.server();
    }

    @After
    public void stopOtherServer() {
        // Only the second server is stopped; the shared server keeps running for later tests.
        if (mOtherServer != null) {
            mOtherServer.stop();
        }
    }

    /** Points the boot request at a second server whose boot answer is the given JSON. */
    private void bootFrom(String bootJson) throws IOException {
        // The JSON is written as boot.json in a new folder, and that folder is served on
        // OTHER_PORT.
        mOtherServer = StubServer.start(OTHER_PORT, contentWith("boot.json", bootJson));
        // Every later boot load in this test, including retries and second splash starts, goes to
        // this URL.
        setBootUrl("http://localhost:" + OTHER_PORT + "/boot");
    }

    /** A new content folder that holds just the file at path, with the given text. */
    private File contentWith(String path, String text) throws IOException {
        // A new folder on each call, so two calls in one test never share files.
        File content = folder.newFolder();
        File file = new File(content, path);
        // Parent folders are made so that a nested path such as feeds/news.json can be written.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        // The writer is closed before the folder is returned, so the server reads the whole text.
        writer.close();
        return content;
    }

    private static void setBootUrl(String url) {
        // commit() writes at once, so the preference is in place before the splash screen that
        // follows starts its load.
        StepLeaderApplication.sPrefs.edit().putString("news_provider_bootstrap_url", url).commit();
    }

    private static String upgradeBoot(String upgrade) {
        // One navigation entry, nav-news, gives the app a section to open once the prompt is
        // passed; the argument is inserted as raw JSON, for example an object with upgrade and
        // forced flags.
        return "{\"navigation\":[{\"type\":\"menu\",\"id\":\"nav-news\",\"title\":\"News\",\"url\":\"http://localhost/feeds/news\"}],"
                + "\"app_upgrade\":" + upgrade + "}";
    }

    private static AlertDialog waitForDialog() {
        // No previous dialog, so any dialog that shows within 20 seconds counts.
        return waitForDialogAfter(null, 20000);
    }

    private static AlertDialog waitForDialogAfter(final AlertDialog previous, long millis) {
        TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // The latest dialog stays reported after it is dismissed, so it must differ from
                // previous and be showing; otherwise a retry would take the old dialog at once.
                return latest != null && latest != previous && latest.isShowing();
            }
        }, millis);
        // This returns the latest dialog even after a timeout, so a caller may get null or the old
        // dialog and must assert on it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // The text is read from the view with id alert_message inside the dialog.
        return ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
    }

    private static Activity startMain() throws Exception {
        // setup() creates, starts and resumes the splash screen; its load then starts the main
        // screen, which the next line takes from the application's queue.
        Robolectric.buildActivity(SplashFragmentActivity.class).setup();
        // Waits up to 20 seconds; if nothing starts, the intent is null and launch fails on it.
        return TestApp.launch(TestApp.nextStartedActivity(20000));
    }

    @Test
    public void bootLoadKeepsTheFeedsAndOpensTheFirstNavigationEntry() throws Exception {
        StubServer server = TestApp.server();
        // Cleared so that the first recorded request is the boot request of this start and not one
        // from an earlier test.
        server.clearRequests();
        Robolectric.buildActivity(SplashFragmentActivity.class).setup();
        Intent main = TestApp.nextStartedActivity(20000);

        assertEquals(BaseFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("nav-news", ((BaseAsset) main.getParcelableExtra("BaseAsset")).id);
        StubServer.Request boot = server.requests().get(0);
        assertEquals("POST /boot", boot.method + " " + boot.path);
        // The query is passed as the assertion message, so a failure shows what was sent.
        assertTrue(boot.query, boot.query.startsWith("rs="));
        assertTrue(boot.body, boot.body.contains("supported_asset_types") && boot.body.contains("story"));
        assertFalse(boot.headers.get("clientid").isEmpty());
        assertEquals("com.galrevex.kdfw", boot.headers.get("x-bundle-id"));
        assertNotNull(boot.headers.get("x-bundle-version"));
        // These values come from the stub answer under stubs/content: 10 navigation entries,
        // product 1234, ad zone 200 and a temperature of 72.
        assertEquals(10, GlobalUtilities.getNavigationFeed().navigation.size());
        assertEquals("1234", GlobalUtilities.getProductInfo().id);
        assertEquals(200, GlobalUtilities.getAdSystems().mocean.zoneIdCC);
        assertEquals("72", GlobalUtilities.getWeatherBug().tempF);
    }

    @Test
    public void anEmptyNavigationOrNoAnswerOffersRetryAndCancelEnds() throws Exception {
        // An answer with an empty navigation array gets the same startup error dialog as no
        // answer.
        bootFrom("{\"navigation\":[]}");
        SplashFragmentActivity splash = Robolectric.buildActivity(SplashFragmentActivity.class).setup().get();
        AlertDialog dialog = waitForDialog();
        assertEquals(splash.getString(R.string.startup_error), message(dialog));

        // retry against the same empty answer offers the dialog again
        dialog = retry(dialog);
        assertEquals(splash.getString(R.string.startup_error), message(dialog));

        // retry loads again, now with nothing listening
        setBootUrl("http://localhost:9/boot");
        dialog = retry(dialog);
        // Two requests reached the second server: the first start and the first retry; the third
        // load went to port 9.
        assertEquals(2, mOtherServer.requests().size());

        // The negative button cancels: the splash screen finishes and starts no other screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(200);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static AlertDialog retry(AlertDialog shown) throws Exception {
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 30 seconds for a dialog other than shown, so the dismissed one is never
        // taken as the result.
        AlertDialog dialog = waitForDialogAfter(shown, 30000);
        assertTrue(dialog != shown && dialog.isShowing());
        return dialog;
    }

    @Test
    public void forcedUpgradeOpensTheStoreAndNeverEntersTheApp() throws Exception {
        bootFrom(upgradeBoot("{\"title\":\"Update\",\"message\":\"A new version is required\","
                + "\"url\":\"http://localhost/store\",\"upgrade\":true,\"forced\":true}"));
        SplashFragmentActivity splash = Robolectric.buildActivity(SplashFragmentActivity.class).setup().get();
        AlertDialog dialog = waitForDialog();
        assertEquals("A new version is required", message(dialog));
        // A forced upgrade hides the negative button, so the store is the only way on.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(200);
        // The positive button starts an activity whose data is the upgrade URL; no second activity
        // follows, so the main screen is never started.
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Uri.parse("http://localhost/store"), browser.getData());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void optionalUpgradeIsShownMsgCountTimesPerIdThenTheAppIsEntered() throws Exception {
        // msg_count 1 with id u-2 means the prompt for that id is shown once.
        bootFrom(upgradeBoot("{\"id\":\"u-2\",\"title\":\"Update\",\"message\":\"A new version is out\","
                + "\"url\":\"http://localhost/store\",\"msg_count\":1,\"upgrade\":true}"));
        SplashFragmentActivity first = Robolectric.buildActivity(SplashFragmentActivity.class).setup().get();
        AlertDialog dialog = waitForDialog();
        assertEquals("A new version is out", message(dialog));
        // The negative button skips the upgrade and goes on into the main screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(200);
        assertEquals(BaseFragmentActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // the count for this id is used up: no prompt, straight into the app
        Robolectric.buildActivity(SplashFragmentActivity.class).setup();
        Intent main = TestApp.nextStartedActivity(20000);
        assertNotNull("the app is entered", main);
        assertEquals(BaseFragmentActivity.class.getName(), main.getComponent().getClassName());
        // Either no new dialog appeared since the first, or the latest one is not showing.
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog() || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void mainScreenDrawerAndActionBarOpenTheirScreens() throws Exception {
        final BaseFragmentActivity main = (BaseFragmentActivity) startMain();
        // The drawer fragment's view is the ListView of navigation entries, ten in the stub
        // answer.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("Forecast", ((BaseAsset) drawer.getAdapter().getItem(1)).getTitle());

        // Position 2 of the drawer is the radar entry, which starts a screen with the nav-radar
        // asset.
        drawer.performItemClick(null, 2, 2);
        Intent radar = shadowOf(main).getNextStartedActivity();
        assertEquals("nav-radar", ((BaseAsset) radar.getParcelableExtra("BaseAsset")).id);

        // the weather bug shows the temperature of wx_info and opens its feed
        final TextView temperature = (TextView) main.findViewById(R.id.weatherTemperatureTextView);
        // The temperature is the stub's tempF of 72 followed by a degree sign.
        assertEquals("72°", temperature.getText().toString());
        shadowOf(main).clickMenuItem(R.id.menu_weather);
        Intent weather = shadowOf(main).getNextStartedActivity();
        assertTrue(weather.getParcelableExtra("BaseAsset") instanceof WxInfo);

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        assertTrue(shadowOf(main).getNextStartedActivity().getParcelableExtra("BaseAsset") instanceof SettingsAsset);
        shadowOf(main).clickMenuItem(R.id.menu_about);
        assertTrue(shadowOf(main).getNextStartedActivity().getParcelableExtra("BaseAsset") instanceof AboutAsset);

        // refresh loads the section again, and the bug shows the temperature and icon of its answer
        TestApp.serve(contentWith("feeds/news.json", new String(Files.readAllBytes(Paths.get("stubs/content/feeds/news.json")), "UTF-8")
                .replace("\"72\"", "\"55\"").replace("partlycloudy", "tstorms")));
        try {
            shadowOf(main).clickMenuItem(R.id.menu_refresh);
            // The refresh reloads on a background thread, so the test waits up to 20 seconds for
            // the new temperature.
            assertTrue(TestApp.idleUntil(() -> "55°".equals(temperature.getText().toString()), 20000));
            View icon = main.findViewById(R.id.weatherIconImageView);
            // The icon's background must be built from the resource for static_tstorms_64.png, the
            // icon of the new answer.
            assertEquals(ResourceUtilities.getWeatherBugIconResourceId(main, "static_tstorms_64.png"), shadowOf(icon.getBackground()).getCreatedFromResId());
        } finally {
            // Restores stubs/content even when an assertion fails, so later tests see the original
            // answers.
            TestApp.serve(new File("stubs/content"));
        }
    }

    @Test
    public void sectionListShowsHeroSidekicksAndBreakingAndOpensAStoryInTheSwiper() throws Exception {
        Activity main = startMain();
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        // The list is filled after a background load; the wait ends once at least 7 rows are
        // present.
        TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= 7;
            }
        }, 20000);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows whose item is not a BaseAsset are skipped, so an index in titles need not match
            // a list position.
            if (item instanceof BaseAsset) {
                titles.add(((BaseAsset) item).getTitle());
            }
        }
        assertEquals("City council approves new budget", titles.get(0));
        assertTrue(titles.contains("Photo gallery"));

        // getView with a null convertView builds a new row; row 0 is the hero, which carries the
        // breaking text.
        View hero = list.getAdapter().getView(0, null, list);
        assertEquals("Breaking: the council voted 7-2 tonight.",
                ((TextView) hero.findViewById(R.id.breaking_news_title)).getText().toString());
        View sidekick = list.getAdapter().getView(1, null, list);
        // The sidekick row shows its counts of galleries, 2, and videos, 1.
        assertEquals("2", ((TextView) sidekick.findViewById(R.id.list_menu_item_gallery_text_view)).getText().toString());
        assertEquals("1", ((TextView) sidekick.findViewById(R.id.list_menu_item_video_text_view)).getText().toString());

        list.performItemClick(sidekick, 1, 1);
        Intent story = shadowOf(main).getNextStartedActivity();
        assertEquals(SwiperFragmentActivity.class.getName(), story.getComponent().getClassName());
        // The swiper gets all 3 stories of the section and, in MenuPosition, the index of the
        // clicked one.
        ArrayList<BaseAsset> stories = story.getParcelableArrayListExtra("MenuItems");
        assertEquals(3, stories.size());
        assertTrue(stories.get(2) instanceof StoryAsset);
        assertEquals("Storms expected this weekend", stories.get(story.getIntExtra("MenuPosition", -1)).getTitle());
    }
}
