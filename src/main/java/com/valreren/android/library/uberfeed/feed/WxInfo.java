/*
 * Holds the feed's weather summary as five strings read from JSON by key or copied through a
 * parcel in a fixed order, and exposes title and url to the asset layer through getTitle and
 * getUrl. isEmpty decides whether there is anything to display, and getTemperature passes the raw
 * tempF text to DataUtilities for formatting. equals and hashCode cover all five fields.
 */
package com.valreren.android.library.uberfeed.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;
import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import org.json.JSONObject;

/**
 * The weather bug sent with every feed (wx_info). As an asset it opens its url as a menu list.
 */
public class WxInfo extends BaseGenericAsset {

    public static final String TITLE = "title";
    public static final String TEMP_F = "temp_f";
    public static final String ICON = "icon";
    public static final String URL = "url";
    public static final String CONDITION = "condition";

    public String title = "";
    public String tempF = "";
    public String icon = "";
    public String url = "";
    public String condition = "";

    public static final Parcelable.Creator<WxInfo> CREATOR = new Parcelable.Creator<WxInfo>() {

        @Override
        public WxInfo createFromParcel(Parcel in) {
            return new WxInfo(in);
        }

        @Override
        public WxInfo[] newArray(int size) {
            return new WxInfo[size];
        }
    };

    public WxInfo() {
        super();
    }

    /**
     * A null JSON object leaves every field "".
     */
    public WxInfo(JSONObject json) {
        super();

        // Each key is read with optString, so a missing key yields "" rather than null.
        if (json != null) {
            this.title = json.optString(TITLE);
            this.tempF = json.optString(TEMP_F);
            this.icon = json.optString(ICON);
            this.url = json.optString(URL);
            this.condition = json.optString(CONDITION);
        }
    }

    public WxInfo(Parcel in) {
        // this() runs first, so a null parcel leaves every field at "".
        this();
        if (in != null) {
            // The five reads must follow the order writeToParcel uses (title, tempF, icon, url,
            // condition); reordering either side would land values in the wrong fields.
            this.title = in.readString();
            this.tempF = in.readString();
            this.icon = in.readString();
            this.url = in.readString();
            this.condition = in.readString();
        }
    }

    /**
     * True when there is neither a temperature nor an icon to show.
     */
    public boolean isEmpty() {
        // title, url and condition play no part: tempF "" with icon "" is empty even when a title
        // is set, while tempF "72" with no icon is not.
        return TextUtils.isEmpty(tempF) && TextUtils.isEmpty(icon);
    }

    /**
     * The temperature with a degree sign, or "----" when it is not a number.
     */
    public Spanned getTemperature() {
        return DataUtilities.getFormattedTemperature(tempF);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as "", so each of the five slots holds a string for the Parcel
        // constructor to read.
        dest.writeString(title != null ? title : "");
        dest.writeString(tempF != null ? tempF : "");
        dest.writeString(icon != null ? icon : "");
        dest.writeString(url != null ? url : "");
        dest.writeString(condition != null ? condition : "");
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("WxInfo [title=").append(title)
                .append(", tempF=").append(tempF)
                .append(", icon=").append(icon)
                .append(", url=").append(url)
                .append(", condition=").append(condition)
                .append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The 31-multiplier hash runs over the same five fields that equals compares, so equal
        // objects give equal hashes.
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((tempF == null) ? 0 : tempF.hashCode());
        result = prime * result + ((icon == null) ? 0 : icon.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + ((condition == null) ? 0 : condition.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WxInfo)) return false;
        WxInfo other = (WxInfo) obj;
        // TextUtils.equals counts two nulls as equal but a null and "" as different.
        return TextUtils.equals(title, other.title) && TextUtils.equals(tempF, other.tempF)
                && TextUtils.equals(icon, other.icon) && TextUtils.equals(url, other.url)
                && TextUtils.equals(condition, other.condition);
    }
}
