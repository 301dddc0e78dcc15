/*
 * Builds a list of AboutInfoSection objects from a feed JSON object and carries that list across a
 * Parcel. The JSON constructor turns each element of the "sections" array into an
 * AboutInfoSection, which parses its own items. The Parcel constructor and writeToParcel pass the
 * list inside a Bundle under one shared key, so both must keep that key in step. Equality and
 * hashing look only at the sections list.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.feed.BaseFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutInfoFeed extends BaseFeed
{
	public static final String SECTIONS = "sections";

	public List<AboutInfoSection> sections = new ArrayList<>();

	public AboutInfoFeed()
	{
	}

	public AboutInfoFeed(final JSONObject jsonObject)
	{
		try
		{
			// optJSONArray gives null when "sections" is missing or not an array, and the list
			// then keeps its empty default.
			final JSONArray jArray = jsonObject.optJSONArray(SECTIONS);

			if (jArray != null)
			{
				sections = new ArrayList<AboutInfoSection>();
				final int my_array_size = jArray.length();

				for (int i = 0; i < my_array_size; i++)
				{
					// getJSONObject throws when element i is not an object. The catch below then
					// ends the loop, and the sections parsed before index i stay in the list.
					final AboutInfoSection aboutInfoSection = new AboutInfoSection(jArray.getJSONObject(i));
					sections.add(aboutInfoSection);
				}
			}
		}
		catch (final JSONException e)
		{
			DebugLog.ex("ABOUTINFO PARSE Error", e);
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("AboutInfoFeed [");
		builder.append("sections=");
		builder.append(sections);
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
		// With sections null the result is 31*1+0 = 31; otherwise it is 31 plus the list's hash,
		// which depends on element order.
		result = prime * result + (sections == null ? 0 : sections.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		if (obj == null)
		{
			return false;
		}
		else if (obj instanceof AboutInfoFeed)
		{
			final AboutInfoFeed other = (AboutInfoFeed) obj;
			if (sections == null)
			{
				if (other.sections != null)
				{
					return false;
				}
			}
			else if (!sections.equals(other.sections)) return false;
			return true;
		}
		else
		{
			return false;
		}
	}

	// ////////////////////////////////////
	// /// Parcel/Parcelable Methods /////
	// //////////////////////////////////
	@Override
	public int describeContents()
	{
		return 0;
	}

	public AboutInfoFeed(final Parcel in)
	{
		// this() runs the field initializer first, so a null Parcel yields a feed with an empty
		// list.
		this();
		if (in != null)
		{
			if (sections == null) sections = new ArrayList<AboutInfoSection>();

			// The class loader lets the Bundle rebuild the AboutInfoSection elements it holds.
			final Bundle b = in.readBundle(AboutInfoFeed.class.getClassLoader());
			if (b != null)
			{
				sections = b.getParcelableArrayList("AboutInfoSectionsParcelType");
			}
		}
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		if (sections == null) sections = new ArrayList<AboutInfoSection>();

		final Bundle b = new Bundle();
		// The cast needs sections to be an ArrayList at write time; any other List type throws
		// ClassCastException here.
		b.putParcelableArrayList("AboutInfoSectionsParcelType", (ArrayList<? extends Parcelable>) sections);

		dest.writeBundle(b);
		return;
	}

	public static final Parcelable.Creator<AboutInfoFeed> CREATOR = new Parcelable.Creator<AboutInfoFeed>()
	{

		public AboutInfoFeed createFromParcel(final Parcel in)
		{
			return new AboutInfoFeed(in);
		}

		public AboutInfoFeed[] newArray(final int size)
		{
			return new AboutInfoFeed[size];
		}
	};

}
