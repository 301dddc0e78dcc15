package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An audio asset that describe an audio file to play
 * 
 * 
 */

public class AudioAsset extends MenuItemAsset {
    public String mediaType = "";
    
    public static final String MEDIA_TYPE = "media_type";
    
    /**
     * Constructor
     * 
     */

    public AudioAsset() {
        super();
    }
    
    /**
     * Constructor from parcel
     * 
     * @param in The parcel to use
     */

    public AudioAsset(Parcel in) {
        super(in);
        
        if (in != null) {
            mediaType = in.readString();
        }
    }
    
    /**
     * Constructor from JSON
     * 
     * @param jsonObject The json object
     */

    public AudioAsset(JSONObject jsonObject) {
        super(jsonObject);
        
        if (jsonObject != null) {
            mediaType = jsonObject.optString(MEDIA_TYPE);
        }
    }
    
    /**
     * Gets the asset's string value
     * @return The asset's string value
     */
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AudioAsset [mediaType=").append(mediaType).append(", toString()=").append(super.toString()).append("]");
        return builder.toString();
    }
    
    /**
     * Gets the hashcode for the object
     * @return The hashcode for the object
     */

    @Override
    public int hashCode() {
        int result = super.hashCode();
        return (result * 31) + ((mediaType == null) ? 0 : mediaType.hashCode());
    }
    
    /**
     * Gets whether the object matches the passed object.
     * @param obj The object to compare.
     * @return Whether the object matches the passed object.
     */

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        
        if (this != obj) {
            if (!super.equals(obj)) {
                equal = false;
            }
            else if (!(obj instanceof AudioAsset)) {
                equal = false;
            }
            else {
                AudioAsset other = (AudioAsset) obj;
                
                if (mediaType == null) {
                    if (other.mediaType != null) {
                        equal = false;
                    }
                }
                else if (!mediaType.equals(other.mediaType)) {
                    equal = false;
                }
            }   
        }
        
        return equal;
    }
    
    /**
     * Writes the object to the passed parcel
     * 
     * @param dest The parcel to which to write
     * @param flags Flags
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString((mediaType == null) ? "" : mediaType);
    }
    
    /**
     * Gets dummy contents
     * @return Dummy contents
     */

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * CREATOR required for the Parcelable interface
     * 
     */

    public static final Parcelable.Creator<AudioAsset> CREATOR = new Parcelable.Creator<AudioAsset>() {
        @Override
        public AudioAsset createFromParcel(Parcel in) {
            return new AudioAsset(in);
        }

        @Override
        public AudioAsset[] newArray(int size) {
            return new AudioAsset[size];
        }
    };
}
