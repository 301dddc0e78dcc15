package com.renreto.ble;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.renreto.ble.exception.ExceptionHandler;
import com.renreto.ble.model.Beacon;
import com.renreto.ble.model.Configuration;
import com.renreto.ble.model.Registration;
import com.renreto.ble.provider.DatabaseContentProvider;
import com.renreto.ble.provider.DatabaseHelper;
import com.renreto.ble.sharedservice.LeScanService;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the SDK: the JSON bodies it posts, starting the scan service with the stored app
 * info, the crash handler, Bluetooth LE and location access.
 */
public final class Utils {
	
	public static final String KEY_REGISTRATION = "key_registration";
	
	private Utils() { }
	
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * The intent that starts the scan service (also the one its rerun alarm uses).
	 */
	public static Intent getServiceStartIntent(Context context) {
		return new Intent(context, LeScanService.class);
	}
	
	/**
	 * Starts the scan service with the scan settings of the stored app info and this app's
	 * registration (the beacon UUIDs of the app info; none means every beacon). Does nothing
	 * before the app info has been received; with discovery off, it cancels the scan reruns.
	 */
	public static void startLeScanService(Context context) {
		Debug.v();
		
		Cursor c = context.getContentResolver().query(DatabaseContentProvider.getUri(context, "appinfo"), 
				null, null, null, null);
		if (c == null) {
			return;
		}
		if (!c.moveToFirst()) {
			c.close();
			return;
		}
		Configuration config = new Configuration();
		config.setDiscoveryEnabled(c.getInt(DatabaseHelper.INDEX_APPINFO_DISCOVERY_ENABLED) == 1);
		config.setScanInterval(c.getLong(DatabaseHelper.INDEX_APPINFO_SCAN_INTERVAL));
		config.setScanLength(c.getLong(DatabaseHelper.INDEX_APPINFO_SCAN_LENGTH));
		String beacons = c.getString(DatabaseHelper.INDEX_APPINFO_BEACONS);
		c.close();
		Debug.v(config);
		
		Intent intent = getServiceStartIntent(context);
		if (!config.isDiscoveryEnabled()) {
			PendingIntent rerun = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
			if (rerun != null) {
				((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(rerun);
				rerun.cancel();
			}
			return;
		}
		
		List<String> uuids = new ArrayList<String>();
		if (!TextUtils.isEmpty(beacons)) {
			for (String uuid : beacons.split(",")) {
				if (!TextUtils.isEmpty(uuid)) {
					uuids.add(uuid.trim().toUpperCase(Locale.US));
				}
			}
		}
		Registration reg = new Registration();
		reg.setPackageName(getAppPackageName(context));
		reg.setUuidList(uuids);
		
		intent.putExtra(KEY_REGISTRATION, reg);
		intent.putExtra(Configuration.KEY_CONFIGURATION, config);
		context.startService(intent);
	}
	
	/**
	 * Puts the SDK's crash recorder in front of the current default handler, once.
	 */
	public static void setupUncaughtExceptionHandler(Context context) {
		Debug.v();
		
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ExceptionHandler)) {
			if (current == null) {
				// What the runtime does without a default handler (the thread group would hand
				// the exception back to the default handler, which is then ours)
				current = new UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread thread, Throwable throwable) {
						System.err.print("Exception in thread \"" + thread.getName() + "\" ");
						throwable.printStackTrace(System.err);
					}
				};
			}
			Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.setup(context.getApplicationContext(), current));
		}
	}
	
	/**
	 * The body of the info request: this app and device.
	 */
	public static String getJsonInitInfo(Context context) {
		JSONObject json = getJsonAppInfo(context);
		try {
			json.put("bluetooth_le", isBluetoothLeSupported(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * The body of a beacon event: this app and device, the beacon and where the device was.
	 */
	public static String getJsonBeacon(Context context, Beacon beacon) {
		JSONObject json = getJsonAppInfo(context);
		try {
			JSONObject b = new JSONObject();
			b.put("address", beacon.getAddress());
			b.put("name", beacon.getName());
			b.put("uuid", beacon.getProximityUUID());
			b.put("major", beacon.getMajor());
			b.put("minor", beacon.getMinor());
			b.put("rssi", beacon.getRssi());
			b.put("tx_power", beacon.getTxPower());
			b.put("accuracy", beacon.getAccuracy());
			b.put("proximity", beacon.getProximity());
			json.put("beacon", b);
			
			Location location = beacon.getLocation();
			if (location != null) {
				JSONObject l = new JSONObject();
				l.put("latitude", location.getLatitude());
				l.put("longitude", location.getLongitude());
				l.put("accuracy", location.getAccuracy());
				l.put("time", location.getTime());
				json.put("location", l);
			}
			json.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * The body of a crash report: this app and device, the thread and the stack trace.
	 */
	public static String getJsonCrash(Context context, String thread, String throwable) {
		JSONObject json = getJsonAppInfo(context);
		try {
			json.put("thread", thread);
			json.put("throwable", throwable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	@SuppressWarnings("deprecation")
	private static JSONObject getJsonAppInfo(Context context) {
		JSONObject json = new JSONObject();
		try {
			String packageName = getAppPackageName(context);
			json.put("package_name", packageName);
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
				json.put("app_version", info.versionName);
				json.put("app_version_code", info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			json.put("platform", "android");
			json.put("os_version", Build.VERSION.RELEASE);
			json.put("sdk_int", Build.VERSION.SDK_INT);
			json.put("manufacturer", Build.MANUFACTURER);
			json.put("model", Build.MODEL);
			json.put("locale", Locale.getDefault().toString());
			json.put("advertising_id", AdUtils.getAdvertisingId());
			json.put("limit_ad_tracking", AdUtils.isLimitAdTrackingEnabled());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @return the Bluetooth adapter, or null without Bluetooth (or below Android 4.3)
	 */
	@SuppressLint("NewApi")
	public static BluetoothAdapter getBluetoothAdapter(Context context) {
		if (Build.VERSION.SDK_INT < 18) {
			return null;
		}
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager != null ? manager.getAdapter() : null;
	}
	
	public static boolean isBluetoothLeSupported(Context context) {
		return Build.VERSION.SDK_INT >= 18
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	/**
	 * @return the newest location any enabled provider knows, or null (also without permission)
	 */
	public static Location getLastKnownLocation(Context context) {
		Location best = null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			try {
				for (String provider : manager.getProviders(true)) {
					Location location = manager.getLastKnownLocation(provider);
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				}
			} catch (SecurityException e) {
				Debug.v("no location permission");
			}
		}
		return best;
	}
}
