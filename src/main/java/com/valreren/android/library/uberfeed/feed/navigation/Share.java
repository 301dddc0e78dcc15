/*
 * Holds sharing settings read from a JSON object, three app keys and an SMS value, each kept as a
 * plain string, with value-based equality, hashing and toString.
 */
package com.valreren.android.library.uberfeed.feed.navigation;

import org.json.JSONObject;

/**
 * Defines the sharing settings.
 */
public class Share {

    /**
     * JSON keys looked up by the JSON constructor; renaming one changes which entry is read.
     */
    public static final String TWITTER_APP_KEY = "twitter_app_key";
    public static final String SMS = "sms";
    public static final String FACEBOOK_APP_KEY = "facebook_app_key";
    public static final String POCKET_APP_KEY = "pocket_app_key";

    /**
     * All fields default to empty strings, which are kept when no JSON object or a null one is
     * given.
     */
    public String twitterAppKey = "";
    public String sms = "";
    public String facebookAppKey = "";
    public String pocketAppKey = "";

    public Share() {
        super();
    }

    public Share(JSONObject pJsonObject) {
        super();

        if (pJsonObject != null) {
            // optString yields an empty string for each missing key, so a partial object leaves
            // the rest empty.
            this.twitterAppKey = pJsonObject.optString(TWITTER_APP_KEY);
            this.sms = pJsonObject.optString(SMS);
            this.facebookAppKey = pJsonObject.optString(FACEBOOK_APP_KEY);
            this.pocketAppKey = pJsonObject.optString(POCKET_APP_KEY);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Share [twitterAppKey=");
        builder.append(this.twitterAppKey);
        builder.append(", sms=");
        builder.append(this.sms);
        builder.append(", facebookAppKey=");
        builder.append(this.facebookAppKey);
        builder.append(", pocketAppKey=");
        builder.append(this.pocketAppKey);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Folds the four fields in alphabetical order of their names, with null counted as 0,
        // matching the fields equals checks.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.facebookAppKey == null) ? 0 : this.facebookAppKey.hashCode());
        result = prime * result + ((this.pocketAppKey == null) ? 0 : this.pocketAppKey.hashCode());
        result = prime * result + ((this.sms == null) ? 0 : this.sms.hashCode());
        result = prime * result + ((this.twitterAppKey == null) ? 0 : this.twitterAppKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) return true;
        if (pObject == null) return false;
        // instanceof lets subclasses compare equal to a Share with the same four values.
        if (!(pObject instanceof Share)) return false;
        Share other = (Share) pObject;
        // Each field is compared null-safely, since the public fields may be set to null after
        // construction.
        if (this.facebookAppKey == null) {
            if (other.facebookAppKey != null) return false;
        } else if (!this.facebookAppKey.equals(other.facebookAppKey)) return false;
        if (this.pocketAppKey == null) {
            if (other.pocketAppKey != null) return false;
        } else if (!this.pocketAppKey.equals(other.pocketAppKey)) return false;
        if (this.sms == null) {
            if (other.sms != null) return false;
        } else if (!this.sms.equals(other.sms)) return false;
        if (this.twitterAppKey == null) {
            if (other.twitterAppKey != null) return false;
        } else if (!this.twitterAppKey.equals(other.twitterAppKey)) return false;
        return true;
    }

}
