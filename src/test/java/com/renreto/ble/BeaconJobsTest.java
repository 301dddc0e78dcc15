/*
 * Runs the beacon SDK end to end under Robolectric against the stub server that TestApp provides.
 * The splash screen and NearcatConnect set the API up and register. LeScanService is fed made-up
 * advertisements through the shadow Bluetooth adapter. The results are read back from
 * DatabaseContentProvider tables, the stub server's request log, started services, broadcasts and
 * scheduled alarms. Each test starts from cleared SDK singletons and no default crash handler, so
 * whatever the test's calls install is what it sees. The helpers do the waiting: request and
 * register poll with TestApp.idleUntil, and scanRound runs one full scan round on the main looper.
 */
package com.renreto.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.moceanmobile.mast.MASTAdView;
import com.renreto.ble.exception.ExceptionHandler;
import com.renreto.ble.model.Configuration;
import com.renreto.ble.model.Device;
import com.renreto.ble.model.Registration;
import com.renreto.ble.network.NetworkClient;
import com.renreto.ble.network.NetworkClientCallback;
import com.renreto.ble.provider.DatabaseContentProvider;
import com.renreto.ble.service.ExceptionHandlerService;
import com.renreto.ble.sharedservice.LeScanService;
import com.valreren.android.TestApp;
import com.valreren.android.activities.SplashFragmentActivity;
import com.valreren.android.library.uberfeed.assets.AssetFactory;
import com.valreren.android.utilities.AdManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/** The beacon SDK: set-up, registration, scan, beacon events, crash upload, personas. */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {

    /**
     * Ends in /nearcat, so every request path checked below starts with "/nearcat/api".
     */
    private static final String BASE = "http://localhost/nearcat";
    /**
     * The proximity UUID that iBeacon writes into each made-up advertisement and that stored
     * devices must report.
     */
    private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    private Application mApp;
    private StubServer mServer;
    private int mFirstRequest;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestApp.server();
        // Requests already logged by earlier tests are skipped by request(), which searches from
        // this index.
        mFirstRequest = mServer.requests().size();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // the SDK's singletons live once per process; each test is a new process here
        clearStatic(NearcatConnect.class, "instance");
        clearStatic(NetworkClient.class, "instance");
        clearStatic(ExceptionHandler.class, "instance");
        // No handler is installed, so a handler found later was put there by the code under test;
        // tearDown puts the saved one back.
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    @Test
    public void setUpFromTheBootAnswer() throws Exception {
        // Only the splash screen is started; the info request, the stored api row and the crash
        // handler must all follow from it.
        Robolectric.buildActivity(SplashFragmentActivity.class).setup();
        assertNotNull(request("/nearcat/api/info"));

        Cursor api = query("api");
        assertTrue(api.moveToFirst());
        // Column 1 of the api row holds the key and column 2 the base URL.
        assertEquals("NEARCAT-KEY", api.getString(1));
        assertEquals(BASE, api.getString(2));
        api.close();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        assertNotNull(startedService(ExceptionHandlerService.class));
    }

    @Test
    public void registrationStoresTheAppInfoAndStartsTheScan() throws Exception {
        Intent scan = register("NEARCAT-KEY");
        StubServer.Request info = request("/nearcat/api/info");
        assertEquals("NEARCAT-KEY", info.headers.get("x-api-key"));
        assertEquals("com.galrevex.kdfw", new JSONObject(info.body).getString("package_name"));

        // getPersonas prints as a list, so [news, weather] means two personas in that order.
        assertEquals("[news, weather]", NearcatConnect.getPersonas(mApp).toString());
        Configuration config = scan.getParcelableExtra(Configuration.KEY_CONFIGURATION);
        assertTrue(config.isDiscoveryEnabled());
        // Scan interval 60000 ms and length 10000 ms are the values carried into the scan intent;
        // scanRound's 10-second idle covers one such length.
        assertEquals(60000, config.getScanInterval());
        assertEquals(10000, config.getScanLength());
        Registration reg = scan.getParcelableExtra(Utils.KEY_REGISTRATION);
        assertEquals("com.galrevex.kdfw", reg.getPackageName());
    }

    @Test
    public void registrationRefusedForAWrongKey() throws Exception {
        NearcatConnect.create(mApp).setApiKey("WRONG-KEY").setApiBaseUrl(BASE).build();
        NearcatConnect.startService(mApp);
        assertEquals("WRONG-KEY", request("/nearcat/api/info").headers.get("x-api-key"));
        // Gives the refused registration time to settle before checking that it stored and started
        // nothing.
        TestApp.idle(300);

        assertTrue(NearcatConnect.getPersonas(mApp).isEmpty());
        Cursor appinfo = query("appinfo");
        assertEquals(0, appinfo.getCount());
        appinfo.close();
        assertNull(startedService(LeScanService.class));

        // a beacon event with that key is refused too
        final String[] answer = new String[1];
        // The one-element answer array lets the anonymous callback hand its outcome back to the
        // test.
        NetworkClient.getInstance(mApp).execute("/api/event/beacon", "{}", new NetworkClientCallback() {
            @Override
            public void receivedData(String data) {
                answer[0] = "received " + data;
            }

            @Override
            public void failed(String message) {
                answer[0] = "failed " + message;
            }
        });
        // Whichever callback runs fills answer; the prefix then tells which one it was.
        assertTrue(TestApp.idleUntil(() -> answer[0] != null, 10000));
        assertTrue(answer[0], answer[0].startsWith("failed"));
    }

    @Test
    public void scanStoresAndAnnouncesANewIBeaconAndSchedulesTheNextRound() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.78);
        here.setLongitude(-96.8);
        here.setTime(System.currentTimeMillis());
        // The granted permission, enabled provider and simulated fix give the scan a location to
        // attach to the beacon, checked at latitude 32.78 below.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        // The second advertisement does not carry the head that iBeacon writes, so only the first
        // should be stored.
        scanRound(register("NEARCAT-KEY"), iBeacon("AA:00:00:00:00:01", 7, 3, -65),
                new Ad("AA:00:00:00:00:02", -60, (byte) 2, (byte) 1, (byte) 6, (byte) 3, (byte) 3, (byte) 0xAA, (byte) 0xFE));

        Cursor devices = query("device");
        assertEquals(1, devices.getCount());
        devices.moveToFirst();
        Device stored = new Device(mApp);
        stored.fromCursor(devices);
        devices.close();
        assertEquals("AA:00:00:00:00:01", stored.getAddress());
        assertEquals(UUID, stored.getProximityUUID());
        assertEquals(7, stored.getMajor());
        assertEquals(3, stored.getMinor());
        assertEquals(-65, stored.getRssi());
        // Accuracy and proximity are the SDK's values for rssi -65 against the txPower -59 written
        // by iBeacon.
        assertEquals(2.01, stored.getAccuracy(), 0.001);
        assertEquals(2, stored.getProximity());

        List<Intent> announced = beaconBroadcasts();
        assertEquals(1, announced.size());
        Device beacon = announced.get(0).getParcelableExtra("key_beacon");
        assertEquals("AA:00:00:00:00:01", beacon.getAddress());
        assertEquals(32.78, beacon.getLocation().getLatitude(), 0.001);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // The next round is proved by an alarm whose pending intent targets LeScanService.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(LeScanService.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aBeaconNotSeenForAWholeRoundIsDropped() throws Exception {
        Intent scan = new Intent(mApp, LeScanService.class);
        Configuration config = new Configuration();
        config.setDiscoveryEnabled(true);
        // With a 300 ms interval and a 300 ms length a round lasts about 600 ms, so the 800 ms
        // sleep below leaves the first beacon unseen for more than a whole round.
        config.setScanInterval(300);
        config.setScanLength(300);
        scan.putExtra(Configuration.KEY_CONFIGURATION, config);
        Registration reg = new Registration();
        reg.setPackageName(mApp.getPackageName());
        scan.putExtra(Utils.KEY_REGISTRATION, reg);

        scanRound(scan, iBeacon("AA:00:00:00:00:01", 1, 1, -60));
        Thread.sleep(800);
        scanRound(scan, iBeacon("AA:00:00:00:00:02", 2, 2, -60));

        Cursor devices = query("device");
        assertEquals(1, devices.getCount());
        devices.moveToFirst();
        // Column 1 of a device row is the address.
        assertEquals("AA:00:00:00:00:02", devices.getString(1));
        devices.close();
        // One announcement per round, one for each new beacon.
        assertEquals(2, beaconBroadcasts().size());
    }

    @Test
    public void anIBeaconWithoutTheFlagsIsReadAtItsOwnOffsets() throws Exception {
        Ad flagged = iBeacon("AA:00:00:00:00:01", 7, 3, -65);
        // Dropping bytes 0 to 2 shortens the record to 59 bytes and moves each field three places
        // earlier, the UUID to index 6 and major to 22, yet the same values must be read.
        scanRound(register("NEARCAT-KEY"), new Ad(flagged.address, flagged.rssi, Arrays.copyOfRange(flagged.record, 3, 62)));

        Cursor devices = query("device");
        assertTrue(devices.moveToFirst());
        Device stored = new Device(mApp);
        stored.fromCursor(devices);
        devices.close();
        assertEquals(UUID, stored.getProximityUUID());
        assertEquals(7, stored.getMajor());
        assertEquals(3, stored.getMinor());
        assertEquals(2.01, stored.getAccuracy(), 0.001);
    }

    @Test
    public void beaconEventsArePostedAndTheScanRestartsAfterBoot() throws Exception {
        Intent scan = register("NEARCAT-KEY");
        scanRound(scan, iBeacon("AA:00:00:00:00:01", 7, 3, -65));
        // The beacon event body carries the stored beacon's UUID and major under "beacon".
        JSONObject event = new JSONObject(request("/nearcat/api/event/beacon").body);
        assertEquals(UUID, event.getJSONObject("beacon").getString("uuid"));
        assertEquals(7, event.getJSONObject("beacon").getInt("major"));

        // The broadcast is delivered only once the main looper idles, after which the scan service
        // must be started again with a configuration.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = startedService(LeScanService.class);
        assertNotNull(again);
        assertNotNull(again.getParcelableExtra(Configuration.KEY_CONFIGURATION));
    }

    @Test
    public void aCrashIsStoredThenUploadedAndDeleted() throws Exception {
        NearcatConnect.create(mApp).setApiKey("NEARCAT-KEY").setApiBaseUrl(BASE).build();
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("beacon test crash");
            }
        });
        crashing.start();
        // The uncaught exception reaches the default handler on the crashing thread without
        // failing the test thread; join waits until that handling is over before counting.
        crashing.join();
        assertEquals(1, storedCrashes());

        // Starting the service uploads the stored crashes; the row is deleted only after the
        // upload, hence the wait for a count of zero.
        Robolectric.buildService(ExceptionHandlerService.class).create().startCommand(0, 1);
        JSONObject crash = new JSONObject(request("/nearcat/api/event/crash").body);
        assertTrue(crash.getString("throwable").startsWith("java.lang.IllegalStateException: beacon test crash"));
        assertTrue(TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedCrashes() == 0;
            }
        }, 5000));
    }

    @Test
    public void crashesBeyondTheFirstEightWaitForTheNextUpload() throws Exception {
        NearcatConnect.create(mApp).setApiKey("NEARCAT-KEY").setApiBaseUrl(BASE).build();
        // Nine crashes go straight into the provider, one more than the first upload takes.
        for (int i = 0; i < 9; i++) {
            ContentValues crash = new ContentValues();
            crash.put("thread", "main");
            crash.put("throwable", "java.lang.IllegalStateException: crash " + i);
            mApp.getContentResolver().insert(DatabaseContentProvider.getUri(mApp, "crash"), crash);
        }

        Robolectric.buildService(ExceptionHandlerService.class).create().startCommand(0, 1);
        assertTrue(TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedCrashes() < 9;
            }
        }, 5000));
        // Any drop below nine shows the upload has run; the one row left must then be the last
        // inserted, crash 8, whose throwable is column 2.
        Cursor left = query("crash");
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("java.lang.IllegalStateException: crash 8", left.getString(2));
        left.close();
    }

    @Test
    public void personasBecomeTheMoceanKeywords() throws Exception {
        Robolectric.buildActivity(SplashFragmentActivity.class).setup();
        // Polls for up to 10 s until registration has stored personas.
        assertTrue(TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !NearcatConnect.getPersonas(mApp).isEmpty();
            }
        }, 10000));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // A web asset with a zone id in ad_system_data makes updateAdView add an ad view as the
        // frame's first child.
        AdManager.updateAdView(activity, frame, AssetFactory.getAsset(new JSONObject(
                "{\"type\":\"web\",\"id\":\"w\",\"title\":\"W\",\"url\":\"http://localhost/web/\","
                + "\"ad_system_data\":{\"mocean\":{\"zone_id\":5}}}")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(frame.getChildAt(0) instanceof MASTAdView);
        // The personas [news, weather] are joined with commas into the ad request's keywords.
        assertEquals("news,weather", ((MASTAdView) frame.getChildAt(0)).getAdRequestParameters().get("keywords"));
    }

    // ----------------------------------------------------------------------

    /** Sets the API up and registers; returns the intent that starts the scan service. */
    private Intent register(String key) throws Exception {
        NearcatConnect.create(mApp).setApiKey(key).setApiBaseUrl(BASE).build();
        // The scan service appears only after registration, so the helper polls the started
        // services for up to 10 s.
        NearcatConnect.startService(mApp);
        final Intent[] scan = new Intent[1];
        TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                scan[0] = startedService(LeScanService.class);
                return scan[0] != null;
            }
        }, 10000);
        // Fails the calling test if the scan never started.
        assertNotNull(scan[0]);
        return scan[0];
    }

    /** One scan round: the adapter reports each advertisement, then the scan length passes. */
    private void scanRound(Intent start, Ad... found) {
        BluetoothAdapter adapter = ((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Robolectric.buildService(LeScanService.class, start).create().startCommand(0, 1);
        // The single registered LE scan callback is the one the service started, and calling it
        // stands in for the radio.
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        for (Ad ad : found) {
            callback.onLeScan(adapter.getRemoteDevice(ad.address), ad.rssi, ad.record);
        }
        // Ten seconds of main-looper time cover the 10000 ms scan length; the empty callback list
        // then proves the service stopped its scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    private static final class Ad {
        final String address;
        final int rssi;
        /**
         * Fixed at 62 bytes; the bytes after head stay zero.
         */
        final byte[] record = new byte[62];

        Ad(String address, int rssi, byte... head) {
            this.address = address;
            this.rssi = rssi;
            // A head longer than 62 bytes would throw here.
            System.arraycopy(head, 0, record, 0, head.length);
        }
    }

    /** An iBeacon advertisement with UUID, major, minor and txPower -59. */
    private static Ad iBeacon(String address, int major, int minor, int rssi) {
        Ad ad = new Ad(address, rssi, (byte) 2, (byte) 1, (byte) 6, (byte) 0x1A, (byte) 0xFF, (byte) 0x4C, (byte) 0, (byte) 2, (byte) 0x15);
        String hex = UUID.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Bytes 9 to 24 take the UUID's 32 hex digits, two per byte.
            ad.record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are written high byte first, so major 7 gives 0x00 at index 25 and 0x07
        // at 26.
        ad.record[25] = (byte) (major >> 8);
        ad.record[26] = (byte) major;
        ad.record[27] = (byte) (minor >> 8);
        ad.record[28] = (byte) minor;
        ad.record[29] = (byte) -59;
        return ad;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A NetworkClient instance is destroyed before it is dropped; the other singletons are
        // simply nulled.
        if (field.get(null) instanceof NetworkClient) {
            ((NetworkClient) field.get(null)).destroy();
        }
        field.set(null, null);
    }

    private int storedCrashes() {
        Cursor c = query("crash");
        int count = c.getCount();
        c.close();
        return count;
    }

    private Cursor query(String table) {
        // Reads the whole table, all columns, in default order; the caller closes the cursor.
        return mApp.getContentResolver().query(DatabaseContentProvider.getUri(mApp, table), null, null, null, null);
    }

    /** The first request to path since the test began, waiting up to 10 s for it. */
    private StubServer.Request request(final String path) {
        final StubServer.Request[] found = new StubServer.Request[1];
        TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<StubServer.Request> all = mServer.requests();
                for (int i = mFirstRequest; i < all.size(); i++) {
                    // Paths are compared exactly, so they include the /nearcat prefix of BASE.
                    if (all.get(i).path.equals(path)) {
                        found[0] = all.get(i);
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
        // Null when no such request came within 10 s.
        return found[0];
    }

    /** The next started service of that class (others started before it are passed over), or null. */
    private Intent startedService(Class<?> type) {
        Intent next;
        // getNextStartedService consumes the queue, so services passed over here can no longer be
        // found by a later call.
        while ((next = shadowOf(mApp).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    private List<Intent> beaconBroadcasts() {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            // Only the SDK's beacon action counts; other broadcasts sent during the test are
            // ignored.
            if ("com.galrevex.kdfw.renreto.action.BEACON".equals(sent.getAction())) {
                found.add(sent);
            }
        }
        return found;
    }
}
