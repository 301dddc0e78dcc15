/*
 * Parses one labelled group of AboutInfoItem entries from JSON and carries it across a Parcel. The
 * JSON constructor reads "label" and builds each element of the "items" array as an AboutInfoItem.
 * The Parcel constructor reads the label string and then a Bundle of items, in the same order that
 * writeToParcel writes them. Equality and hashing use both items and label.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutInfoSection extends BaseGenericAsset
{
	public static final String LABEL = "label";
	public static final String ITEMS = "items";
	public String label = "";
	public List<AboutInfoItem> items = new ArrayList<>();

	public AboutInfoSection()
	{
	}

	public AboutInfoSection(final JSONObject jsonObject)
	{
		try
		{
			// optString returns "" when "label" is absent, so label is not null after JSON
			// parsing.
			label = jsonObject.optString(LABEL);
			final JSONArray jArray = jsonObject.optJSONArray(ITEMS);

			if (jArray != null)
			{
				items = new ArrayList<AboutInfoItem>();
				final int my_array_size = jArray.length();

				for (int i = 0; i < my_array_size; i++)
				{
					// A non-object element makes getJSONObject throw. The catch logs it and keeps
					// the items added before that element.
					final AboutInfoItem feedItem = new AboutInfoItem(jArray.getJSONObject(i));
					items.add(feedItem);
				}
			}
		}
		catch (final JSONException e)
		{
			DebugLog.ex("ABOUTINFOSECTION PARSE Error", e);
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("AboutInfoSection [");
		builder.append("label=");
		builder.append(label);
		builder.append(", items=");
		builder.append(items);
		builder.append(", toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (items == null ? 0 : items.hashCode());
		// Items are folded in first, then label. For example, an empty list (hash 1) and label ""
		// (hash 0) give 31*(31*1+1)+0 = 992.
		result = prime * result + (label != null ? label.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		if (obj == null)
			return false;
		// instanceof also accepts subclasses of this class
		else if (obj instanceof AboutInfoSection)
		{
			final AboutInfoSection other = (AboutInfoSection) obj;
			if (items == null)
			{
				if (other.items != null) // if this items is null but other items not
					// return false
					return false;
			}
			else if (!items.equals(other.items)) return false;
			if (label == null)
			{
				if (other.label != null) // if this label is null but other label not
					// return false
					return false;
			}
			else if (!label.equals(other.label)) return false;
			return true;
		}
		else
			return false;
	}

	// ////////////////////////////////////
	// /// Parcel/Parcelable Methods /////
	// //////////////////////////////////
	@Override
	public int describeContents()
	{
		return 0;
	}

	/*
	 * Reconstruct from a parcel
	 */
	public AboutInfoSection(final Parcel in)
	{
		this();
		if (in != null)
		{
			// The label must be read before the Bundle because writeToParcel writes it first;
			// reading in any other order misreads the parcel.
			label = in.readString();
			if (items == null) items = new ArrayList<AboutInfoItem>();
			final Bundle b = in.readBundle(AboutInfoSection.class.getClassLoader());
			if (b != null)
			{
				// The key must match the one writeToParcel uses, or the items are not found.
				items = b.getParcelableArrayList("AboutInfoParcelType");
			}
		}
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeString(label);

		// A null list is replaced so the Bundle always carries a list. The cast below also needs
		// items to be an ArrayList.
		if (items == null) items = new ArrayList<AboutInfoItem>();
		final Bundle b = new Bundle();
		b.putParcelableArrayList("AboutInfoParcelType", (ArrayList<? extends Parcelable>) items);

		dest.writeBundle(b);

		return;
	}

	public static final Parcelable.Creator<AboutInfoSection> CREATOR = new Parcelable.Creator<AboutInfoSection>()
	{

		public AboutInfoSection createFromParcel(final Parcel in)
		{
			return new AboutInfoSection(in);
		}

		public AboutInfoSection[] newArray(final int size)
		{
			return new AboutInfoSection[size];
		}
	};

}
