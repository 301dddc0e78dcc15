/*
 * Holds five integer share counts, keyed by service name, which are filled from JSON or from a
 * parcel. Equality and hashing cover all five counts. The parcel holds the five ints in a fixed
 * order that the read and write methods must keep matching.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Counts extends BaseGenericAsset {

	public static final String FACEBOOK = "facebook";
	/**
	 * This JSON key includes the plus sign, unlike the field name.
	 */
	public static final String GOOGLE = "google+";
	public static final String POCKET = "pocket";
	public static final String TOTAL = "total";
	public static final String TWITTER = "twitter";

	public int facebook;
	public int google;
	public int pocket;
	public int total;
	public int twitter;

	public static final Parcelable.Creator<Counts> CREATOR = new Parcelable.Creator<Counts>() {

		@Override
		public Counts createFromParcel(Parcel source) {
			return new Counts(source);
		}

		@Override
		public Counts[] newArray(int size) {
			return new Counts[size];
		}

	};

	public Counts() {
		super();
	}

	/**
	 * A missing or non-numeric key gives 0 through optInt, and a null object leaves all counts at
	 * 0.
	 */
	public Counts(JSONObject jsonObject) {
		super();

		if (jsonObject != null) {
			this.twitter = jsonObject.optInt(Counts.TWITTER);
			this.facebook = jsonObject.optInt(Counts.FACEBOOK);
			this.pocket = jsonObject.optInt(Counts.POCKET);
			this.total = jsonObject.optInt(Counts.TOTAL);
			this.google = jsonObject.optInt(Counts.GOOGLE);
		}
	}

	/**
	 * super.toString() here is Object's default, because BaseGenericAsset does not override it.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Counts [twitter=").append(this.twitter)
			   .append(", facebook=").append(this.facebook)
			   .append(", pocket=").append(this.pocket)
			   .append(", total=").append(this.total)
			   .append(", google=").append(this.google)
			   .append(", toString()=").append(super.toString()).append("]");
		return builder.toString();
	}

	/**
	 * Each int is widened to a double and its bits are folded into 32 bits. For example, with all
	 * five counts at 0 the bits are 0 each time, so the result is 31^5 = 28629151.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(this.facebook);
		result = (prime * result) + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.google);
		result = (prime * result) + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.pocket);
		result = (prime * result) + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.total);
		result = (prime * result) + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.twitter);
		result = (prime * result) + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * An int converts exactly to a double, so comparing double bits gives the same result as
	 * comparing the ints.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Counts)) {
			return false;
		}
		final Counts other = (Counts) obj;
		if (Double.doubleToLongBits(this.facebook) != Double.doubleToLongBits(other.facebook)) {
			return false;
		}
		if (Double.doubleToLongBits(this.google) != Double.doubleToLongBits(other.google)) {
			return false;
		}
		if (Double.doubleToLongBits(this.pocket) != Double.doubleToLongBits(other.pocket)) {
			return false;
		}
		if (Double.doubleToLongBits(this.total) != Double.doubleToLongBits(other.total)) {
			return false;
		}
		if (Double.doubleToLongBits(this.twitter) != Double.doubleToLongBits(other.twitter)) {
			return false;
		}
		return true;
	}

	/**
	 * The read order twitter, facebook, pocket, total, google must match writeToParcel. A null
	 * parcel leaves every count at 0.
	 */
	public Counts(Parcel in) {
		this();

		if (in != null) {
			this.twitter = in.readInt();
			this.facebook = in.readInt();
			this.pocket = in.readInt();
			this.total = in.readInt();
			this.google = in.readInt();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The base class writes nothing, so the parcel holds just the five ints.
		super.writeToParcel(parcel, flags);
		parcel.writeInt(this.twitter);
		parcel.writeInt(this.facebook);
		parcel.writeInt(this.pocket);
		parcel.writeInt(this.total);
		parcel.writeInt(this.google);
	}
}
