/*
 * Holds one image URL per fixed size id for a feed asset, parsed from a JSON object whose keys are
 * size ids such as "320x240". Each size has a key constant and a public String field; the JSON and
 * Parcel constructors fill the fields and then call createSizeMap, which copies them into a
 * private map that getImageUrl looks up by id. The map is built only during construction, so it
 * holds the field values of that moment, and the no-arg constructor builds none. Parcel reading
 * and writing share one fixed field order, while equals, hashCode and toString use the fields and
 * ignore the map.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * from uber and api depending on the size define url
 */
public class SizeUrls extends BaseGenericAsset {
    /** 118x100 size id for api (size_id_xxx)*/
    public static final String SIZE_118_100 = "118x100";
    /** 170x144 size id for api (size_id_xxx)*/
    public static final String SIZE_170_144 = "170x144";
    /** 230x195 size id for api (size_id_xxx)*/
    public static final String SIZE_230_195 = "230x195";
    /** 320x240 size id for api (size_id_xxx)*/
    public static final String SIZE_320_240 = "320x240";
    /** 480x320 size id for api (size_id_xxx)*/
    public static final String SIZE_480_320 = "480x320";
    /** 440x330 size id for api (size_id_xxx)*/
    public static final String SIZE_440_330 = "440x330";
    /** 150x113 size id for api (size_id_xxx)*/
    public static final String SIZE_150_113 = "150x113";
    /** 300x225 size id for api (size_id_xxx)*/
    public static final String SIZE_300_225 = "300x225";
    /** 077x058 size id for api (size_id_xxx)*/
    public static final String SIZE_077_058 = "077x058";
    /** 400x300 size id for api (size_id_xxx)*/
    public static final String SIZE_400_300 = "400x300";
    /** 080x060 size id for api (size_id_xxx)*/
    public static final String SIZE_080_060 = "080x060";
    /** 101x076 size id for api (size_id_xxx)*/
    public static final String SIZE_101_076 = "101x076";
    /** 140x105 size id for api (size_id_xxx)*/
    public static final String SIZE_140_105 = "140x105";
    /** 200x150 size id for api (size_id_xxx)*/
    public static final String SIZE_200_150 = "200x150";
    /** 278x209 size id for api (size_id_xxx)*/
    public static final String SIZE_278_209 = "278x209";
    /** 302x227 size id for api (size_id_xxx)*/
    public static final String SIZE_302_227 = "302x227";
    /** 436x330 size id for api (size_id_xxx)*/
    public static final String SIZE_436_330 = "436x330";
    /** 640x480 size id for api (size_id_xxx)*/
    public static final String SIZE_640_480 = "640x480";
    
    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel delegates to the
     * Parcel constructor, which reads the fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<SizeUrls> CREATOR = new Parcelable.Creator<SizeUrls>() {

	@Override
	public SizeUrls createFromParcel(Parcel in) {
	    return new SizeUrls(in);
	}

	@Override
	public SizeUrls[] newArray(int size) {
	    return new SizeUrls[size];
	}
    };
    
    /**
     * Keyed by size id constant, with the URL copied from the matching field as value. It stays
     * null until createSizeMap runs, so an instance from the no-arg constructor, or from a null
     * JSON object or Parcel, has no map and getImageUrl returns "" for every size.
     */
    private Map<String, String> sizeUrlMap;

    /**
     * Every field starts as an empty string, so an object from the no-arg constructor reports ""
     * rather than null for each size. The fields are public, and reassigning one later does not
     * update sizeUrlMap.
     */
    public String size118x100 = "";
    public String size170x144 = "";
    public String size230x195 = "";
    public String size320x240 = "";
    public String size480x320 = "";
    public String size440x330 = "";
    public String size150x113 = "";
    public String size300x225 = "";
    public String size077x058 = "";
    public String size400x300 = "";
    public String size080x060 = "";
    public String size101x076 = "";
    public String size140x105 = "";
    public String size200x150 = "";
    public String size278x209 = "";
    public String size302x227 = "";
    public String size436x330 = "";
    public String size640x480 = "";

    public SizeUrls() {
    }

