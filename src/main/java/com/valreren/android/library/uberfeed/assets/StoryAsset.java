package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * story asset containing articles and media,media_count
 */
public class StoryAsset extends MenuItemAsset {
    /** key for api story: byline */
    public static final String BYLINE = "byline";
    /**
     * JSON key of the nested object used to build mediaCount.
     */
    public static final String MEDIA_COUNT = "media_count";
    /** key for api story: web url */
    public static final String WEB_URL = "web_url";
    /** key for api story: dateline */
    public static final String DATELINE = "dateline";
    /** key for api story: copyright */
    public static final String COPYRIGHT = "copyright";
    /** key for api story: share url */
    public static final String SHARE = "share";
    /** key for api story: body - raw can html -> in app html */
    public static final String BODY = "body";
   
    public static final Parcelable.Creator<StoryAsset> CREATOR = new Parcelable.Creator<StoryAsset>() {

	@Override
	public StoryAsset createFromParcel(Parcel in) {
	    return new StoryAsset(in);
	}

	@Override
	public StoryAsset[] newArray(int size) {
	    return new StoryAsset[size];
	}
    };

    public String byline = "";
    /**
     * The nested objects start as empty instances, so a story from the no-arg constructor has
     * non-null mediaCount and share. The JSON constructor replaces both with objects built from
     * the sub-objects.
     */
    public MediaCount mediaCount = new MediaCount();
    public String webUrl = "";
    public String dateline = "";
    public String copyright = "";
    public Share share = new Share(); 
    public String body = "";

    public StoryAsset() {
    }

    public StoryAsset(Parcel in) {
	super(in);
	if (in != null) {
	    this.byline = in.readString();
	    // The nested class's loader is passed so the Parcel can locate MediaCount's CREATOR; a
	    // null written by writeParcelable reads back as null.
	    this.mediaCount = in.readParcelable(MediaCount.class.getClassLoader());
	    this.webUrl = in.readString();
	    this.dateline = in.readString();
	    this.copyright = in.readString();
	    this.share = in.readParcelable(Share.class.getClassLoader());
	    this.body = in.readString();
	}
    }
    
    public StoryAsset(JSONObject json) {
	super(json);
	if (json != null) {
	    this.byline = json.optString(BYLINE);
	    // optJSONObject gives null when the key is missing or does not hold an object, and that
	    // null is passed straight to the MediaCount constructor.
	    this.mediaCount = new MediaCount(json.optJSONObject(MEDIA_COUNT));
	    this.webUrl = json.optString(WEB_URL);
	    this.dateline = json.optString(DATELINE);
	    this.copyright = json.optString(COPYRIGHT);
	    // Same pattern for share: a missing or non-object share key passes null to the Share
	    // constructor.
	    this.share = new Share(json.optJSONObject(SHARE));
	    this.body = json.optString(BODY);
	}
    }
    
    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("StoryAsset [byline=");
	builder.append(byline);
	builder.append(", mediaCounts=");
	builder.append(mediaCount);
	builder.append(", webUrl=");
	builder.append(webUrl);
	builder.append(", dateline=");
	builder.append(dateline);
	builder.append(", copyright=");
	builder.append(copyright);
	builder.append(", share=");
	builder.append(share);
	builder.append(", body=");
	builder.append(body);
	builder.append(", toString()=");
	builder.append(super.toString());
	builder.append("]");
	return builder.toString();
    }
    
    @Override
    public int hashCode() {
	final int prime = 31;
	// Starts from the superclass hash so the MenuItemAsset state counts too, then folds in the
	// seven fields in name order.
	int result = super.hashCode();
	result = prime * result + ((body == null) ? 0 : body.hashCode());
	result = prime * result + ((byline == null) ? 0 : byline.hashCode());
	result = prime * result + ((copyright == null) ? 0 : copyright.hashCode());
	result = prime * result + ((dateline == null) ? 0 : dateline.hashCode());
	result = prime * result + ((mediaCount == null) ? 0 : mediaCount.hashCode());
	result = prime * result + ((share == null) ? 0 : share.hashCode());
	result = prime * result + ((webUrl == null) ? 0 : webUrl.hashCode());
	return result;
    }
    
    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (!super.equals(obj))
	    return false;
	if (!(obj instanceof StoryAsset))
	    return false;
	StoryAsset other = (StoryAsset) obj;
	if (body == null) {
	    if (other.body != null)
		return false;
	} else if (!body.equals(other.body))
	    return false;
	if (byline == null) {
	    if (other.byline != null)
		return false;
	} else if (!byline.equals(other.byline))
	    return false;
	if (copyright == null) {
	    if (other.copyright != null)
		return false;
	} else if (!copyright.equals(other.copyright))
	    return false;
	if (dateline == null) {
	    if (other.dateline != null)
		return false;
	} else if (!dateline.equals(other.dateline))
	    return false;
	if (mediaCount == null) {
	    if (other.mediaCount != null)
		return false;
	} else if (!mediaCount.equals(other.mediaCount))
	    return false;
	if (share == null) {
	    if (other.share != null)
		return false;
	} else if (!share.equals(other.share))
	    return false;
	if (webUrl == null) {
	    if (other.webUrl != null)
		return false;
	} else if (!webUrl.equals(other.webUrl))
	    return false;
	return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	super.writeToParcel(dest, flags);
	dest.writeString((this.byline != null) ? this.byline : "");
	// The nested objects are written with the caller's flags. Unlike the strings, a null here is
	// written as null rather than replaced.
	dest.writeParcelable(this.mediaCount, flags);
	dest.writeString((this.webUrl  != null) ? this.webUrl  : "");
	dest.writeString((this.dateline != null) ? this.dateline : "");
	dest.writeString((this.copyright != null) ? this.copyright : "");
	dest.writeParcelable(this.share, flags);
	dest.writeString((this.body  != null) ? this.body : "");
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
