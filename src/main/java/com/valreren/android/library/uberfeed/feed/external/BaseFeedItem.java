package com.valreren.android.library.uberfeed.feed.external;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * BaseFeedItem
 * 
 * 
 */
public class BaseFeedItem extends BaseExternalAsset {

    /** String member representing the title for this asset */
    public String title = "";

    /** String member representing the guid for this asset */
    public String guid = "";

    /** String member representing the asset type for this asset */
    public String itemType = "";

    /** String member representing the icon for this asset */
    public String icon = "";

    /**
     * Constructor
     */
    public BaseFeedItem() {
        super();
    }

    // Super class overrides

    @Override
    public String getTitle() {
        // A null or empty title both give "", so callers never get null.
        return TextUtils.isEmpty(this.title) ? "" : this.title;
    }

    // Parcelable

    /** {@inheritDoc} */
    public static final Parcelable.Creator<BaseFeedItem> CREATOR = new Parcelable.Creator<BaseFeedItem>() {

        /** {@inheritDoc} */
        public BaseFeedItem createFromParcel(Parcel p) {
            return new BaseFeedItem(p);
        }

        /** {@inheritDoc} */
        public BaseFeedItem[] newArray(int size) {
            return new BaseFeedItem[size];
        }

    };

    /**
     * Constructor for Parcelable interface
     * 
     * @param p
     */
    public BaseFeedItem(Parcel p) {
        super(p);
        if (p != null) {
            // The read order must match writeToParcel: superclass fields first, then title, guid,
            // itemType, icon.
            this.title = p.readString();
            this.guid = p.readString();
            this.itemType = p.readString();
            this.icon = p.readString();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
        // Null fields are written as "", so after a round trip they come back empty rather than
        // null.
        p.writeString(this.title != null ? this.title : "");
        p.writeString(this.guid != null ? this.guid : "");
        p.writeString(this.itemType != null ? this.itemType : "");
        p.writeString(this.icon != null ? this.icon : "");
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal if the superclass says so, if they are of one class and all hashed
        // fields match, or if both share a guid that is not blank.
        if (!super.equals(o)) {
            if (o == null) {
                return false;
            } else if (!(o instanceof BaseFeedItem)) {
                return false;
            } else if (sameFields((BaseFeedItem)o)) {
                return true;
            } else {
                BaseFeedItem that = (BaseFeedItem)o;
                // A blank or whitespace-only guid never matches by itself, so such items are equal
                // only through the earlier checks.
                if ((that.guid != null) && (that.guid.trim().length() > 0) && (that.guid.equals(this.guid))) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Compares the fields that fieldsHashCode hashes; a subclass that hashes more fields compares
     * them too.
     */
    protected boolean sameFields(BaseFeedItem that) {
        return (getClass() == that.getClass())
                && TextUtils.equals(this.title, that.title) && TextUtils.equals(this.guid, that.guid)
                && TextUtils.equals(this.itemType, that.itemType) && TextUtils.equals(this.icon, that.icon);
    }

    @Override
    public int hashCode() {
        // A guid that is not blank is hashed alone; otherwise the fields that sameFields compares.
        if ((guid != null) && (guid.trim().length() > 0)) {
            return guid.hashCode();
        }
        return fieldsHashCode();
    }

    /**
     * Hashes the fields that sameFields compares; a subclass that compares more fields hashes them
     * too.
     */
    protected int fieldsHashCode() {
        final int prime = 31;
        // Only the four strings are hashed. Example: title "a" (hash 97) and the rest null gives
        // 97 * 31^3 = 2,889,727.
        int result = 0;
        result = prime * result + ((title != null) ? title.hashCode() : 0);
        result = prime * result + ((guid != null) ? guid.hashCode() : 0);
        result = prime * result + ((itemType != null) ? itemType.hashCode() : 0);
        result = prime * result + ((icon != null) ? icon.hashCode() : 0);
        return result;
    }

}
