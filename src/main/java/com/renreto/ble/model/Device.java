/*
 * Holds a beacon reading saved in the provider's device table. A row is found by its row id for
 * updates and deletes, and by its address for lookup and equality. find queries by address and
 * fills a new Device from the first matching row. persist inserts when the id is 0 or less and
 * keeps the new row id; otherwise it updates that row. remove deletes by id. Each database step is
 * skipped when the context is null.
 */
package com.renreto.ble.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renreto.ble.Debug;
import com.renreto.ble.provider.DatabaseContentProvider;
import com.renreto.ble.provider.DatabaseHelper;

public class Device extends Beacon {
	/**
	 * 0 means not yet stored; persist treats any value above 0 as an existing row to update.
	 */
	private long id = 0;
	private long time;
	private Context context;
	
	
	// constructor
	public Device(Context context) {
		Debug.v();
		this.context = context;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Equality ignores id and time and compares addresses only, the same key that find uses.
	 */
	@Override
	public boolean equals(Object object) {
		return object != null
				&& object instanceof Device
				&& ((Device) object).getAddress().equals(this.getAddress());
	}
	
	/**
	 * Remove the given device.
	 */
	public void remove() {
		Debug.v();
		
		if (this.context != null) {
			// wipe data from db
			ContentResolver cr = this.context.getContentResolver();
			// Deletion uses the row id, not the address, so the id must first come from persist or
			// fromCursor.
			int deleted = cr.delete(DatabaseContentProvider.getUri(this.context, 
					"device"), "_id = '" + this.id + "'", null);
			Debug.v(deleted);
		}
	}
	
	/**
	 * Peristing device information, if id <= 0 create a new device, otherwise 
	 * update device with id value.
	 */
	public void persist() {
		Debug.v("id: " + this.getId());
		if (this.context != null) {
			// lets persist the current device
			ContentResolver cr = this.context.getContentResolver();
			// These are the fields that fromCursor reads back, so a column added here needs a
			// matching read there.
			ContentValues values = new ContentValues();
			values.put("address", this.getAddress());
			values.put("name", this.getName());
			values.put("uuid", this.getProximityUUID());
			values.put("major", this.getMajor());
			values.put("minor", this.getMinor());
			values.put("rssi", this.getRssi());
			values.put("txpower", this.getTxPower());
			values.put("accuracy", this.getAccuracy());
			values.put("proximity", this.getProximity());
			values.put("time", this.getTime());
			
			// A Device from find with no match keeps id 0 and is inserted, and the row id parsed
			// from the returned uri becomes its id, so the next persist updates that row. One
			// loaded with id 7 updates row 7 in place.
			if (this.getId() > 0) {
				// update in place instead of delete / reinsert
				int count = cr.update(DatabaseContentProvider.getUri(this.context,
						"device"), values, "_id = '" + this.getId() + "'", null);
				Debug.v("rowsUpdated: " + count);
			} else {
				// insert new record and get rowid back as our id
				Uri device = cr.insert(DatabaseContentProvider.getUri(this.context, 
						"device"), values);
				// lets set the id of the device, useful for times to come
				this.setId(ContentUris.parseId(device));
			}
		}
	}
	
	/**
	 * Read device information from database cursor.
	 * 
	 * @param c the cursor of device data
	 */
	public void fromCursor(Cursor c) {
		Debug.v();
		
		// populate this object
		if (c != null) {
			// Reads by fixed column index, so the cursor must hold every device column in
			// DatabaseHelper's order, as find's null projection returns them.
			this.setId(c.getLong(DatabaseHelper.INDEX_ID));
			this.setTime(c.getLong(DatabaseHelper.INDEX_DEVICE_TIME));
			this.setAddress(c.getString(DatabaseHelper.INDEX_DEVICE_ADDRESS));
			this.setName(c.getString(DatabaseHelper.INDEX_DEVICE_NAME));
			this.setProximityUUID(c.getString(DatabaseHelper.INDEX_DEVICE_UUID));
			this.setMajor(c.getInt(DatabaseHelper.INDEX_DEVICE_MAJOR));
			this.setMinor(c.getInt(DatabaseHelper.INDEX_DEVICE_MINOR));
			this.setRssi(c.getInt(DatabaseHelper.INDEX_DEVICE_RSSI));
			this.setTxPower(c.getInt(DatabaseHelper.INDEX_DEVICE_TXPOWER));
			this.setAccuracy(c.getDouble(DatabaseHelper.INDEX_DEVICE_ACCURACY));
			this.setProximity(c.getInt(DatabaseHelper.INDEX_DEVICE_PROXIMITY));
		
			Debug.v("id: " + this.getId());
		}
	}
	
	// object methods 
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("Device [id: ").append(this.id);
		sb.append(", time: ").append(this.time);
		return sb.toString();
	}
	
	// static
	
	public static Device find(Context context, String address) {
		Debug.v(address);
		// Never returns null: with no match or a null context the result has id 0 and unset
		// fields.
		Device device = new Device(context);
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			// String.valueOf turns a null address into the text "null" instead of passing a null
			// argument.
			Cursor c = cr.query(DatabaseContentProvider.getUri(context, "device"), 
					null, "address = ?", new String[]{String.valueOf(address)}, null);
			if (c != null) {
				// If several rows share the address, only the first one is read.
				if (c.moveToFirst()) {
					device.fromCursor(c);
				}
				c.close();
			}
		}
		return device;
	}
}
