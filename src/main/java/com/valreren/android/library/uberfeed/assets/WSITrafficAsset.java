/*
 * Carries two string identifiers, member_id and map_id, on top of what BaseAsset holds, and moves
 * them between JSON, a Parcel and back. Each constructor lets the superclass consume its share of
 * the input first and then reads the two strings. writeToParcel mirrors this by writing the
 * superclass data before member_id and map_id, and the Parcel constructor depends on that exact
 * order. hashCode folds both strings into the superclass hash with the usual multiply-by-31 step.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WSITrafficAsset extends BaseAsset {
    /* Parcel data */
    public static final Parcelable.Creator<WSITrafficAsset> CREATOR = new Parcelable.Creator<WSITrafficAsset>() {
        public WSITrafficAsset createFromParcel(Parcel in) {
            return new WSITrafficAsset(in);
        }

        public WSITrafficAsset[] newArray(int size) {
            return new WSITrafficAsset[size];
        }
    };

    /* Members */
    public static final String MEMBER_ID = "member_id";
    public static final String MAP_ID = "map_id";

    /* Properties */
    public String member_id = "";
    public String map_id = "";

    public WSITrafficAsset() {
    }

    /**
     * Create a new instance of WSITrafficAsset from a Parcel.
     *
     * @param in
     */
    public WSITrafficAsset(Parcel in) {
        super(in);
        if (in != null) {
            // These reads must come after super(in) and in the same order writeToParcel writes the
            // strings, or each field would receive the other's value.
            member_id = in.readString();
            map_id = in.readString();
        }
    }

    /**
     * Create a new instance of WSITrafficAsset from a JSONObject.
     *
     * @param jsonObject
     */
    public WSITrafficAsset(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            // optString yields an empty string when a key is absent, so both fields end up holding
            // an empty value rather than null.
            member_id = jsonObject.optString(MEMBER_ID);
            map_id = jsonObject.optString(MAP_ID);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + member_id.hashCode();
        result = prime * result + map_id.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("WSITrafficAsset [member_id=").append(member_id)
                .append(", map_id=").append(map_id)
                .append(super.toString())
                .append("]");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(member_id);
        dest.writeString(map_id);
    }
}
