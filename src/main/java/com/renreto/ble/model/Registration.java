/*
 * Names one app and the beacon UUIDs it wants, and travels as a Parcelable;
 * Utils.startLeScanService builds one and puts it in the scan service's start intent under
 * KEY_REGISTRATION.
 */
package com.renreto.ble.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An app that wants beacon events from the scan service: its package name and the proximity
 * UUIDs it cares about (an empty list means every beacon).
 */
public class Registration implements Parcelable {
	private String packageName;
	/**
	 * Starts as an empty list, which stands for every beacon.
	 */
	private List<String> uuidList = new ArrayList<String>();
	
	public static final Parcelable.Creator<Registration> CREATOR = new Parcelable.Creator<Registration>() {
		@Override
		public Registration createFromParcel(Parcel source) {
			return new Registration(source);
		}

		@Override
		public Registration[] newArray(int size) {
			return new Registration[size];
		}
	};
	
	public Registration() { }
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Returns the list itself, so changes to it change this registration.
	 */
	public List<String> getUuidList() {
		return uuidList;
	}

	/**
	 * Keeps the given list, not a copy.
	 */
	public void setUuidList(List<String> uuidList) {
		this.uuidList = uuidList;
	}

	// parcelable info
	private Registration(Parcel source) {
		this.packageName = source.readString();
		// Fills the list made by the field initializer, which runs before this body, so the list
		// is there to read into.
		source.readStringList(this.uuidList);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.packageName);
		dest.writeStringList(this.uuidList);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Registration [packageName: ").append(this.packageName)
			.append(", uuidList: ").append(this.uuidList).append("]");
		return sb.toString();
	}
}
