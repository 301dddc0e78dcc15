/*
 * Parses one about-screen entry from JSON into seven strings and a flag, exposes label and url as
 * the asset title and url, and copies all eight values through a parcel in a fixed order. equals
 * and hashCode cover every field, so two entries match only when each string and appInfo agree.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;

import org.json.JSONObject;

/**
 * One entry of an AboutInfoSection. With an actionLabel it opens an email (emailAddress, subject,
 * body, plus the device details when appInfo is set); otherwise it shows its content, or opens its
 * url when it has no content.
 */
public class AboutInfoItem extends BaseGenericAsset
{
	public static final String LABEL = "label";
	public static final String ACTION_LABEL = "action_label";
	public static final String CONTENT = "content";
	public static final String URL = "url";
	public static final String EMAIL_ADDRESS = "email_address";
	public static final String SUBJECT = "subject";
	public static final String BODY = "body";
	public static final String APP_INFO = "app_info";

	public String label = "";
	public String actionLabel = "";
	public String content = "";
	public String url = "";
	public String emailAddress = "";
	public String subject = "";
	public String body = "";
	public boolean appInfo = false;

	public AboutInfoItem()
	{
	}

	/**
	 * Missing keys give "" and false through opt*.
	 */
	public AboutInfoItem(final JSONObject jsonObject)
	{
		// A null object keeps the field initializers: every string stays "" and appInfo stays
		// false.
		if (jsonObject != null)
		{
			label = jsonObject.optString(LABEL);
			actionLabel = jsonObject.optString(ACTION_LABEL);
			content = jsonObject.optString(CONTENT);
			url = jsonObject.optString(URL);
			emailAddress = jsonObject.optString(EMAIL_ADDRESS);
			subject = jsonObject.optString(SUBJECT);
			body = jsonObject.optString(BODY);
			appInfo = jsonObject.optBoolean(APP_INFO);
		}
	}

	@Override
	public String getTitle()
	{
		return label;
	}

	@Override
	public String getUrl()
	{
		return url;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("AboutInfoItem [label=").append(label)
			.append(", actionLabel=").append(actionLabel)
			.append(", content=").append(content)
			.append(", url=").append(url)
			.append(", emailAddress=").append(emailAddress)
			.append(", subject=").append(subject)
			.append(", body=").append(body)
			.append(", appInfo=").append(appInfo)
			.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (label == null ? 0 : label.hashCode());
		result = prime * result + (actionLabel == null ? 0 : actionLabel.hashCode());
		result = prime * result + (content == null ? 0 : content.hashCode());
		result = prime * result + (url == null ? 0 : url.hashCode());
		result = prime * result + (emailAddress == null ? 0 : emailAddress.hashCode());
		result = prime * result + (subject == null ? 0 : subject.hashCode());
		result = prime * result + (body == null ? 0 : body.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (appInfo ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof AboutInfoItem)) return false;
		final AboutInfoItem other = (AboutInfoItem) obj;
		// TextUtils.equals treats two nulls as equal; the flag is compared directly.
		return TextUtils.equals(label, other.label) && TextUtils.equals(actionLabel, other.actionLabel)
			&& TextUtils.equals(content, other.content) && TextUtils.equals(url, other.url)
			&& TextUtils.equals(emailAddress, other.emailAddress) && TextUtils.equals(subject, other.subject)
			&& TextUtils.equals(body, other.body) && appInfo == other.appInfo;
	}

	// ////////////////////////////////////
	// /// Parcel/Parcelable Methods /////
	// //////////////////////////////////

	/*
	 * Reconstruct from a parcel, in the order writeToParcel writes
	 */
	public AboutInfoItem(final Parcel in)
	{
		// this() leaves the initial defaults in place when the parcel is null.
		this();
		if (in != null)
		{
			// The reads follow writeToParcel exactly: seven strings, then the flag as an int;
			// changing one side without the other shifts every later field.
			label = in.readString();
			actionLabel = in.readString();
			content = in.readString();
			url = in.readString();
			emailAddress = in.readString();
			subject = in.readString();
			body = in.readString();
			// Any non-zero int reads back as true; writeToParcel writes only 1 or 0.
			appInfo = in.readInt() != 0;
		}
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// Strings are written as they are, without the "" substitution WxInfo uses;
		// Parcel.writeString accepts null and readString returns it, so a null field comes back as
		// null.
		dest.writeString(label);
		dest.writeString(actionLabel);
		dest.writeString(content);
		dest.writeString(url);
		dest.writeString(emailAddress);
		dest.writeString(subject);
		dest.writeString(body);
		// The flag travels last as an int, 1 for true and 0 for false.
		dest.writeInt(appInfo ? 1 : 0);
	}

	/**
	 * Android uses this to rebuild entries, and arrays of them, from a parcel through
	 * AboutInfoItem(Parcel).
	 */
	public static final Parcelable.Creator<AboutInfoItem> CREATOR = new Parcelable.Creator<AboutInfoItem>()
	{

		public AboutInfoItem createFromParcel(final Parcel in)
		{
			return new AboutInfoItem(in);
		}

		public AboutInfoItem[] newArray(final int size)
		{
			return new AboutInfoItem[size];
		}
	};

}
