/*
 * Carries the discovery flag and the scan interval and scan length values between components as a
 * Parcelable. The private parcel constructor reads the fields in the same order that writeToParcel
 * writes them: one byte for the flag, then the interval, then the length. Changing either side
 * without the other misreads every field that follows. Android rebuilds instances through CREATOR.
 */
package com.renreto.ble.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Configuration implements Parcelable {
	// member fields
	private boolean discoveryEnabled;
	private long scanInterval;
	private long scanLength;
	
	// parcelable info
	public static final String KEY_CONFIGURATION = "key_configuration";
	/**
	 * Android calls this to rebuild a Configuration from a parcel or to size an array of them.
	 */
	public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
		@Override
		public Configuration createFromParcel(Parcel source) {
			return new Configuration(source);
		}

		@Override
		public Configuration[] newArray(int size) {
			return new Configuration[size];
		}
	};
	
	/**
	 * Basic constructor.
	 */
	public Configuration() { }
	
	public boolean isDiscoveryEnabled() {
		return discoveryEnabled;
	}

	public void setDiscoveryEnabled(boolean discoveryEnabled) {
		this.discoveryEnabled = discoveryEnabled;
	}

	public long getScanInterval() {
		return scanInterval;
	}

	public void setScanInterval(long scanInterval) {
		this.scanInterval = scanInterval;
	}

	public long getScanLength() {
		return scanLength;
	}

	public void setScanLength(long scanLength) {
		this.scanLength = scanLength;
	}

	// parcelable info
	private Configuration(Parcel source) {
		// Any byte other than 1 reads as false; writeToParcel only ever writes 0 or 1.
		this.discoveryEnabled = source.readByte() == 1 ? true : false;
		this.scanInterval = source.readLong();
		this.scanLength = source.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// parcelable info
		dest.writeByte((byte) (this.discoveryEnabled ? 1 : 0));
		// The interval is written before the length, the same order in which the parcel
		// constructor reads them.
		dest.writeLong(this.scanInterval);
		dest.writeLong(this.scanLength);
	}

	@Override
	public int describeContents() {
		// no file descriptors
		return 0;
	}
	
	/**
	 * Gives a one-line view of all three fields, e.g. "Configuration [discoveryEnabled: true,
	 * scanInterval: 5000, scanLength: 1000]".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Configuration [discoveryEnabled: ").append(this.discoveryEnabled)
			.append(", scanInterval: ").append(this.scanInterval)
				.append(", scanLength: ").append(this.scanLength).append("]");
		return sb.toString();
	}
}
