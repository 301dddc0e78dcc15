package com.renreto.ble;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.renreto.ble.network.NetworkClient;
import com.renreto.ble.network.NetworkClientCallback;
import com.renreto.ble.provider.DatabaseContentProvider;
import com.renreto.ble.service.ExceptionHandlerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearcatConnect {
	// singleton
	private static NearcatConnect instance = null;
	
	private Context context = null;
	
	// these fields are stored in the db by build()
	private String apiKey = "";
	private String apiBaseUrl = "";
	
	/**
	 * Singleton.
	 * 
	 * @return the single instance of {@link NearcatConnect}
	 */
	public static synchronized NearcatConnect create(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null.");
		}
		
		// Only the first context is kept. Later calls return the existing instance and ignore
		// their argument.
		if (instance == null) {
			instance = new NearcatConnect(context);
		}
		return instance;
	}
	
	/**
	 * Set the api key.
	 *  
	 * @param apiKey
	 * @return an instance of {@link NearcatConnect}
	 */
	public NearcatConnect setApiKey(String apiKey) {
		Debug.v(apiKey);
		this.apiKey = apiKey;
		return this;
	}
	
	/**
	 * Set the api base url, without a trailing slash.
	 * 
	 * @param apiBaseUrl
	 * @return an instance of {@link NearcatConnect}
	 */
	public NearcatConnect setApiBaseUrl(String apiBaseUrl) {
		Debug.v(apiBaseUrl);
		this.apiBaseUrl = (apiBaseUrl != null && apiBaseUrl.endsWith("/") 
				? apiBaseUrl.substring(0, apiBaseUrl.length() - 1) : apiBaseUrl);
		return this;
	}
	
	/**
	 * Stores the api settings, sets up the advertising id and starts the
	 * crash report service.
	 */
	public void build() {
		Debug.v();
		
		if (this.context == null) {
			return;
		}
		
		// Delete then insert keeps a single api row, so calling build() again replaces the earlier
		// settings.
		ContentResolver cr = this.context.getContentResolver();
		// wipe any existing data
		cr.delete(DatabaseContentProvider.getUri(this.context, "api"), null, null);
		// store new api data
		ContentValues values = new ContentValues();
		values.put("api_key", this.apiKey);
		values.put("api_base_url", this.apiBaseUrl);
		cr.insert(DatabaseContentProvider.getUri(this.context, "api"), values);
		
		// set up advertising id
		AdUtils.setupAdvertisingId(this.context);
		
		// start the crash report service
		this.processCrashReport();
	}
	
	/**
	 * Returns the stored personas.
	 * 
	 * @param context - the context, generally this Application's context
	 * @return a List of persona {@link String}
	 */
	public static List<String> getPersonas(Context context) {
		List<String> personas = new ArrayList<String>();
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			Cursor c = cr.query(DatabaseContentProvider.getUri(context, "appinfo"), 
					new String[]{"appinfo_personas"}, null, null, null);
			if (c != null) {
				// Only the first appinfo row is read.
				if (c.moveToFirst()) {
					String p = c.getString(0);
					if (!TextUtils.isEmpty(p)) {
						// String.split drops trailing empty entries, so "a,b," gives [a, b]. A
						// persona that contains a comma comes back as two entries.
						String[] split = p.split(",");
						for (String s : split) {
							personas.add(s);
						}
					}
				}
				c.close();
			}
		}
		return personas;
	}
	
	/**
	 * Posts the init info to the api, stores the returned app info and then
	 * starts the le scan service.
	 * 
	 * @param context - the context
	 */
	public static void startService(final Context context) {
		Debug.v();
		
		// collect json blob of init info
		String json = Utils.getJsonInitInfo(context);
		// now post to api endpoint
		NetworkClient client = NetworkClient.getInstance(context);
		client.execute("/api/info", json, new NetworkClientCallback() {
			@Override
			public void receivedData(String data) {
				// parse data here
				try {
					JSONObject json = new JSONObject(data);
					boolean success = json.optBoolean("success");
					// The old row is wiped only on success, so an error reply or a failed call
					// keeps the previous settings and does not start the scan service.
					if (success && context != null) {
						ContentResolver cr = context.getContentResolver();
						// wipe data from db
						cr.delete(DatabaseContentProvider.getUri(context, "appinfo"), null, null);
						// store to db
						ContentValues values = new ContentValues();
						// Stored beacons are reset to empty on every refresh.
						values.put("appinfo_beacons", "");
						JSONArray personas = json.optJSONArray("personas");
						// If "personas" is missing, the column is left unset in the new row.
						if (personas != null) {
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < personas.length(); i++) {
								if (i > 0) {
									sb.append(",");
								}
								sb.append(personas.getString(i));
							}
							values.put("appinfo_personas", sb.toString());
						}
						values.put("appinfo_discovery_enabled", 
								json.optBoolean("discovery_enabled") ? 1 : 0);
						// seconds to milliseconds
						values.put("appinfo_scan_interval", 
								json.optLong("scan_interval") * 1000);
						values.put("appinfo_scan_length", 
								json.optLong("scan_length") * 1000);
						cr.insert(DatabaseContentProvider.getUri(context, "appinfo"), values);
						// start the le scan service
						Utils.startLeScanService(context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Failures are ignored, and the stored appinfo is left untouched.
			@Override
			public void failed(String message) {
			}
		});
	}
	
	private NearcatConnect(Context context) {
		// lets store off some members for later use
		Debug.v();
		this.context = context;
		
		// This runs once per process, since the constructor is only reached on the first create().
		Utils.setupUncaughtExceptionHandler(this.context);
	}
	
	// utility methods
	
	private void processCrashReport() {
		// report on any crashes
		Debug.v();
		
		if (this.context != null) {
			try {
				Intent crash = new Intent(this.context, ExceptionHandlerService.class);
				this.context.startService(crash);
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
