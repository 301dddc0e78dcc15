/*
 * Drives the about, settings and app-rating flows under Robolectric. Every flow starts from the
 * splash screen, whose next started intent is the main screen. open() launches the main screen
 * from that intent, clicks a menu item and launches the screen it starts. rating() builds a fresh
 * main activity on each call and returns the dialog only when its title is the rating title. State
 * carries between steps through static fields on SettingsFragment and StepLeaderApplication and
 * through the shadow package manager, so the order of calls inside each test matters.
 */
package com.valreren.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.TestApp;
import com.valreren.android.activities.SplashFragmentActivity;
import com.valreren.android.library.gcm.GCMRegistrar;
import com.valreren.android.ui.BaseFragmentActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * About, settings and the app-rating prompt, from the start in the Default theme.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsJobsTest {

    @Test
    public void aboutShowsVersionAndFeedItems() throws Exception {
        final FragmentActivity about = open(R.id.menu_about);
        // Polls for up to 20000 ms until a view shows the contact text, so the item lookups below
        // do not run before the screen has filled in.
        assertTrue(TestApp.idleUntil(() -> BlackbirdJobsTest.findText(about.getWindow().getDecorView(), "Contact us") != null, 20000));
        // The expected version is read from the installed package info, so the check follows
        // whatever versionName is installed rather than a fixed string.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.about_version_number)).getText().toString());

        BlackbirdJobsTest.findText(about.getWindow().getDecorView(), "About this app").performClick();
        TestApp.idle(300);
        // The item shows its dialog as a fragment under the ALERT_DIALOG tag; the 300 ms idle lets
        // that fragment transaction commit before the lookup.
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag(BaseFragmentActivity.ALERT_DIALOG));

        BlackbirdJobsTest.findText(about.getWindow().getDecorView(), "Privacy policy").performClick();
        Intent browser = TestApp.nextStartedActivity(3000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/web/privacy.html", browser.getDataString());

        BlackbirdJobsTest.findText(about.getWindow().getDecorView(), "Email").performClick();
        // The started intent only wraps the mail intent, which sits in its EXTRA_INTENT extra, so
        // it is unwrapped before the address and body are checked.
        Intent email = (Intent) TestApp.nextStartedActivity(3000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("news@localhost", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the assertion message, so a failure prints the actual text.
        assertTrue(body, body.startsWith("Hello,\n") && body.contains(about.getString(R.string.app_info_version) + ": " + version));
    }

    @Test
    public void settingsFontSizeAndPushSwitch() throws Exception {
        // the messaging service's package is on this phone
        PackageInfo gms = new PackageInfo();
        // Installing a package with the messaging service's name and setting the static support
        // flag makes the push row visible, as checked below.
        gms.packageName = GCMRegistrar.SERVICE_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        StepLeaderApplication.sIsCloudMessagingSupported = true;

        FragmentActivity settings = open(R.id.menu_settings);
        settings.findViewById(R.id.settings_main_font).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 1 is expected to save the string "1", map to TextSize.LARGER and put
        // sFontStrings[1] at the end of the size label.
        shadowOf(dialog).clickOnItem(1);
        TestApp.idle(200);
        assertFalse(dialog.isShowing());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings).getString(SettingsFragment.FONT_SAVE_LOCATION, ""));
        assertEquals(WebSettings.TextSize.LARGER, SettingsFragment.webviewTextSize);
        assertTrue(((TextView) settings.findViewById(R.id.settings_font_size_is)).getText().toString().endsWith(SettingsFragment.sFontStrings[1]));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the services queued while the screen started, so the next getNextStartedService
        // returns only the one the click triggers.
        while (app.getNextStartedService() != null) {
            // services the start asked for
        }
        View push = settings.findViewById(R.id.settings_main_push);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settigs_push).getVisibility());
        // The first click turns push off, which sends the unregister action and stores false; the
        // second click reverses both.
        push.performClick();
        assertEquals(GCMRegistrar.ACTION_UNREGISTER, app.getNextStartedService().getAction());
        assertFalse(SettingsFragment.getNotificationPreference(settings));
        push.performClick();
        assertEquals(GCMRegistrar.ACTION_REGISTER, app.getNextStartedService().getAction());
        assertTrue(SettingsFragment.getNotificationPreference(settings));
    }

    @Test
    public void appRatingFromFifthLaunchUntilAnswered() throws Exception {
        Intent main = mainIntent();
        // Launches one to four show no rating dialog; the fifth, on the next line, shows it.
        for (int launch = 1; launch < 5; launch++) {
            assertNull(rating(main));
        }
        AlertDialogFragmentAnswer.negative(rating(main));
        // After the negative answer the sixth launch shows nothing.
        assertNull(rating(main));

        // a new version asks again; rating opens the store and ends the prompt for good
        setVersion("2.0-test");
        // With a new versionName the launch count starts over: four silent launches, then the
        // dialog again.
        for (int launch = 1; launch < 5; launch++) {
            assertNull(rating(main));
        }
        AlertDialogFragmentAnswer.positive(rating(main));
        Intent store = TestApp.nextStartedActivity(3000);
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
        setVersion("3.0-test");
        // After the positive answer, even a newer version and five more launches never bring the
        // dialog back.
        for (int launch = 1; launch <= 5; launch++) {
            assertNull(rating(main));
        }
    }

    /** Answers the rating dialog with one of its buttons. */
    private static final class AlertDialogFragmentAnswer {
        static void positive(AlertDialog dialog) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestApp.idle(200);
        }

        static void negative(AlertDialog dialog) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            TestApp.idle(200);
        }
    }

    /** Launches the main screen once more; the rating dialog it shows, or null. */
    private static AlertDialog rating(Intent main) {
        // Clears the latest dialog, so a dialog left over from an earlier launch is not mistaken
        // for one shown by this launch.
        ShadowAlertDialog.reset();
        Activity activity = Robolectric.buildActivity(BaseFragmentActivity.class, main).setup().get();
        TestApp.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Matching the title keeps any other dialog the main screen shows from counting as the
        // rating prompt.
        if (dialog != null && dialog.isShowing()
                && activity.getString(R.string.apprating_title).equals(shadowOf(dialog).getTitle().toString())) {
            return dialog;
        }
        return null;
    }

    private static void setVersion(String version) throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.versionName = version;
        // Reinstalling the package info is what makes the changed versionName visible to later
        // getPackageInfo calls.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent the splash screen starts the main screen with (its launch is counted). */
    private static Intent mainIntent() {
        TestApp.server();
        Robolectric.buildActivity(SplashFragmentActivity.class).setup();
        // The splash screen starts the main screen rather than showing it, so its intent is waited
        // for, for up to 20000 ms, and returned.
        Intent main = TestApp.nextStartedActivity(20000);
        assertNotNull(main);
        return main;
    }

    /** The main screen, then the screen its action-bar item opens. */
    private static FragmentActivity open(int menuItem) throws Exception {
        Activity home = TestApp.launch(mainIntent());
        shadowOf(home).clickMenuItem(menuItem);
        // The menu click only starts an intent; the screen is launched from it explicitly, and the
        // 300 ms idle lets its fragments settle.
        FragmentActivity screen = (FragmentActivity) TestApp.launch(TestApp.nextStartedActivity(5000));
        TestApp.idle(300);
        return screen;
    }
}
