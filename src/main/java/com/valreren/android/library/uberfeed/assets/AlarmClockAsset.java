package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An alarm clock asset
 * 
 * 
 */

public class AlarmClockAsset extends MenuItemAsset {
    /**
     * Defaults to "". optString also returns "" for a missing key, so JSON-built instances have a
     * non-null key.
     */
    public String externalKey = "";
    
    public static final String EXTERNAL_KEY = "external_key";
    
    /**
     * Constructor
     * 
     */

    public AlarmClockAsset() {
        super();
    }
    
    /**
     * Constructor from parcel
     * 
     * @param in The parcel to use
     */

    public AlarmClockAsset(Parcel in) {
        super(in);
        
        if (in != null) {
            // Must be read after super(in), because writeToParcel writes it after all the base
            // fields. Both orders must stay matched.
            externalKey = in.readString();
        }
    }
    
    /**
     * Constructor from JSON
     * 
     * @param jsonObject The json object
     */

    public AlarmClockAsset(JSONObject jsonObject) {
        super(jsonObject);
        
        if (jsonObject != null) {
            // An absent "external_key" gives "", not null.
            externalKey = jsonObject.optString(EXTERNAL_KEY);
        }
    }
    
    /**
     * Gets the asset's string value
     * @return The asset's string value
     */

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AlarmClockAsset [externalKey=").append(externalKey).append(", toString()=").append(super.toString()).append("]");
        return builder.toString();
    }
    
    /**
     * Gets the hashcode for the object
     * @return The hashcode for the object
     */

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds externalKey into the base hash the same way equals compares it, so equal assets
        // hash alike.
        return (result * 31) + ((externalKey == null) ? 0 : externalKey.hashCode());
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
            // Base fields are compared first. super.equals also rejects null and any object that
            // is not a BaseAsset.
            if (!super.equals(obj)) {
                equal = false;
            }
            else if (!(obj instanceof AlarmClockAsset)) {
                equal = false;
            }
            else {
                AlarmClockAsset other = (AlarmClockAsset) obj;
                
                if (externalKey == null) {
                    if (other.externalKey != null) {
                        equal = false;
                    }
                }
                else if (!externalKey.equals(other.externalKey)) {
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

        // A null key is written as "", so after a parcel round trip it comes back as "" rather
        // than null.
        dest.writeString((externalKey == null) ? "" : externalKey);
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

    public static final Parcelable.Creator<AlarmClockAsset> CREATOR = new Parcelable.Creator<AlarmClockAsset>() {
        @Override
        public AlarmClockAsset createFromParcel(Parcel in) {
            // Rebuilds an AlarmClockAsset, so externalKey is read back and the subtype is kept.
            return new AlarmClockAsset(in);
        }

        @Override
        public AlarmClockAsset[] newArray(int size) {
            return new AlarmClockAsset[size];
        }
    };
}
