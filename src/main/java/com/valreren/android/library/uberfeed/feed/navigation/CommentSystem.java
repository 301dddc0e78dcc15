/*
 * Holds a comment system's code name and comment URL read from a JSON object, with value-based
 * equality, hashing and a readable toString.
 */
package com.valreren.android.library.uberfeed.feed.navigation;

import org.json.JSONObject;

/**
 * Defines the comment system's comment url and code name.
 */
public class CommentSystem {

    public static final String CODE_NAME = "code_name";
    public static final String COMMENT_URL = "comment_url";

    /**
     * Both fields start empty, so the default constructor or a null JSON object leaves them as
     * empty strings rather than null.
     */
    public String codeName = "";
    public String commentUrl = "";

    public CommentSystem() {
        super();
    }

    public CommentSystem(JSONObject pJsonObject) {
        super();

        if (pJsonObject != null) {
            // optString yields an empty string for a missing key, so absent entries also end up
            // empty.
            this.codeName = pJsonObject.optString(CODE_NAME);
            this.commentUrl = pJsonObject.optString(COMMENT_URL);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CommentSystem [codeName=");
        builder.append(this.codeName);
        builder.append(", commentUrl=");
        builder.append(this.commentUrl);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Uses the same two fields as equals, with null counted as 0, so equal objects hash alike even
     * after a public field is set to null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.codeName == null) ? 0 : this.codeName.hashCode());
        result = prime * result + ((this.commentUrl == null) ? 0 : this.commentUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) return true;
        if (pObject == null) return false;
        // The instanceof test also accepts subclasses of CommentSystem.
        if (!(pObject instanceof CommentSystem)) return false;
        CommentSystem other = (CommentSystem) pObject;
        if (this.codeName == null) {
            if (other.codeName != null) return false;
        } else if (!this.codeName.equals(other.codeName)) return false;
        if (this.commentUrl == null) {
            if (other.commentUrl != null) return false;
        } else if (!this.commentUrl.equals(other.commentUrl)) return false;
        return true;
    }

}
