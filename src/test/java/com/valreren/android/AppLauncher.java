package com.valreren.android;

import android.app.Activity;
import android.content.Intent;

import com.valreren.android.activities.SplashFragmentActivity;
import com.valreren.android.themes.ThemeTemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): mvn -B test -Dtest=AppLauncher [-Dtheme=Blackbird]. Starts the stand-in
 * server on stubs/content, lets Robolectric create the application and the splash screen, then follows
 * each activity that the app starts, printing what each screen shows and saving it as
 * target/screens/NN-Name.png. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestApp.server();
        String theme = System.getProperty("theme", "");
        if (theme.length() > 0) {
            ThemeTemplateManager.setupTheme(theme);
        }
        Activity screen = Robolectric.buildActivity(SplashFragmentActivity.class).setup().get();
        int count = 1;
        show(screen, count);
        Intent next;
        while (count < 10 && (next = TestApp.nextStartedActivity(20000)) != null) {
            if (next.getComponent() == null) {
                System.out.println("The app asks the phone to open: " + next);
                continue;
            }
            screen = TestApp.launch(next);
            TestApp.idle(3000);
            show(screen, ++count);
        }
        System.out.println("No further screen was started.");
    }

    private static void show(Activity screen, int count) throws Exception {
        String name = String.format("%02d-%s", count, screen.getClass().getSimpleName());
        System.out.println(TestApp.describe(screen) + "  picture: " + TestApp.screenshot(screen, name));
    }
}
