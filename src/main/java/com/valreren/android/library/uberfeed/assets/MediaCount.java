/*
 * Holds two counts, images and streamed videos, read from JSON or a parcel. Equality and hashing
 * cover both counts. The parcel stores image and then video as ints.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MediaCount extends BaseGenericAsset {

	public static final String IMAGE = "image";
	/**
	 * The video count is read from the stream_video key.
	 */
	public static final String VIDEO = "stream_video";

	public int image;
	public int video;

	public static final Parcelable.Creator<MediaCount> CREATOR = new Parcelable.Creator<MediaCount>() {

		@Override
		public MediaCount createFromParcel(Parcel source) {
			return new MediaCount(source);
		}

		@Override
		public MediaCount[] newArray(int size) {
			return new MediaCount[size];
		}

	};

	public MediaCount() {
		super();
	}

	/**
	 * Missing or non-numeric keys give 0 through optInt. A null object leaves both counts at 0.
	 */
	public MediaCount(JSONObject jsonObject) {
		super();

		if (jsonObject != null) {
			this.image = jsonObject.optInt(MediaCount.IMAGE);
			this.video = jsonObject.optInt(MediaCount.VIDEO);
		}
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("MediaCounts [image=").append(this.image)
			   .append(", video=").append(this.video)
			   .append(", toString()=").append(super.toString()).append("]");
		return builder.toString();
	}

	/**
	 * Each count is widened to a double before its bits are folded. With both counts at 0 the
	 * result is 31^2 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(this.image);
		result = (prime * result) + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.video);
		result = (prime * result) + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MediaCount)) {
			return false;
		}
		final MediaCount other = (MediaCount) obj;
		// Ints convert exactly to doubles, so this bit comparison is the same as comparing the
		// ints.
		if (Double.doubleToLongBits(this.image) != Double.doubleToLongBits(other.image)) {
			return false;
		}
		if (Double.doubleToLongBits(this.video) != Double.doubleToLongBits(other.video)) {
			return false;
		}
		return true;
	}

	/**
	 * The read order image then video mirrors writeToParcel. A null parcel leaves both counts at
	 * 0.
	 */
	public MediaCount(Parcel in) {
		this();
		if (in != null) {
			this.image = in.readInt();
			this.video = in.readInt();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the two ints are written, since the base class would add nothing anyway.
		dest.writeInt(this.image);
		dest.writeInt(this.video);
	}
}
