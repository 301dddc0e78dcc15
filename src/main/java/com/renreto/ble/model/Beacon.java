/*
 * Holds one beacon sighting, filled through the setters and read back through the getters;
 * Utils.getJsonBeacon copies every field into the body of a beacon event. As a Parcelable it can
 * be put in an Intent or Bundle and rebuilt on the other side by CREATOR, so the constructor that
 * reads a Parcel and writeToParcel must keep the same field order.
 */
package com.renreto.ble.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An iBeacon as seen in one scan: its identity (address, name, proximity UUID, major, minor), the
 * signal (rssi, txPower), the estimated distance in meters (accuracy; -1 if unknown), the
 * proximity class (0 unknown, 1 immediate, 2 near, 3 far) and where the device was.
 */
public class Beacon implements Parcelable {
	private String address;
	private String name;
	private String proximityUUID;
	private int major;
	private int minor;
	private int rssi;
	private int txPower;
	private double accuracy;
	private int proximity;
	/**
	 * May stay null; getJsonBeacon then leaves the location object out of the event body.
	 */
	private Location location;
	
	/**
	 * Android looks up this public static field by the name CREATOR to rebuild Beacon objects and
	 * arrays of them from a parcel.
	 */
	public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
		@Override
		public Beacon createFromParcel(Parcel source) {
			return new Beacon(source);
		}

		@Override
		public Beacon[] newArray(int size) {
			return new Beacon[size];
		}
	};
	
	/**
	 * A new Beacon has null strings and zero numbers, so proximity reads as 0 (unknown) until it
	 * is set.
	 */
	public Beacon() { }
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public void setProximityUUID(String proximityUUID) {
		this.proximityUUID = proximityUUID;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getTxPower() {
		return txPower;
	}

	public void setTxPower(int txPower) {
		this.txPower = txPower;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public int getProximity() {
		return proximity;
	}

	public void setProximity(int proximity) {
		this.proximity = proximity;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	// parcelable info
	protected Beacon(Parcel source) {
		// Same order as writeToParcel
		this.address = source.readString();
		this.name = source.readString();
		this.proximityUUID = source.readString();
		this.major = source.readInt();
		this.minor = source.readInt();
		this.rssi = source.readInt();
		this.txPower = source.readInt();
		this.accuracy = source.readDouble();
		this.proximity = source.readInt();
		// Location's own class loader is used to rebuild it; a null written by writeParcelable
		// comes back as null.
		this.location = source.readParcelable(Location.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this order, or an added field, must be made in the same place in
		// Beacon(Parcel); otherwise every later value is read into the wrong field.
		dest.writeString(this.address);
		dest.writeString(this.name);
		dest.writeString(this.proximityUUID);
		dest.writeInt(this.major);
		dest.writeInt(this.minor);
		dest.writeInt(this.rssi);
		dest.writeInt(this.txPower);
		dest.writeDouble(this.accuracy);
		dest.writeInt(this.proximity);
		// The flags are passed on to Location's own writeToParcel.
		dest.writeParcelable(this.location, flags);
	}

	@Override
	public int describeContents() {
		// 0 because the contents hold no file descriptors.
		return 0;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Location is appended through its own toString, or as "null" when absent.
		sb.append("Beacon [address: ").append(this.address)
			.append(", name: ").append(this.name)
			.append(", uuid: ").append(this.proximityUUID)
			.append(", major: ").append(this.major)
			.append(", minor: ").append(this.minor)
			.append(", rssi: ").append(this.rssi)
			.append(", txPower: ").append(this.txPower)
			.append(", accuracy: ").append(this.accuracy)
			.append(", proximity: ").append(this.proximity)
			.append(", location: ").append(this.location).append("]");
		return sb.toString();
	}
}