    /**
     * Each field takes json.optString of its size id, which gives "" when the key is absent. For
     * example, JSON holding only "320x240" leaves the other seventeen fields empty. A null json
     * keeps the initial empty strings and builds no map.
     */
    public SizeUrls (JSONObject json) {
	if (json != null) {
	    this.size118x100 = json.optString(SIZE_118_100);
	    this.size170x144 = json.optString(SIZE_170_144);
	    this.size230x195 = json.optString(SIZE_230_195);
	    this.size320x240 = json.optString(SIZE_320_240);
	    this.size480x320 = json.optString(SIZE_480_320);
	    this.size440x330 = json.optString(SIZE_440_330);
	    this.size150x113 = json.optString(SIZE_150_113);
	    this.size300x225 = json.optString(SIZE_300_225);
	    this.size077x058 = json.optString(SIZE_077_058);
	    this.size400x300 = json.optString(SIZE_400_300);
	    this.size080x060 = json.optString(SIZE_080_060);
	    this.size101x076 = json.optString(SIZE_101_076);
	    this.size140x105 = json.optString(SIZE_140_105);
	    this.size200x150 = json.optString(SIZE_200_150);
	    this.size278x209 = json.optString(SIZE_278_209);
	    this.size302x227 = json.optString(SIZE_302_227);
	    this.size436x330 = json.optString(SIZE_436_330);
	    this.size640x480 = json.optString(SIZE_640_480);
	    // Must run after all eighteen fields are assigned, because the map copies their values at
	    // this moment rather than reading the fields on each lookup.
	    createSizeMap();
	}
    }

    /**
     * Replaces any earlier map with a new one holding all eighteen size ids, including those whose
     * URL is empty, so containsKey is true for every declared id.
     */
    private void createSizeMap() {
	sizeUrlMap = new HashMap<String, String>();
	sizeUrlMap.put(SIZE_118_100, this.size118x100);
	sizeUrlMap.put(SIZE_170_144, this.size170x144);
	sizeUrlMap.put(SIZE_230_195, this.size230x195);
	sizeUrlMap.put(SIZE_320_240, this.size320x240);
	sizeUrlMap.put(SIZE_480_320, this.size480x320);
	sizeUrlMap.put(SIZE_440_330, this.size440x330);
	sizeUrlMap.put(SIZE_150_113, this.size150x113);
	sizeUrlMap.put(SIZE_300_225, this.size300x225);
	sizeUrlMap.put(SIZE_077_058, this.size077x058);
	sizeUrlMap.put(SIZE_400_300, this.size400x300);
	sizeUrlMap.put(SIZE_080_060, this.size080x060);
	sizeUrlMap.put(SIZE_101_076, this.size101x076);
	sizeUrlMap.put(SIZE_140_105, this.size140x105);
	sizeUrlMap.put(SIZE_200_150, this.size200x150);
	sizeUrlMap.put(SIZE_278_209, this.size278x209);
	sizeUrlMap.put(SIZE_302_227, this.size302x227);
	sizeUrlMap.put(SIZE_436_330, this.size436x330);
	sizeUrlMap.put(SIZE_640_480, this.size640x480);
    }

    /**
     * image url for the size id (string defined constants)
     * @param sizeString size id
     * @return the url, or an empty string if none is known
     */
    public final String getImageUrl(final String sizeString) {
	String url = "";
	// Falls back to "" when there is no map or the id is not one of the constants. For example,
	// "320x240" returns the stored URL and "999x999" returns "". A known id whose URL is empty
	// also gives "", so an empty result does not tell these cases apart.
	if (sizeUrlMap != null && !sizeUrlMap.isEmpty() && sizeUrlMap.containsKey(sizeString)) {
	    url = sizeUrlMap.get(sizeString);
	}
	return url;
    }

