/*
 * Parses the product block from JSON into an id, a title and a nested Configuration, and compares
 * and hashes by those three values. The configuration field starts as an empty Configuration, and
 * the JSON constructor replaces it whenever it is given an object.
 */
package com.valreren.android.library.uberfeed.feed.navigation;

import org.json.JSONObject;

/**
 * Defines the product (station) information: its id, title and logo configuration.
 */
public class ProductInfo {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String CONFIGURATION = "configuration";

    public String id = "";
    public String title = "";
    /**
     * Initialized here so a default-built product already has a configuration to read.
     */
    public Configuration configuration = new Configuration();

    public ProductInfo() {
        super();
    }

    /**
     * A null JSON object leaves id and title as "" and an empty configuration.
     */
    public ProductInfo(JSONObject pJsonObject) {
        super();

        if (pJsonObject != null) {
            this.id = pJsonObject.optString(ID);
            this.title = pJsonObject.optString(TITLE);
            // optJSONObject returns null when the key is missing or not an object; that result
            // goes to Configuration's JSON constructor as it is.
            this.configuration = new Configuration(pJsonObject.optJSONObject(CONFIGURATION));
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ProductInfo [id=");
        builder.append(this.id);
        builder.append(", title=");
        builder.append(this.title);
        builder.append(", configuration=");
        builder.append(this.configuration);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        result = prime * result + ((this.title == null) ? 0 : this.title.hashCode());
        // The nested configuration contributes its own hashCode, so Configuration's equals and
        // hashCode decide how far two products match on that part.
        result = prime * result + ((this.configuration == null) ? 0 : this.configuration.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) return true;
        if (!(pObject instanceof ProductInfo)) return false;
        ProductInfo other = (ProductInfo) pObject;
        // Each of the three fields is compared null-safely in turn, returning false at the first
        // difference.
        if (this.id == null) {
            if (other.id != null) return false;
        } else if (!this.id.equals(other.id)) return false;
        if (this.title == null) {
            if (other.title != null) return false;
        } else if (!this.title.equals(other.title)) return false;
        if (this.configuration == null) {
            if (other.configuration != null) return false;
        } else if (!this.configuration.equals(other.configuration)) return false;
        return true;
    }
}
