/*
 * Runs the Blackbird theme through the splash screen, home, menu list, story swiper, toolbar,
 * alarm clock and options screens. setUp starts a second StubServer on port 8089 from
 * src/test/resources/blackbird, points the bootstrap url at it and switches the static theme, and
 * it must do so before home() launches the splash screen. tearDown restores the Default theme and
 * stops the boot server. Content other than the boot feed and the News menu is served by TestApp's
 * server. The helpers find views by text or content description depth-first and click the nearest
 * clickable ancestor.
 */
package com.valreren.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.TestApp;
import com.valreren.android.activities.SplashFragmentActivity;
import com.valreren.android.modules.alarmclock.AlarmJobsTest;
import com.valreren.android.modules.alarmclock.model.Alert;
import com.valreren.android.themes.ThemeTemplateManager;
import com.valreren.android.ui.SwiperFragmentActivity;
import com.valreren.android.utilities.GlobalUtilities;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The Blackbird theme from the start: home (navigation, composite card, refresh), menu list, story
 * swiper and the toolbar. The boot feed and the News menu come from src/test/resources/blackbird (a
 * second stand-in server, on port 8089); the rest is on the stand-in server of stubs/content. A tall
 * screen keeps every row of the lists laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class BlackbirdJobsTest {

    /**
     * A boot server is created for each test in setUp and stopped in tearDown, so its request log
     * only covers the current test.
     */
    private StubServer mBoot;

    @Before
    public void setUp() {
        // The result is ignored; the call comes first so TestApp's server is obtained before this
        // test's boot server starts.
        TestApp.server();
        mBoot = StubServer.start(8089, new File("src/test/resources/blackbird"));
        // The port must match the one mBoot was started on, or the splash screen's boot request
        // reaches no server.
        GlobalUtilities.setBootstrapUrl("http://localhost:8089/boot");
        ThemeTemplateManager.setupTheme(ThemeTemplateManager.THEME_BLACKBIRD);
    }

    @After
    public void tearDown() {
        // The theme is static: later test classes expect the Default theme.
        ThemeTemplateManager.setupTheme(ThemeTemplateManager.THEME_DEFAULT);
        mBoot.stop();
    }

    @Test
    public void homeShowsNavigationCardAndRefreshReloadsBoot() throws Exception {
        final FragmentActivity home = home();
        assertTrue(content(home) instanceof ListMenuBlackbirdHomeFragment);
        // The weather condition text is empty until the feed loads, so a non-empty value shows the
        // home screen has its data.
        assertTrue(TestApp.idleUntil(() -> text(home, R.id.list_item_wxc_condition).length() > 0, 20000));
        assertEquals(home.getString(R.string.alarm_set_alarm), text(home, R.id.list_item_alarm_set_label));
        assertEquals(View.VISIBLE, home.findViewById(R.id.section_traffic).getVisibility());

        // The menu group expands to the stories after its first one.
        final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.list);
        clickText(home, "Top Stories");
        TestApp.idle(300);
        // Clicking "Top Stories" must expand group 1, whose stories then appear in the list.
        assertTrue(list.isGroupExpanded(1));
        assertNotNull(findText(list, "Local team wins title"));

        // Cleared just before the refresh, so get(0) is the refresh's own request, which must be a
        // POST to /boot.
        mBoot.clearRequests();
        home.findViewById(ToolbarNavigationFragment.BUTTON_REFRESH).performClick();
        assertTrue(TestApp.idleUntil(() -> !mBoot.requests().isEmpty(), 20000));
        assertEquals("POST /boot", mBoot.requests().get(0).method + " " + mBoot.requests().get(0).path);
    }

    @Test
    public void menuListOpensStorySwiperWithToolbar() throws Exception {
        FragmentActivity home = home();
        // the list column of the News group (the menu itself: it has no stories in the boot feed)
        String column = home.getString(R.string.list_menu_item_dynamic_description) + "2_0";
        ((View) findDescription(home.getWindow().getDecorView(), column)).performClick();
        final FragmentActivity menu = (FragmentActivity) TestApp.launch(TestApp.nextStartedActivity(5000));
        assertTrue(content(menu) instanceof ListMenuBlackbirdFragment);
        assertTrue(TestApp.idleUntil(() -> findText(menu.getWindow().getDecorView(), "Storms expected this weekend") != null, 20000));
        assertNotNull(findText(menu.getWindow().getDecorView(), "2024-05-06 09:30"));

        clickText(menu, "Storms expected this weekend");
        Intent swipe = TestApp.nextStartedActivity(5000);
        assertEquals(SwiperFragmentActivity.class.getName(), swipe.getComponent().getClassName());
        // The swiper gets all three stories of the menu, not only the clicked one.
        assertEquals(3, swipe.getParcelableArrayListExtra("MenuItems").size());
        final SwiperFragmentActivity swiper = (SwiperFragmentActivity) TestApp.launch(swipe);
        // Waits until the pager has made a StoryFragment the visible page.
        assertTrue(TestApp.idleUntil(() -> visibleStory(swiper) != null, 10000));
        assertTrue(visibleStory(swiper) instanceof StoryBlackbirdFragment);
        // the story toolbar is laid out below the story
        assertTrue(TestApp.idleUntil(() -> swiper.findViewById(ToolbarNavigationFragment.BUTTON_FONT).getHeight() > 0, 5000));

        // next reaches the last story and disables itself; previous goes back
        swiper.findViewById(ToolbarNavigationFragment.BUTTON_NEXT).performClick();
        TestApp.idle(500);
        // The swiper opens at index 1 ("Storms expected this weekend"); next moves it to 2, the
        // last of three, which disables next. The disabled look is checked through the color
        // filter on the button's first child's drawable.
        assertEquals(2, swiper.mMenuPosition);
        View next = swiper.findViewById(ToolbarNavigationFragment.BUTTON_NEXT);
        assertFalse(next.isEnabled());
        assertNotNull(((ImageView) ((ViewGroup) next).getChildAt(0)).getDrawable().getColorFilter());
        swiper.findViewById(ToolbarNavigationFragment.BUTTON_PREVIOUS).performClick();
        TestApp.idle(500);
        assertEquals(1, swiper.mMenuPosition);
        assertTrue(next.isEnabled());

        // share sends the story's link; font saves the size the story's page uses
        assertTrue(TestApp.idleUntil(() -> ((StoryFragment) visibleStory(swiper)).mShareLink != null, 10000));
        swiper.findViewById(ToolbarNavigationFragment.BUTTON_SHARE).performClick();
        Intent share = TestApp.nextStartedActivity(3000);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("s-2"));
        swiper.findViewById(ToolbarNavigationFragment.BUTTON_FONT).performClick();
        TestApp.idle(200);
        AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(font).clickOnItem(2);
        TestApp.idle(500);
        // Item 2 of the font dialog is saved as "2" and sets the web text size to LARGEST.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(swiper).getString(SettingsFragment.FONT_SAVE_LOCATION, ""));
        assertEquals(android.webkit.WebSettings.TextSize.LARGEST, SettingsFragment.webviewTextSize);
    }

    @Test
    public void toolbarAlarmAndOptions() throws Exception {
        FragmentActivity home = home();
        home.findViewById(ToolbarNavigationFragment.BUTTON_ALARM).performClick();
        FragmentActivity clock = (FragmentActivity) TestApp.launch(TestApp.nextStartedActivity(5000));
        assertTrue(content(clock) instanceof DigitalClockFragment);
        // the clock's alarm list keeps the feed's tones downloaded
        clock.findViewById(R.id.window_touch).performClick();
        shadowOf(clock.getApplication()).clearStartedServices();
        TestApp.launch(TestApp.nextStartedActivity(5000));
        AlarmJobsTest.runDownloads(shadowOf(clock.getApplication()).getNextStartedService());
        List<Alert> tones = AlarmJobsTest.alerts();
        assertEquals("Chime", tones.get(tones.size() - 1).name);

        home.findViewById(ToolbarNavigationFragment.BUTTON_SETTINGS).performClick();
        final FragmentActivity options = (FragmentActivity) TestApp.launch(TestApp.nextStartedActivity(5000));
        assertTrue(content(options) instanceof OptionsFragment);
        assertNotNull(options.findViewById(R.id.settings_main_font));
        assertTrue(TestApp.idleUntil(() -> findText(options.getWindow().getDecorView(), "Contact us") != null, 20000));

        // a rotation keeps one settings screen
        Activity rotated = Robolectric.buildActivity(options.getClass(), options.getIntent()).setup().recreate().get();
        TestApp.idle(300);
        assertEquals(1, ((ViewGroup) rotated.findViewById(R.id.fragment_settings)).getChildCount());
    }

    /** The splash screen, then the main screen it starts. */
    private static FragmentActivity home() throws Exception {
        // The splash screen starts the main screen; its Intent is awaited for up to 20 s and
        // launched, then idled 500 ms so the first layout and feed work can run.
        Robolectric.buildActivity(SplashFragmentActivity.class).setup();
        Intent main = TestApp.nextStartedActivity(20000);
        assertNotNull(main);
        FragmentActivity home = (FragmentActivity) TestApp.launch(main);
        TestApp.idle(500);
        return home;
    }

    private static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Fragment visibleStory(FragmentActivity activity) {
        // The first StoryFragment whose user-visible hint is set counts as the page on screen, or
        // null if there is none.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof StoryFragment && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the nearest clickable view around the TextView showing text. */
    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        // Climbs from the matching TextView to the first ancestor with a click listener, the view
        // that handles the tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findDescription(View view, String description) {
        // String.valueOf turns a missing description into "null", so it only matches a description
        // that reads exactly "null".
        if (description.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Package-private, unlike the other helpers. Depth-first search returning the first shown
     * TextView whose text matches exactly, or null.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