    @Override
    public String toString() {
	// Lists the fields in declaration order; the map is not included.
	StringBuilder builder = new StringBuilder();
	builder.append("SizeUrls [size118x100=");
	builder.append(size118x100);
	builder.append(", size170x144=");
	builder.append(size170x144);
	builder.append(", size230x195=");
	builder.append(size230x195);
	builder.append(", size320x240=");
	builder.append(size320x240);
	builder.append(", size480x320=");
	builder.append(size480x320);
	builder.append(", size440x330=");
	builder.append(size440x330);
	builder.append(", size150x113=");
	builder.append(size150x113);
	builder.append(", size300x225=");
	builder.append(size300x225);
	builder.append(", size077x058=");
	builder.append(size077x058);
	builder.append(", size400x300=");
	builder.append(size400x300);
	builder.append(", size080x060=");
	builder.append(size080x060);
	builder.append(", size101x076=");
	builder.append(size101x076);
	builder.append(", size140x105=");
	builder.append(size140x105);
	builder.append(", size200x150=");
	builder.append(size200x150);
	builder.append(", size278x209=");
	builder.append(size278x209);
	builder.append(", size302x227=");
	builder.append(size302x227);
	builder.append(", size436x330=");
	builder.append(size436x330);
	builder.append(", size640x480=");
	builder.append(size640x480);
	builder.append("]");
	return builder.toString();
    }

