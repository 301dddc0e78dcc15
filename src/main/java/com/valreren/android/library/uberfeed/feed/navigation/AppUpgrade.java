/*
 * Reads the server's upgrade prompt from JSON into an id, title, message, url, a show count and
 * two flags. isUpgrade and isForcedUpgrade turn the two flags into the decision callers act on,
 * and equals and hashCode compare all seven fields. Unlike the feed assets it is a plain object
 * with no parcel support.
 */
package com.valreren.android.library.uberfeed.feed.navigation;

import org.json.JSONObject;

/**
 * Defines the upgrade prompt the server may send at boot. With no app_upgrade block there is no
 * upgrade.
 */
public class AppUpgrade {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String URL = "url";
    public static final String MSG_COUNT = "msg_count";
    public static final String UPGRADE = "upgrade";
    public static final String FORCED = "forced";

    public String id = "";
    public String title = "";
    public String message = "";
    public String url = "";
    /** How many times the optional prompt is shown for one id */
    public int msgCount;
    /**
     * Set from the "upgrade" key; on its own it makes isUpgrade true but not isForcedUpgrade.
     */
    public boolean upgrade;
    public boolean forced;

    public AppUpgrade() {
        super();
    }

    public AppUpgrade(JSONObject pJsonObject) {
        super();

        // With a null object the strings stay "", msgCount 0 and both flags false, so isUpgrade
        // returns false.
        if (pJsonObject != null) {
            this.id = pJsonObject.optString(ID);
            this.title = pJsonObject.optString(TITLE);
            this.message = pJsonObject.optString(MESSAGE);
            this.url = pJsonObject.optString(URL);
            // optInt gives 0 when msg_count is missing or cannot be read as a number; optBoolean
            // gives false in the same cases.
            this.msgCount = pJsonObject.optInt(MSG_COUNT);
            this.upgrade = pJsonObject.optBoolean(UPGRADE);
            this.forced = pJsonObject.optBoolean(FORCED);
        }
    }

    /**
     * A forced upgrade is an upgrade too.
     */
    public boolean isUpgrade() {
        // upgrade false with forced true still gives true; only both false gives false.
        return this.upgrade || this.forced;
    }

    public boolean isForcedUpgrade() {
        return this.forced;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AppUpgrade [id=");
        builder.append(this.id);
        builder.append(", title=");
        builder.append(this.title);
        builder.append(", message=");
        builder.append(this.message);
        builder.append(", url=");
        builder.append(this.url);
        builder.append(", msgCount=");
        builder.append(this.msgCount);
        builder.append(", upgrade=");
        builder.append(this.upgrade);
        builder.append(", forced=");
        builder.append(this.forced);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        result = prime * result + ((this.title == null) ? 0 : this.title.hashCode());
        result = prime * result + ((this.message == null) ? 0 : this.message.hashCode());
        result = prime * result + ((this.url == null) ? 0 : this.url.hashCode());
        // msgCount enters the hash as its int value; the flags use Boolean's hash values 1231 and
        // 1237.
        result = prime * result + this.msgCount;
        result = prime * result + (this.upgrade ? 1231 : 1237);
        result = prime * result + (this.forced ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) return true;
        if (!(pObject instanceof AppUpgrade)) return false;
        AppUpgrade other = (AppUpgrade) pObject;
        // Strings are compared null-safely; two objects that differ only in msgCount, say 1 and 2,
        // are not equal.
        return (this.id == null ? other.id == null : this.id.equals(other.id))
                && (this.title == null ? other.title == null : this.title.equals(other.title))
                && (this.message == null ? other.message == null : this.message.equals(other.message))
                && (this.url == null ? other.url == null : this.url.equals(other.url))
                && this.msgCount == other.msgCount && this.upgrade == other.upgrade && this.forced == other.forced;
    }
}
