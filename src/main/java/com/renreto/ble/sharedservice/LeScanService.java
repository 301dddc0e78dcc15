package com.renreto.ble.sharedservice;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.renreto.ble.Debug;
import com.renreto.ble.Utils;
import com.renreto.ble.model.Configuration;
import com.renreto.ble.model.Device;
import com.renreto.ble.model.Registration;
import com.renreto.ble.provider.DatabaseContentProvider;
import com.renreto.ble.provider.DatabaseHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// Requires Android 4.3 in order to work
@SuppressLint("NewApi")
public class LeScanService extends Service implements BluetoothAdapter.LeScanCallback {
	/** Handler to execute our runnable with an offset (delay) once we received the request */
	private Handler mHandler = new Handler();
	/** Reference to the bluetooth adapter. Required in order to access low level bluetooth hardware */
	private BluetoothAdapter mBluetoothAdapter;
	/** List of installed apps which have a Nearcat enabled app installed that supports the shared service */
	private List<Registration> mRegistrationList;
	/** List of devices discovered during the current scan */
	private List<Device> mDeviceList;
	/** Configuration data the shared service needs */
	private Configuration mConfiguration;
	
	private boolean isRunning;
	
	@Override
	public IBinder onBind(Intent intent) {
	    // This can be left null, because no bindings are allowed
		return null;
	}
	
	/**
	 * ----------------------------------------------------------------------
	 */
	