    @Override
    public int hashCode() {
	// Chains the eighteen fields with the 31 multiplier in name order, which differs from the
	// parcel order; a null field adds 0. The map is left out, in line with equals.
	final int prime = 31;
	int result = 1;
	result = prime * result + ((size077x058 == null) ? 0 : size077x058.hashCode());
	result = prime * result + ((size080x060 == null) ? 0 : size080x060.hashCode());
	result = prime * result + ((size101x076 == null) ? 0 : size101x076.hashCode());
	result = prime * result + ((size118x100 == null) ? 0 : size118x100.hashCode());
	result = prime * result + ((size140x105 == null) ? 0 : size140x105.hashCode());
	result = prime * result + ((size150x113 == null) ? 0 : size150x113.hashCode());
	result = prime * result + ((size170x144 == null) ? 0 : size170x144.hashCode());
	result = prime * result + ((size200x150 == null) ? 0 : size200x150.hashCode());
	result = prime * result + ((size230x195 == null) ? 0 : size230x195.hashCode());
	result = prime * result + ((size278x209 == null) ? 0 : size278x209.hashCode());
	result = prime * result + ((size300x225 == null) ? 0 : size300x225.hashCode());
	result = prime * result + ((size302x227 == null) ? 0 : size302x227.hashCode());
	result = prime * result + ((size320x240 == null) ? 0 : size320x240.hashCode());
	result = prime * result + ((size400x300 == null) ? 0 : size400x300.hashCode());
	result = prime * result + ((size436x330 == null) ? 0 : size436x330.hashCode());
	result = prime * result + ((size440x330 == null) ? 0 : size440x330.hashCode());
	result = prime * result + ((size480x320 == null) ? 0 : size480x320.hashCode());
	result = prime * result + ((size640x480 == null) ? 0 : size640x480.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// This uses instanceof rather than an exact class comparison, so an instance of a subclass
	// with the same URLs compares equal.
	if (!(obj instanceof SizeUrls))
	    return false;
	SizeUrls other = (SizeUrls) obj;
	// Each field pair matches when both are null or both are equal strings; the first mismatch
	// returns false.
	if (size077x058 == null) {
	    if (other.size077x058 != null)
		return false;
	} else if (!size077x058.equals(other.size077x058))
	    return false;
	if (size080x060 == null) {
	    if (other.size080x060 != null)
		return false;
	} else if (!size080x060.equals(other.size080x060))
	    return false;
	if (size101x076 == null) {
	    if (other.size101x076 != null)
		return false;
	} else if (!size101x076.equals(other.size101x076))
	    return false;
	if (size118x100 == null) {
	    if (other.size118x100 != null)
		return false;
	} else if (!size118x100.equals(other.size118x100))
	    return false;
	if (size140x105 == null) {
	    if (other.size140x105 != null)
		return false;
	} else if (!size140x105.equals(other.size140x105))
	    return false;
	if (size150x113 == null) {
	    if (other.size150x113 != null)
		return false;
	} else if (!size150x113.equals(other.size150x113))
	    return false;
	if (size170x144 == null) {
	    if (other.size170x144 != null)
		return false;
	} else if (!size170x144.equals(other.size170x144))
	    return false;
	if (size200x150 == null) {
	    if (other.size200x150 != null)
		return false;
	} else if (!size200x150.equals(other.size200x150))
	    return false;
	if (size230x195 == null) {
	    if (other.size230x195 != null)
		return false;
	} else if (!size230x195.equals(other.size230x195))
	    return false;
	if (size278x209 == null) {
	    if (other.size278x209 != null)
		return false;
	} else if (!size278x209.equals(other.size278x209))
	    return false;
	if (size300x225 == null) {
	    if (other.size300x225 != null)
		return false;
	} else if (!size300x225.equals(other.size300x225))
	    return false;
	if (size302x227 == null) {
	    if (other.size302x227 != null)
		return false;
	} else if (!size302x227.equals(other.size302x227))
	    return false;
	if (size320x240 == null) {
	    if (other.size320x240 != null)
		return false;
	} else if (!size320x240.equals(other.size320x240))
	    return false;
	if (size400x300 == null) {
	    if (other.size400x300 != null)
		return false;
	} else if (!size400x300.equals(other.size400x300))
	    return false;
	if (size436x330 == null) {
	    if (other.size436x330 != null)
		return false;
	} else if (!size436x330.equals(other.size436x330))
	    return false;
	if (size440x330 == null) {
	    if (other.size440x330 != null)
		return false;
	} else if (!size440x330.equals(other.size440x330))
	    return false;
	if (size480x320 == null) {
	    if (other.size480x320 != null)
		return false;
	} else if (!size480x320.equals(other.size480x320))
	    return false;
	if (size640x480 == null) {
	    if (other.size640x480 != null)
		return false;
	} else if (!size640x480.equals(other.size640x480))
	    return false;
	return true;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, since shifting one read
     * moves every later URL to the wrong size. A null Parcel leaves the empty defaults and no map.
     */
    public SizeUrls(Parcel in) {
	this();
	if (in != null) {
	    this.size118x100 = in.readString();
	    this.size170x144 = in.readString();
	    this.size230x195 = in.readString();
	    this.size320x240 = in.readString();
	    this.size480x320 = in.readString();
	    this.size440x330 = in.readString();
	    this.size150x113 = in.readString();
	    this.size300x225 = in.readString();
	    this.size077x058 = in.readString();
	    this.size400x300 = in.readString();
	    this.size080x060 = in.readString();
	    this.size101x076 = in.readString();
	    this.size140x105 = in.readString();
	    this.size200x150 = in.readString();
	    this.size278x209 = in.readString();
	    this.size302x227 = in.readString();
	    this.size436x330 = in.readString();
	    this.size640x480 = in.readString();
	    // The map is not part of the Parcel data, so it is rebuilt here from the fields just read.
	    createSizeMap();
	}
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	// A null is written as "", so one string goes out per size and a null field comes back empty
	// after a round trip.
	dest.writeString((this.size118x100 != null) ? this.size118x100 : "");
	dest.writeString((this.size170x144 != null) ? this.size170x144 : "");
	dest.writeString((this.size230x195 != null) ? this.size230x195 : "");
	dest.writeString((this.size320x240 != null) ? this.size320x240 : "");
	dest.writeString((this.size480x320 != null) ? this.size480x320 : "");
	dest.writeString((this.size440x330 != null) ? this.size440x330 : "");
	dest.writeString((this.size150x113 != null) ? this.size150x113 : "");
	dest.writeString((this.size300x225 != null) ? this.size300x225 : "");
	dest.writeString((this.size077x058 != null) ? this.size077x058 : "");
	dest.writeString((this.size400x300 != null) ? this.size400x300 : "");
	dest.writeString((this.size080x060 != null) ? this.size080x060 : "");
	dest.writeString((this.size101x076 != null) ? this.size101x076 : "");
	dest.writeString((this.size140x105 != null) ? this.size140x105 : "");
	dest.writeString((this.size200x150 != null) ? this.size200x150 : "");
	dest.writeString((this.size278x209 != null) ? this.size278x209 : "");
	dest.writeString((this.size302x227 != null) ? this.size302x227 : "");
	dest.writeString((this.size436x330 != null) ? this.size436x330 : "");
	dest.writeString((this.size640x480 != null) ? this.size640x480 : "");
    }
}
