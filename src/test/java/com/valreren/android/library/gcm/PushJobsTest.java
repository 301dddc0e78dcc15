/*
 * Robolectric tests for push alerts: the main screen's start asks for a registration service only
 * when the Play services package is installed and no registration is held, the settings switch
 * asks for unregistration, and the app's receiver turns each messaging broadcast into a
 * GCMIntentService start. The test builds that service and calls onHandleIntent itself in place of
 * the worker thread, with the intent passed from broadcast to deliver through mPending. Server
 * state is checked through the requests recorded by the stub server and by asking the registration
 * server for its affiliates. The other tests cover the notification for a received message,
 * retries with backoff when the registration server answers 404, and an alarm that retries when
 * the service is unavailable.
 */
package com.valreren.android.library.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.TestApp;
import com.valreren.android.activities.SplashFragmentActivity;
import com.valreren.android.library.uberfeed.assets.SettingsAsset;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.ui.BaseFragmentActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/** Push alerts: registration on the main screen's start, unregistration from settings, notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Supplies the empty content folder for the server that answers 404.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The same application object serves the whole test; installPlayServices runs its onCreate
     * again.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone gets Google Play services; the app starts again on it, as it would there. */
    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = GCMRegistrar.SERVICE_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GCMRegistrar.SERVICE_PACKAGE;
        // Installs a package named SERVICE_PACKAGE in the shadow package manager, the package the
        // registration intents are sent to.
        shadowOf(app.getPackageManager()).installPackage(info);
        StepLeaderApplication.sIsCloudMessagingSupported = true; // its value before any start
        // onCreate runs again so the app's startup checks see the installed package; the first
        // test then expects the flag to be true.
        app.onCreate();
    }

    private static ActivityController<?> startMain() throws Exception {
        Robolectric.buildActivity(SplashFragmentActivity.class).setup();
        Intent main = TestApp.nextStartedActivity(20000);
        assertEquals(BaseFragmentActivity.class.getName(), main.getComponent().getClassName());
        // A controller, not just the activity, is kept so a test can pause, stop and start the
        // main screen to rerun its start-time registration check.
        ActivityController<?> controller = Robolectric.buildActivity(BaseFragmentActivity.class, main).setup();
        TestApp.idle(200);
        return controller;
    }

    /** The next service the app started with this action (others are skipped); null if none. */
    private Intent startedService(String action) {
        // Lets queued main-thread work run before the started services are read.
        TestApp.idle(100);
        Intent service;
        // Each service read here is taken off the queue, so one skipped for a different action is
        // gone for later calls.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(service.getAction())) {
                return service;
            }
        }
        return null;
    }

    /** Sends the broadcast as the messaging service would; the receiver starts GCMIntentService with it. */
    private GCMIntentService broadcast(Intent intent) {
        // The package limits the broadcast to this app's receivers.
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        Intent service = startedService(intent.getAction());
        assertNotNull("the receiver starts the service", service);
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        mPending = service;
        // Only create() runs; the caller decides when and on which thread onHandleIntent runs,
        // with the intent kept in mPending.
        return Robolectric.buildService(GCMIntentService.class, service).create().get();
    }

    /**
     * Set by broadcast and read by deliver and by the retry test, so broadcast must run first.
     */
    private Intent mPending;

    /** Sends the broadcast and lets the service handle it, as its worker thread would. */
    private void deliver(Intent intent) {
        // Runs on the test thread, so the network calls and stored values are done when deliver
        // returns.
        broadcast(intent).onHandleIntent(mPending);
    }

    private static Intent registration(String extra, String value) {
        // The extra is a registration id, an unregistered notice or an error, matching the three
        // answers a registration can get.
        return new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra(extra, value);
    }

    private List<String> serverRegistrations() throws Exception {
        // Asks the registration server at sGCMServerURL which affiliate ids it holds for this
        // device.
        return GCMServerRegistrar.getRegisteredAffiliates(app, SharedGlobals.sGCMServerURL).afflIds;
    }

    @Test
    public void mainScreenStartRegistersOnlyWithPlayServices() throws Exception {
        TestApp.server();
        assertFalse(StepLeaderApplication.sIsCloudMessagingSupported);
        ActivityController<?> main = startMain();
        // Without Play services the start asks for no registration.
        assertNull("no registration without Play services", startedService(GCMRegistrar.ACTION_REGISTER));

        installPlayServices();
        assertTrue(StepLeaderApplication.sIsCloudMessagingSupported);
        // Stopping and starting again reruns onStart, where the registration check is made.
        main.pause().stop().start();
        Intent register = startedService(GCMRegistrar.ACTION_REGISTER);
        // The request goes to the services package with the sender id and a pending intent that
        // identifies the app.
        assertEquals(GCMRegistrar.SERVICE_PACKAGE, register.getPackage());
        assertEquals(app.getString(R.string.gcm_sender_id), register.getStringExtra(GCMRegistrar.EXTRA_SENDER));
        assertNotNull(register.getParcelableExtra(GCMRegistrar.EXTRA_APPLICATION_PENDING_INTENT));

        // Cleared so the first recorded request is the registration POST made by handling the
        // token.
        TestApp.server().clearRequests();
        deliver(registration(GCMRegistrar.EXTRA_REGISTRATION_ID, "token-1"));
        assertEquals("token-1", GCMRegistrar.getRegistrationId(app));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        StubServer.Request post = TestApp.server().requests().get(0);
        assertEquals("POST /push/registrations", post.method + " " + post.path);
        assertEquals(SharedGlobals.sCLIENTID, post.headers.get("clientid"));
        // The body carries the token and enables provider 1234, the product id from the boot
        // answer.
        assertTrue(post.body, post.body.contains("\"reg_token\":\"token-1\"") && post.body.contains("\"enabled\":[{\"provider\":1234}]"));
        assertTrue(serverRegistrations().contains("1234"));

        // registered: the next start asks for nothing
        main.pause().stop().start();
        // With a token stored and the server registration done, a new start asks for nothing.
        assertNull(startedService(GCMRegistrar.ACTION_REGISTER));
    }

    @Test
    public void turningPushOffInSettingsUnregisters() throws Exception {
        TestApp.server();
        installPlayServices();
        ActivityController<?> main = startMain();
        // Play services were installed before the main screen started, so its first start asks for
        // registration.
        assertNotNull(startedService(GCMRegistrar.ACTION_REGISTER));
        deliver(registration(GCMRegistrar.EXTRA_REGISTRATION_ID, "token-2"));
        assertTrue(serverRegistrations().contains("1234"));

        shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
        Intent settingsIntent = shadowOf(main.get()).getNextStartedActivity();
        assertTrue(settingsIntent.getParcelableExtra("BaseAsset") instanceof SettingsAsset);
        BaseFragmentActivity settings = (BaseFragmentActivity) TestApp.launch(settingsIntent);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settigs_push).getVisibility());
        // One click on the push switch turns alerts off and asks for unregistration.
        settings.findViewById(R.id.settings_main_push).performClick();
        Intent unregister = startedService(GCMRegistrar.ACTION_UNREGISTER);
        assertEquals(GCMRegistrar.SERVICE_PACKAGE, unregister.getPackage());
        assertTrue(((TextView) settings.findViewById(R.id.settings_push_notifications_status)).getText().toString()
                .endsWith(app.getString(R.string.settings_push_notifications_off)));

        TestApp.server().clearRequests();
        // The unregistered extra carries the service package, as the messaging service sends it.
        deliver(registration(GCMRegistrar.EXTRA_UNREGISTERED, GCMRegistrar.SERVICE_PACKAGE));
        List<StubServer.Request> requests = TestApp.server().requests();
        // Handling the notice first sends a GET with the client id, then a request that disables
        // provider 1234 for token-2.
        assertEquals("GET", requests.get(0).method);
        assertEquals(SharedGlobals.sCLIENTID, requests.get(0).headers.get("clientid"));
        assertTrue(requests.get(1).body, requests.get(1).body.contains("\"disabled\":[{\"provider\":1234}]")
                && requests.get(1).body.contains("\"reg_token\":\"token-2\""));
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        // The stored token is cleared to an empty string.
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        assertTrue(serverRegistrations().isEmpty());
    }

    @Test
    public void aMessageShowsANotificationThatOpensTheSplashScreen() throws Exception {
        // A received message needs neither Play services nor the stub server.
        deliver(new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("title", "Alert").putExtra("message", "Storm warning"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Alert", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Storm warning", shadowOf(shown.get(0)).getContentText().toString());

        // Sending the notification's content intent starts the splash screen.
        shown.get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashFragmentActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void registrationServerDownIsRetriedAndTheDeviceStaysUnregistered() throws Exception {
        // The folder is empty, so this server has no file to answer with.
        StubServer down = StubServer.start(18183, folder.newFolder("empty"));
        try {
            SharedGlobals.sGCMServerURL = "http://localhost:18183/down"; // answers 404
            // Gives the registration an affiliate to send to the failing server.
            GCMIntentService.addAffiliateId("1234");
            final GCMIntentService service = broadcast(registration(GCMRegistrar.EXTRA_REGISTRATION_ID, "token-3"));
            // Read now, before the worker thread runs, because mPending is a field the test may
            // change.
            final Intent intent = mPending;
            // Retries sleep between attempts, so they run on their own thread while the test
            // thread counts requests.
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    service.onHandleIntent(intent);
                }
            });
            long start = System.currentTimeMillis();
            worker.start();
            // Polls up to 15 seconds for the second attempt to reach the server.
            while (down.requests().size() < 2 && System.currentTimeMillis() - start < 15000) {
                Thread.sleep(50);
            }
            assertEquals("a second attempt after the backoff", 2, down.requests().size());
            // The second attempt comes at least 2 seconds after the first, the backoff between
            // them.
            assertTrue(System.currentTimeMillis() - start >= 2000);
            worker.interrupt(); // ends the remaining retries (their backoff would take most of a minute)
            worker.join(5000);
            assertFalse(worker.isAlive());
            // The token is kept locally even though the server registration never succeeded.
            assertEquals("token-3", GCMRegistrar.getRegistrationId(app));
            assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        } finally {
            down.stop();
        }
    }

    @Test
    public void registrationErrorsRetryOnlyWhenTheServiceIsUnavailable() throws Exception {
        // ACCOUNT_MISSING schedules no retry alarm.
        deliver(registration(GCMRegistrar.EXTRA_ERROR, "ACCOUNT_MISSING"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.peekNextScheduledAlarm());

        deliver(registration(GCMRegistrar.EXTRA_ERROR, GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE));
        // SERVICE_NOT_AVAILABLE schedules an elapsed-realtime alarm whose intent has the retry
        // action and targets GCMIntentService.
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, retry.type);
        Intent retryIntent = shadowOf(retry.operation).getSavedIntent();
        assertEquals(GCMBaseIntentService.ACTION_RETRY, retryIntent.getAction());
        assertEquals(GCMIntentService.class.getName(), retryIntent.getComponent().getClassName());
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        // the alarm runs the service, which asks for a registration again
        Robolectric.buildService(GCMIntentService.class, retryIntent).create().get().onHandleIntent(retryIntent);
        Intent register = startedService(GCMRegistrar.ACTION_REGISTER);
        assertEquals(app.getString(R.string.gcm_sender_id), register.getStringExtra(GCMRegistrar.EXTRA_SENDER));
    }
}