	@Override
	public void onCreate() {
		Debug.v();

		// We will register our own exception handler here too, in order to
		// send crash reports back to our backend
		Utils.setupUncaughtExceptionHandler(this);

	} // onCreate()
	
	
	private int stopService(int startId) {
		stopSelf(startId);
		return getServiceType();
	}
	
	
	private int getServiceType() {
		return Service.START_STICKY;
	}
	
	
	private void scheduleRerun() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, (int)mConfiguration.getScanInterval());
		
		// Create the pending intent we want to activate and afterwards
		// pass inside our alarm manager 
		Intent serviceintent = Utils.getServiceStartIntent(this);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceintent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		// Setting an alarm with the same pending intent replaces an earlier one
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		
	} // scheduleRerun()
	
	
	/**
	 * Extracts the configuration from a given intent and stores it in
	 * our database for further usage.
	 * 
	 * @param intent
	 * 			 The intent we received along with the onStartCommand() call
	 */
	private void checkConfigurationData(Intent intent) {
		Debug.v();
		
		
		// Check if we received an intent at all, otherwise we abort
		if (intent != null) {
			
			Configuration config = intent.getParcelableExtra("key_configuration");
			// We received data, and it should be a configuration object
			if (config != null) {
				Debug.v(config);
				
				// Delete all configuration before and add the new configuration
				ContentResolver contentResolver = getContentResolver();
				contentResolver.delete(DatabaseContentProvider.getUri(this, "configuration"), null, null);
				
				// Build the content values with the content of the configuration objects
				ContentValues values = new ContentValues();
				values.put("discovery_enabled", config.isDiscoveryEnabled() ? 1 : 0);
				values.put("scan_length", config.getScanLength());
				values.put("scan_interval", config.getScanInterval());
				contentResolver.insert(DatabaseContentProvider.getUri(this, "configuration"), values);
			}
		}
		
	} // checkConfigurationData()
	
	
	/**
	 * Extracts the registration information from a given intent and stores it in
	 * our database for further usage.
	 * 
	 * @param intent
	 * 			 The intent we received along with the onStartCommand() call
	 */
	private void checkRegistrationData(Intent intent) {
		Debug.v();
		
		// Check if we received an intent at all, otherwise we abort
		if (intent != null) {
			
			Registration reg = intent.getParcelableExtra("key_registration");
			Debug.v("Registration: " + reg);
			
			if (reg != null) {
				
				ContentValues values = new ContentValues();
				
				values.put("reg_package_name", reg.getPackageName());
				
				StringBuilder builder = new StringBuilder();
				List<String> uuids = reg.getUuidList();
				if (uuids != null) {
					
					for (int i=0; i < uuids.size(); i++) {
						// Append a comma between the UUID's to seperate them from each other
						if (i > 0) {
							builder.append(",");
						}
						builder.append(uuids.get(i));
					}
					
					// Add the list content to the key value map
					values.put("reg_uuid_list", builder.toString());
				}
				
				
				ContentResolver contentResolver = getContentResolver();
				Cursor cursor = contentResolver.query(
						DatabaseContentProvider.getUri(LeScanService.this, "registration"), 
						null, 
						"reg_package_name = ?", 
						new String[] { String.valueOf(reg.getPackageName()) }, 
						null);

				// Check if we received something from our query
				if (cursor != null) {
					
					// See if there are any records with the application name
					int count = cursor.getCount();
					Debug.v("count: " + count);
					if (count == 0) {
						// Application name does not exist, create registration
						Debug.v("Registration does not exist, creating..");
						contentResolver.insert(DatabaseContentProvider.getUri(LeScanService.this, "registration"), values);
					} else {
						// Application name exists, update registration
						Debug.v("Registration exists, updating..");
						int rowsUpdated = contentResolver.update(
								DatabaseContentProvider.getUri(LeScanService.this, "registration"), 
								values,
								"reg_package_name = ?",
								new String[] { String.valueOf(reg.getPackageName()) });
						Debug.v("rowsUpdated: " + rowsUpdated);
					}
					
					cursor.close();
				}
				
				// print applications for debug
				if (Debug.isInDebug()) {
					cursor = contentResolver.query(DatabaseContentProvider.getUri(this, "registration"), 
							null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						
						do {
							String packageName = cursor.getString(DatabaseHelper.INDEX_REG_PACKAGE_NAME);
							Debug.v("App ID: " + packageName);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		}
		
	} // checkRegistrationData()
	
	
	private void loadConfigAndRegistrations() {
		Debug.v();
		
		mConfiguration 		= new Configuration();
		mRegistrationList 	= new ArrayList<Registration>();
		
		// Retrieve the configuration we have at the moment.
		// This should be only one configuration for now
		Cursor cursor = null;
		ContentResolver contentResolver = getContentResolver();
		cursor = contentResolver.query(DatabaseContentProvider.getUri(this, "configuration"), null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			
			mConfiguration.setDiscoveryEnabled(cursor.getInt(DatabaseHelper.INDEX_CONF_DISCOVERY_ENABLED) == 1);
			mConfiguration.setScanInterval(cursor.getInt(DatabaseHelper.INDEX_CONF_SCAN_INTERVAL));
			mConfiguration.setScanLength(cursor.getInt(DatabaseHelper.INDEX_CONF_SCAN_LENGTH));
		}
		cursor.close();

		cursor = contentResolver.query(DatabaseContentProvider.getUri(this, "registration"), null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			
			do {
				
				Registration reg = new Registration();
				
				// See if we have a UUID found for this app at all, if yes, split them up and
				// store them in a string array list
				List<String> uuidList = new ArrayList<String>();
				String uuidListString = cursor.getString(DatabaseHelper.INDEX_REG_UUIDLIST);
				
				if (!TextUtils.isEmpty(uuidListString)) {
					String[] uuids = uuidListString.split(",");
					
					for (String uuid : uuids) {
						uuidList.add(uuid);
					}
				}
				
				// Now we'll update the registration object with the new 
				// retrieved data from the cursor
				reg.setUuidList(uuidList);
				reg.setPackageName(cursor.getString(DatabaseHelper.INDEX_REG_PACKAGE_NAME));
				
				// Insert the registration in our global list
				mRegistrationList.add(reg);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		Debug.v(mConfiguration);
		Debug.v(mRegistrationList);
		
	} // loadConfigAndRegistrations()
	
	// ----------------------------------------------------------------------
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.v();

		
		// Collect any relevant data we may have been pushed to the shared
		// service, like configuration and registration data
		checkRegistrationData(intent);
		checkConfigurationData(intent);
		loadConfigAndRegistrations();
		
		Debug.v("running: " + isRunning + ", flags: " + flags + ", startId: " + startId);

		if (isRunning) {
			Debug.v("Service is already running, returning..");
			
			// Do nothing here, just kill this service asap
			return stopService(startId);
		} else {
			Debug.v("Service is not running yet, starting new service..");
			isRunning = true;
		}
		
		// Fetches the device Bluetooth adapter
		mBluetoothAdapter = Utils.getBluetoothAdapter(this);
		// Without Bluetooth LE support there is nothing to scan
		if (!Utils.isBluetoothLeSupported(this) || mBluetoothAdapter == null) {
			Debug.v("Bluetooth LE not supported. No more retries. Killing service.");
			return stopService(startId);
		}
		
		// Schedule the service to get rerun at the specified interval
		scheduleRerun();
		
		// Check if Bluetooth has been turned on
		if (mBluetoothAdapter.isEnabled()) {
			scanLeDevice(startId);
		} else {
			stopService(startId);
		}
		
		return getServiceType();
        
	} // onStartCommand()
	
	
	@Override
	public void onDestroy() {
		Debug.v();
		
	} // onDestroy()
	
	// ----------------------------------------------------------------------
	
	private void processDiscoveredDevice(Device device) {
		Debug.v(device.getProximityUUID());
		
		// Iterate through all UUID's of all registered apps
		for (Registration reg : mRegistrationList) {
			
			List<String> uuids = reg.getUuidList();
			Debug.v("UUID List: " + uuids);
			
			// An app without any UUID's gets all discovered devices,
			// otherwise only the devices with a matching UUID
			if (uuids.isEmpty() || uuids != null && uuids.contains(device.getProximityUUID())) {
				Debug.v("UUID match found for app: " + reg.getPackageName());
				String intentAction = reg.getPackageName() + ".renreto.action.BEACON";
				
				Intent intent = new Intent(intentAction);
				intent.setPackage(reg.getPackageName());
				intent.setExtrasClassLoader(getClass().getClassLoader());
				intent.putExtra("key_beacon", device);
				sendBroadcast(intent);
			}			
		}
		
	} // processDiscoveredDevice()
	
	
	// here before we've added data to the database
	private void checkForKnownDevices() {
		Debug.v();
		
		if (Debug.isInDebug()) {
			Cursor cursor = getContentResolver().query(DatabaseContentProvider.getUri(this, "device"), null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				
				do {
					Device knownDevice = new Device(LeScanService.this);
					knownDevice.fromCursor(cursor);
					Debug.v("Existing device: " + knownDevice);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}

	} // checkForKnownDevices()
	
	
	// here after we've added data to the database
	private void checkForLostDevices() {

		Debug.v();
		final long currentTimeMillis = System.currentTimeMillis();
		
		Cursor cursor = getContentResolver().query(DatabaseContentProvider.getUri(this, "device"), null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			
			Debug.v("Devices in db: " + cursor.getCount());
			
			do {
				Device knownDevice = new Device(LeScanService.this);
				knownDevice.fromCursor(cursor);
				
				Debug.v("Device from db: " + knownDevice);
				
				if (currentTimeMillis > (knownDevice.getTime() + mConfiguration.getScanInterval() + mConfiguration.getScanLength())) {
					// Timeout has been reached and we consider this
					// device as lost
					Debug.v("Device lost: " + knownDevice);
					knownDevice.remove();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
	} // checkForLostDevices()
	
	
	private void processNewDevices() {

		Debug.v("Devices found: " + mDeviceList.size());
		
		for (Device device : mDeviceList) {
			long id = Device.find(this, device.getAddress()).getId();
			device.setId(id);
			
			// A device without an id is not stored in our database yet
			if (device.getId() == 0) {
				// Not known yet, notify the registered apps
				processDiscoveredDevice(device);
			}
			
			device.persist();				
		}
		
		mDeviceList.clear();
		
	} // processNewDevices()
	
	
	private void scanLeDevice(final int startId) {
		Debug.v();

		// Stop the scan once the configured scan length has passed
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBluetoothAdapter.stopLeScan(LeScanService.this);

				// After the bluetooth scan has been stopped,
				// process the devices we have discovered
				processNewDevices();
				checkForLostDevices();
				
				stopService(startId);
			}
		}, mConfiguration.getScanLength());

		// Check if there are any devices that we have discovered earlier 
		// and still are in range
		checkForKnownDevices();
		
		// Reset the list for new items
		mDeviceList = new ArrayList<Device>();
		mBluetoothAdapter.startLeScan(this);
	}


	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
		Debug.v();
		
		// Check if the device is actually a beacon device
		if (isBeacon(scanRecord)) {
			
			// Take the scanRecord bytes and convert it into a string.
			// The string starts with "null", the substring offsets below account for that.
            String hex = null;
            for (byte b : scanRecord)
                    hex += String.format("%02x", b);
            // Make sure it's uppercase too, just for consitency reasons
            hex = hex.toUpperCase(Locale.getDefault());
            
          
            // Offsets depend on where the beacon marker starts in the record
            int start = findBeaconStart(scanRecord);
            int s = 2 * start + 12;
            String uuid = hex.substring(s,s+8)+
					"-"+
					hex.substring(s+8,s+12)+
					"-"+
					hex.substring(s+12,s+16)+
					"-"+
					hex.substring(s+16,s+20)+
					"-"+
					hex.substring(s+20,s+32);			
            
			String address 	= device.getAddress();
			String name 	= device.getName();
			String proxUuid = uuid;
			int major 		= Integer.parseInt(hex.substring(s+32,s+36), 16);
			int minor 		= Integer.parseInt(hex.substring(s+36,s+40), 16);
			int txPower 	= scanRecord[start + 24];
			
			// Calculate the accuracy, based on the txPower ratio
			double accuracy = calculateAccuracy(txPower, rssi);
			// And see how far the user is away from the beacon
			int proximity 	= calculateProximity(accuracy);
			
			// Create a devices we can use in our system
			Device beacon = new Device(this);
			beacon.setAddress(address);
			beacon.setName(name);
			beacon.setProximityUUID(proxUuid);
			beacon.setMajor(major);
			beacon.setMinor(minor);
			beacon.setTxPower(txPower);
			beacon.setAccuracy(accuracy);
			beacon.setProximity(proximity);
			beacon.setRssi(rssi);
			beacon.setTime(System.currentTimeMillis());
			beacon.setLocation(Utils.getLastKnownLocation(this));
			
			if (!mDeviceList.contains(beacon)) {
				mDeviceList.add(beacon);
			}
		}
		
	} // onLeScan()
	
	// ----------------------------------------------------------------------	
	
	
	private static int findBeaconStart(byte[] scanRecord) {
		// Look for the iBeacon type (0x02) and length (0x15) bytes
		// at the possible start positions of the advertisement
		for (int i = 2; i <= 5; i++) {
			if ((scanRecord[i + 2] & 0xff) == 0x02 && (scanRecord[i + 3] & 0xff) == 0x15) {
				return i;
			}
		}
		return -1;
	}
	
	
	private static boolean isBeacon(byte[] scanRecord) {
		
        return findBeaconStart(scanRecord) >= 0;
		
	}
	
	
	/*
	 * Estimates the distance from the ratio of rssi and txPower:
	 *   ratio = rssi / txPower
	 *   distance = (0.89976) * pow(ratio,7.7095) + 0.111
	 * The result is rounded to two decimal places.
	 */
	private static double calculateAccuracy(int txPower, double rssi) {
		
		// -1 is returned if the RSSI is 0
		double accuracy = -1;
		if (rssi == 0) {
			return accuracy;
		}
		
		double ratio = rssi*1.0/txPower;
		if (ratio < 1.0) {
			accuracy = Math.pow(ratio, 10);
		} else {
			accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;    
		}
		
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(df.format(accuracy));
		
	} // calculateAccuracy()
	
	
	/**
	 * Maps the accuracy to a proximity value.
	 * @param accuracy
	 * 			 The estimated distance, negative if unknown
	 * @return 0 if unknown, 1 if immediate, 2 if near, 3 if far
	 */
	private static int calculateProximity(double accuracy) {
		
		if (accuracy < 0) { 
			return 0;
		} else if (accuracy < 0.5 ) {
			return 1;
		} else if (accuracy <= 4.0) {
			return 2;
		}

		return 3;
		
	} // calculateProximity()
	
	// ----------------------------------------------------------------------
	
} // class LeScanService
