/*
 * Listens for broadcasts and routes them. Package removal or boot completion restarts the scan
 * service through Utils. Any action ending in the beacon suffix has its beacon extra turned into
 * JSON and sent to the beacon event endpoint.
 */
package com.renreto.ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renreto.ble.Debug;
import com.renreto.ble.Utils;
import com.renreto.ble.model.Beacon;
import com.renreto.ble.network.NetworkClient;

public class NearcatReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.v();
		
		// Get the action from the intent
		String action = intent.getAction();
		Debug.v(action);
		
		// Only these two system actions restart scanning; any other action goes on to the suffix
		// check.
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED) 
				|| action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			
			applicationSetHasChanged(context);
		} else if (action.endsWith(".renreto.action.BEACON")) {
			
			// Extract the beacon parcelable from the intent
			Beacon beacon = intent.getParcelableExtra("key_beacon");
			// A missing extra gives a null beacon, which beaconDiscovered skips.
			beaconDiscovered(context, beacon);
		}
		
	} // onReceive()
	
	
		private void beaconDiscovered(Context context, Beacon beacon) {
			Debug.v("Beacon: " + beacon);
			
			if (beacon != null) {
				// The payload is built from the context and the beacon together.
				String payload = Utils.getJsonBeacon(context, beacon);
				NetworkClient.getInstance(context).execute("/api/event/beacon", payload, null);
			}
			
		} // beaconDiscovered()
		
		
		/**
		 * Used for both package removal and boot, so either event restarts the scan service.
		 */
		private void applicationSetHasChanged(Context context) {
			Debug.v();
			
			// Re-start the scan service
			Utils.startLeScanService(context);
			
		} // applicationSetHasChanged()
	
	// ----------------------------------------------------------------------

} // class NearcatReceiver
