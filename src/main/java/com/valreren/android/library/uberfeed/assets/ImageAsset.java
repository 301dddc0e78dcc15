/*
 * An image menu item that adds credit, caption, an animation flag and two SizeUrls sets. The JSON
 * constructor fills the flag and both URL sets, but leaves credit and caption at their empty
 * defaults. Parcels store these fields after the MenuItemAsset data in the order credit, caption,
 * flag byte, animation URLs, size URLs. Reading and writing must keep that order.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ImageAsset extends MenuItemAsset {

	public static final String ANIMATION_SIZE_URLS = "animation_size_urls";
	public static final String IMAGE_CAPTION = "image_caption";
	public static final String IMAGE_CREDIT = "image_credit";
	public static final String IS_ANIMATION = "is_animation";
	public static final String SIZE_URLS = "size_urls";

	/**
	 * Neither field is read by the JSON constructor, so both are filled only from a parcel or by
	 * direct assignment.
	 */
	public String credit = "";
	public String caption = "";
	public boolean isAnimation = false;
	public SizeUrls animationSizeUrls = new SizeUrls();
	public SizeUrls sizeUrls = new SizeUrls();

	public static final Parcelable.Creator<ImageAsset> CREATOR = new Parcelable.Creator<ImageAsset>() {

		@Override
		public ImageAsset createFromParcel(Parcel source) {
			return new ImageAsset(source);
		}

		@Override
		public ImageAsset[] newArray(int size) {
			return new ImageAsset[size];
		}

	};

	public ImageAsset() {
		super();
	}

	public ImageAsset(JSONObject jsonObject) {
		super(jsonObject);

		if (jsonObject != null) {
			this.isAnimation = jsonObject.optBoolean(ImageAsset.IS_ANIMATION);
			// Each SizeUrls is built from the nested object, and optJSONObject returns null when
			// the key is absent or is not an object.
			this.sizeUrls = new SizeUrls(jsonObject.optJSONObject(ImageAsset.SIZE_URLS));
			this.animationSizeUrls = new SizeUrls(jsonObject.optJSONObject(ImageAsset.ANIMATION_SIZE_URLS));
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ImageAsset [credit=").append(this.credit).append(", caption=").append(this.caption).append(", isAnimation=").append(this.isAnimation).append(", animationSizeUrls=").append(this.animationSizeUrls).append(", sizeUrls=").append(this.sizeUrls).append(", toString()=").append(super.toString()).append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = (prime * result) + ((this.animationSizeUrls == null) ? 0 : this.animationSizeUrls.hashCode());
		result = (prime * result) + ((this.caption == null) ? 0 : this.caption.hashCode());
		result = (prime * result) + ((this.credit == null) ? 0 : this.credit.hashCode());
		// The superclass hash comes first, then each field in turn, with 1231 and 1237 being
		// Boolean.hashCode's values for true and false.
		result = (prime * result) + (this.isAnimation ? 1231 : 1237);
		result = (prime * result) + ((this.sizeUrls == null) ? 0 : this.sizeUrls.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The superclass check runs before the type check, so it decides first whether obj can be
		// equal at all.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof ImageAsset)) {
			return false;
		}
		ImageAsset other = (ImageAsset) obj;
		if (this.animationSizeUrls == null) {
			if (other.animationSizeUrls != null) {
				return false;
			}
		} else if (!this.animationSizeUrls.equals(other.animationSizeUrls)) {
			return false;
		}
		if (this.caption == null) {
			if (other.caption != null) {
				return false;
			}
		} else if (!this.caption.equals(other.caption)) {
			return false;
		}
		if (this.credit == null) {
			if (other.credit != null) {
				return false;
			}
		} else if (!this.credit.equals(other.credit)) {
			return false;
		}
		if (this.isAnimation != other.isAnimation) {
			return false;
		}
		if (this.sizeUrls == null) {
			if (other.sizeUrls != null) {
				return false;
			}
		} else if (!this.sizeUrls.equals(other.sizeUrls)) {
			return false;
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Null strings and null SizeUrls are replaced by empty ones, so a round trip turns null
		// into "" or an empty SizeUrls.
		dest.writeString((this.credit == null) ? "" : this.credit);
		dest.writeString((this.caption == null) ? "" : this.caption);
		dest.writeByte((byte) (this.isAnimation ? 1 : 0));
		dest.writeParcelable((this.animationSizeUrls == null) ? new SizeUrls() : this.animationSizeUrls, flags);
		dest.writeParcelable((this.sizeUrls == null) ? new SizeUrls() : this.sizeUrls, flags);
	}

	public ImageAsset(Parcel in) {
		// The superclass reads its data first, so the fields below must come right after it.
		super(in);

		if (in != null) {
			this.credit = in.readString();
			this.caption = in.readString();
			this.isAnimation = (in.readByte() == 1) ? true : false;
			// Field initialisers run once super(in) returns, so these fields already hold a
			// SizeUrls at this point and its class loader can be used to read the parcelled one.
			this.animationSizeUrls = in.readParcelable(this.animationSizeUrls.getClass().getClassLoader());
			this.sizeUrls = in.readParcelable(this.sizeUrls.getClass().getClassLoader());
		}
	}

}
