/*
 * Holds AdMarvel ad settings: a publisher id, a site id and a map of custom parameters. They are
 * read from the feed JSON or from SharedPreferences, and save writes them back. Preference keys
 * are the field key with an "ADMARVEL" prefix, for example "ADMARVELpublisher_id". The custom map
 * is stored as one JSON string and turned back into a map through DataUtilities.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;

import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AdMarvel implements PreferenceInterface
{
	/**
	 * The prefix keeps these keys apart from other providers' keys that share a suffix, such as
	 * MisaVo's custom_params.
	 */
	private final static String ADMARVEL = "ADMARVEL";
	public static final String PUBLISHER_ID = "publisher_id";
	public static final String SITE_ID = "site_id";
	public static final String CUSTOM_PARAMS = "custom_params";

	public String publisherId = "";
	public String siteId = "";
	public Map<String, Object> customParams = new HashMap<>();

	public AdMarvel()
	{
	}

	public AdMarvel(final SharedPreferences prefs)
	{
		if (prefs != null)
		{
			this.publisherId = prefs.getString(ADMARVEL + PUBLISHER_ID, "");
			this.siteId = prefs.getString(ADMARVEL + SITE_ID, "");
			this.customParams = DataUtilities.jsonToMap(prefs.getString(ADMARVEL + CUSTOM_PARAMS, ""));
		}
	}

	public AdMarvel(final JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			this.publisherId = jsonObj.optString(PUBLISHER_ID);
			this.siteId = jsonObj.optString(SITE_ID);
			// customParams keeps its empty default map when "custom_params" is missing or not an
			// object.
			final JSONObject jsonCustomParams = jsonObj.optJSONObject(CUSTOM_PARAMS);
			if (jsonCustomParams != null)
			{
				this.customParams = DataUtilities.jsonToMap(jsonCustomParams);
			}
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("AdMarvelData [");
		builder.append("publisherId=");
		builder.append(publisherId);
		builder.append(", siteId=");
		builder.append(siteId);
		builder.append(", customParams=");
		builder.append(customParams);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (publisherId == null ? 0 : publisherId.hashCode());
		result = prime * result + (siteId != null ? siteId.hashCode() : 0);
		// customParams is hashed without a null check, and equals also dereferences all three
		// fields, so code that assigns them must keep them non-null.
		result = prime * result + customParams.hashCode();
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
		else if (obj instanceof AdMarvel)
		{
			final AdMarvel other = (AdMarvel) obj;
			if (!this.publisherId.equals(other.publisherId))
			{
				return false;
			}
			else if (!this.siteId.equals(other.siteId))
			{
				return false;
			}
			else if (!this.customParams.equals(other.customParams))
			{
				return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void save(final SharedPreferences.Editor edit)
	{
		if (edit != null)
		{
			edit.putString(ADMARVEL + PUBLISHER_ID, this.publisherId);
			edit.putString(ADMARVEL + SITE_ID, this.siteId);
			edit.putString(ADMARVEL + CUSTOM_PARAMS, DataUtilities.mapToJsonString(this.customParams));
			// apply() writes the edits in the background without blocking the caller.
			edit.apply();
		}
	}

}
