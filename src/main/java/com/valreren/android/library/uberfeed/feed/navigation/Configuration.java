/*
 * Holds two logo values read from a JSON object whose keys are the image file names themselves,
 * with value-based equality, hashing and toString.
 */
package com.valreren.android.library.uberfeed.feed.navigation;

import org.json.JSONObject;

/**
 * Defines a content configuration.
 */
public class Configuration {

    /**
     * These constants are used as JSON keys, so the incoming object must carry these literal file
     * names as its keys.
     */
    public static final String LOGO_SMALL = "logo-150x30.png";
    public static final String LOGO_LARGE = "logo-300x60.png";

    /**
     * Defaults stay as empty strings when no JSON object, or a null one, is given.
     */
    public String logoSmall = "";
    public String logoLarge = "";

    public Configuration() {
        super();
    }

    public Configuration(JSONObject pJsonObject) {
        super();

        if (pJsonObject != null) {
            // optString returns an empty string for a missing key, so a partial object fills only
            // what it has.
            this.logoSmall = pJsonObject.optString(LOGO_SMALL);
            this.logoLarge = pJsonObject.optString(LOGO_LARGE);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Configuration [logoSmall=");
        builder.append(this.logoSmall);
        builder.append(", logoLarge=");
        builder.append(this.logoLarge);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes logoLarge before logoSmall with null counted as 0, covering exactly the fields
        // equals compares.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.logoLarge == null) ? 0 : this.logoLarge.hashCode());
        result = prime * result + ((this.logoSmall == null) ? 0 : this.logoSmall.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) return true;
        if (pObject == null) return false;
        if (!(pObject instanceof Configuration)) return false;
        Configuration other = (Configuration) pObject;
        if (this.logoLarge == null) {
            if (other.logoLarge != null) return false;
        } else if (!this.logoLarge.equals(other.logoLarge)) return false;
        if (this.logoSmall == null) {
            if (other.logoSmall != null) return false;
        } else if (!this.logoSmall.equals(other.logoSmall)) return false;
        return true;
    }
}
