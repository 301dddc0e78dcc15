/*
 * Holds a story's share link, filled from the "url" key of a JSON object or from a parcel. The
 * link is carried through a parcel as a single string, and it alone decides equality and the hash.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A story's share block: the link that is shared.
 */
public class Share extends BaseGenericAsset {

	public static final String URL = "url";

	public String url = "";

	public static final Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {

		@Override
		public Share createFromParcel(Parcel source) {
			return new Share(source);
		}

		@Override
		public Share[] newArray(int size) {
			return new Share[size];
		}

	};

	public Share() {
		super();
	}

	/**
	 * A missing key or a null object leaves the url "".
	 */
	public Share(JSONObject jsonObject) {
		super();

		if (jsonObject != null) {
			// optString gives "" for a missing key, so url stays non-null here.
			this.url = jsonObject.optString(Share.URL);
		}
	}

	public Share(Parcel in) {
		// this() runs first, so a null parcel leaves url at its initial "".
		this();
		if (in != null) {
			this.url = in.readString();
		}
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	public String toString() {
		return "Share [url=" + this.url + "]";
	}

	@Override
	public int hashCode() {
		// Uses url alone, matching equals, so two shares with the same link hash alike whatever
		// else they hold.
		return 31 + ((this.url == null) ? 0 : this.url.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Share)) {
			return false;
		}
		final Share other = (Share) obj;
		return (this.url == null) ? other.url == null : this.url.equals(other.url);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null url is written as "", so Share(Parcel) reads back a string; this one write must
		// stay in step with that single read.
		dest.writeString((this.url != null) ? this.url : "");
	}
}
