/*
 * Holds one gallery image entry of a feed (credit, dateline, caption, thumbnail and
 * high-resolution values, and a save flag) on top of the fields BaseFeedItem carries. It moves
 * between components as a Parcelable. writeToParcel appends its fields after the base class's
 * data, and the Parcel constructor reads them back in the same order after super(in), so both must
 * change together. sameFields and fieldsHashCode extend the base comparison and hash with these
 * six fields.
 */
package com.valreren.android.library.uberfeed.feed.external.gallery;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;

/**
 * A gallery item.
 */
public class GalleryItem extends BaseFeedItem {

	/**
	 * String fields start as "", and the parser overwrites them only for tags that appear inside
	 * the item.
	 */
	public String			imageCredit	= "";
	public String			dateLine	= "";
	public String			imageCaption	= "";
	public String			mediaThumbnail	= "";
	public String			mediaHires		= "";
	public boolean			canSave			= false;

	public GalleryItem() {
		super();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; with a null Parcel the base
	 * constructor still runs and these fields keep their defaults.
	 */
	public GalleryItem(Parcel in) {
		super(in);
		
		if (in != null) {
			imageCredit		= in.readString();
			dateLine		= in.readString();
			imageCaption	= in.readString();
			mediaThumbnail	= in.readString();
			mediaHires		= in.readString();
			// A byte of 1 gives true, and any other value, including 0, gives false.
			canSave			= (in.readByte() == 1) ? true : false; 
		}
	}

	/**
	 * Lets Android rebuild GalleryItem instances, and arrays of them, from a Parcel through the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
		public GalleryItem createFromParcel(Parcel in) {
			return new GalleryItem(in);
		}

		public GalleryItem[] newArray(int size) {
			return new GalleryItem[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GalleryItem [imageCredit=").append(imageCredit);
		sb.append(", dateLine=").append(dateLine);
		sb.append(", imageCaption=").append(imageCaption);
		sb.append(", mediaThumbnail=").append(mediaThumbnail);
		sb.append(", mediaHires=").append(mediaHires);
		sb.append(", canSave=").append(canSave);
		sb.append(", toString()=").append(super.toString());
		sb.append("]");

		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		// Null strings are written as "", so a field that was null comes back as "" after a round
		// trip.
		dest.writeString((imageCredit == null) ? "" : imageCredit);
		dest.writeString((dateLine == null) ? "" : dateLine);
		dest.writeString((imageCaption == null) ? "" : imageCaption);
		dest.writeString((mediaThumbnail == null) ? "" : mediaThumbnail);
		dest.writeString((mediaHires == null) ? "" : mediaHires);
		dest.writeByte((byte) (canSave ? 1 : 0));
	}

	@Override
	protected boolean sameFields(BaseFeedItem o) {
		if (!super.sameFields(o)) {
			return false;
		}
		// The cast assumes o is a GalleryItem; any other type would throw ClassCastException here
		// unless super.sameFields has already returned false.
		GalleryItem that = (GalleryItem) o;
		// TextUtils.equals treats two nulls as equal, while null and "" differ.
		return TextUtils.equals(imageCredit, that.imageCredit) && TextUtils.equals(dateLine, that.dateLine)
				&& TextUtils.equals(imageCaption, that.imageCaption) && TextUtils.equals(mediaThumbnail, that.mediaThumbnail)
				&& TextUtils.equals(mediaHires, that.mediaHires) && (canSave == that.canSave);
	}

	@Override
	protected int fieldsHashCode() {
		int result = super.fieldsHashCode();
		result = 31 * result + ((imageCredit != null) ? imageCredit.hashCode() : 0);
		result = 31 * result + ((dateLine != null) ? dateLine.hashCode() : 0);
		result = 31 * result + ((imageCaption != null) ? imageCaption.hashCode() : 0);
		result = 31 * result + ((mediaThumbnail != null) ? mediaThumbnail.hashCode() : 0);
		result = 31 * result + ((mediaHires != null) ? mediaHires.hashCode() : 0);
		// 1231 and 1237 are the values Boolean.hashCode uses. Example: with all five strings empty
		// (each hash 0) and canSave false, the result is base * 31^6 + 1237.
		result = 31 * result + (canSave ? 1231 : 1237);
		
		return result;
	}

}
