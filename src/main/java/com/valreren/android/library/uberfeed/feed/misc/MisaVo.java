/*
 * Keeps a publisher id and a custom parameter map for this provider. The constant LR_PUBLISHER_ID
 * is the JSON key, and with the "MISAVO" prefix it also forms the preference key
 * "MISAVOLR_PUBLISHER_ID". The map is stored in preferences as one JSON string, converted both
 * ways through DataUtilities, and save applies the editor itself.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;

import com.valreren.android.library.uberfeed.utilities.DataUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * MisaVo ad settings, read from the feed JSON or from SharedPreferences and written back with
 * save.
 */
public class MisaVo implements PreferenceInterface
{
	private static final String MISAVO = "MISAVO";
	/**
	 * This one constant serves as both the JSON key and the preference key suffix, unlike
	 * AdMarvel's lowercase publisher_id.
	 */
	public static final String PUBLISHER_ID = "LR_PUBLISHER_ID";
	public static final String CUSTOM_PARAMS = "custom_params";

	public String publisherId = "";
	public Map<String, Object> customParams = new HashMap<>();

	public MisaVo()
	{
	}

	public MisaVo(final SharedPreferences prefs)
	{
		if (prefs != null)
		{
			this.publisherId = prefs.getString(MISAVO + PUBLISHER_ID, "");
			this.customParams = DataUtilities.jsonToMap(prefs.getString(MISAVO + CUSTOM_PARAMS, ""));
		}
	}

	public MisaVo(final JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			this.publisherId = jsonObj.optString(PUBLISHER_ID);
			// A missing or non-object custom_params leaves the empty default map.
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
		builder.append("MisaVo [publisherId=");
		builder.append(publisherId);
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
		// customParams is hashed without a null check, and equals dereferences publisherId, so
		// both must stay non-null.
		result = prime * result + customParams.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (!(obj instanceof MisaVo))
			return false;
		if (!this.publisherId.equals(((MisaVo) obj).publisherId))
			return false;
		else if (!this.customParams.equals(((MisaVo) obj).customParams))
			return false;
		return true;
	}

	@Override
	public void save(final SharedPreferences.Editor edit)
	{
		if (edit != null)
		{
			// A null publisherId is stored as "", which matches the default the prefs constructor
			// uses when reading it back.
			edit.putString(MISAVO + PUBLISHER_ID, publisherId != null ? this.publisherId : "");
			edit.putString(MISAVO + CUSTOM_PARAMS, DataUtilities.mapToJsonString(this.customParams));
			edit.apply();
		}
	}

}
