/*
 * Groups the Priorities block and the settings of eight ad providers into one object, built from
 * either the feed JSON or SharedPreferences. Each constructor passes the same source to every
 * member class, and each member reads its own keys. save passes one editor to each non-null
 * member, so the prefs constructor can later rebuild the whole set. Equality and hashing cover all
 * nine members.
 */
package com.valreren.android.library.uberfeed.feed.misc;

import android.content.SharedPreferences;

import org.json.JSONObject;

public class AdSystems implements PreferenceInterface
{
	/**
	 * These are the keys of the per-provider objects inside the ad systems JSON object.
	 */
	public static final String PRIORITIES = "priorities";
	public static final String TABOOLA = "taboola";
	public static final String YIELDMO = "yieldmo";
	public static final String MISAVO = "misavo";
	public static final String MOCEAN = "mocean";
	public static final String YUME = "yume";
	public static final String ADMARVEL = "admarvel";
	public static final String OUTBRAIN = "outbrain";
	public static final String NATIVO = "nativo";

	/**
	 * Every member starts as a default instance, so the no-arg constructor, or a null source,
	 * leaves no field null.
	 */
	public Priorities priorities = new Priorities();
	public Yume yume = new Yume();
	public Mocean mocean = new Mocean();
	public AdMarvel admarvel = new AdMarvel();
	public MisaVo misavo = new MisaVo();
	public Taboola taboola = new Taboola();
	public Yieldmo yieldmo = new Yieldmo();
	public Outbrain outbrain = new Outbrain();
	public Nativo nativo = new Nativo();

	public AdSystems()
	{
	}

	public AdSystems(final SharedPreferences prefs)
	{
		if (prefs != null)
		{
			// A null prefs skips this block and keeps the defaults from the field initializers.
			priorities = new Priorities(prefs);
			yume = new Yume(prefs);
			misavo = new MisaVo(prefs);
			mocean = new Mocean(prefs);
			admarvel = new AdMarvel(prefs);
			taboola = new Taboola(prefs);
			yieldmo = new Yieldmo(prefs);
			outbrain = new Outbrain(prefs);
			nativo = new Nativo(prefs);
		}
	}

	public AdSystems(final JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			// optJSONObject yields null for a missing or non-object key, and that null is passed
			// on to each constructor; AdMarvel and MisaVo then keep their defaults.
			priorities = new Priorities(jsonObj.optJSONObject(PRIORITIES));
			yume = new Yume(jsonObj.optJSONObject(YUME));
			misavo = new MisaVo(jsonObj.optJSONObject(MISAVO));
			mocean = new Mocean(jsonObj.optJSONObject(MOCEAN));
			admarvel = new AdMarvel(jsonObj.optJSONObject(ADMARVEL));
			taboola = new Taboola(jsonObj.optJSONObject(TABOOLA));
			yieldmo = new Yieldmo(jsonObj.optJSONObject(YIELDMO));
			outbrain = new Outbrain(jsonObj.optJSONObject(OUTBRAIN));
			nativo = new Nativo(jsonObj.optJSONObject(NATIVO));
		}
	}

	// Helper methods
	public boolean isYumeActive()
	{
		// Returns false when yume is null; otherwise it returns Yume's own isActive result.
		return yume != null && yume.isActive();
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("AdSystems [priorities=");
		builder.append(priorities);
		builder.append(", yume=");
		builder.append(yume);
		builder.append(", misavo=");
		builder.append(misavo);
		builder.append(", mocean=");
		builder.append(mocean);
		builder.append(", admarvel=");
		builder.append(admarvel);
		// The Yume active flag is worked out on each call and printed among the provider fields.
		builder.append(", isYumeActive()=" + isYumeActive());
		builder.append(", taboola=");
		builder.append(taboola);
		builder.append(", yieldmo=");
		builder.append(yieldmo);
		builder.append(", outbrain=");
		builder.append(outbrain);
		builder.append(", nativo=");
		builder.append(nativo);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Each member's hash, or 0 when it is null, is folded in with 31. The order differs from
		// equals, but both cover the same nine members.
		result = prime * result + (priorities == null ? 0 : priorities.hashCode());
		result = prime * result + (mocean == null ? 0 : mocean.hashCode());
		result = prime * result + (admarvel == null ? 0 : admarvel.hashCode());
		result = prime * result + (misavo == null ? 0 : misavo.hashCode());
		result = prime * result + (yume == null ? 0 : yume.hashCode());
		result = prime * result + (taboola == null ? 0 : taboola.hashCode());
		result = prime * result + (yieldmo == null ? 0 : yieldmo.hashCode());
		result = prime * result + (outbrain == null ? 0 : outbrain.hashCode());
		result = prime * result + (nativo != null ? nativo.hashCode() : 0);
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
		else if (obj instanceof AdSystems)
		{
			final AdSystems other = (AdSystems) obj;
			// Each pair of members must be both null or equal, and the first mismatch returns
			// false.
			if (priorities == null)
			{
				if (other.priorities != null) return false;
			}
			else if (!priorities.equals(other.priorities)) return false;
			if (mocean == null)
			{
				if (other.mocean != null) return false;
			}
			else if (!mocean.equals(other.mocean)) return false;
			if (admarvel == null)
			{
				if (other.admarvel != null) return false;
			}
			else if (!admarvel.equals(other.admarvel)) return false;
			if (yume == null)
			{
				if (other.yume != null) return false;
			}
			else if (!yume.equals(other.yume)) return false;
			if (taboola == null)
			{
				if (other.taboola != null) return false;
			}
			else if (!taboola.equals(other.taboola)) return false;
			if (misavo == null)
			{
				if (other.misavo != null) return false;
			}
			else if (!misavo.equals(other.misavo)) return false;
			if (yieldmo == null)
			{
				if (other.yieldmo != null) return false;
			}
			else if (!yieldmo.equals(other.yieldmo)) return false;
			if (outbrain == null)
			{
				if (other.outbrain != null) return false;
			}
			else if (!outbrain.equals(other.outbrain)) return false;
			if (nativo == null)
			{
				if (other.nativo != null) return false;
			}
			else if (!nativo.equals(other.nativo)) return false;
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
			// Each non-null provider writes its own keys; AdMarvel and MisaVo also call apply()
			// inside their save.
			if (priorities != null) priorities.save(edit);
			if (mocean != null) mocean.save(edit);
			if (yume != null) yume.save(edit);
			if (admarvel != null) admarvel.save(edit);
			if (misavo != null) misavo.save(edit);
			if (taboola != null) taboola.save(edit);
			if (yieldmo != null) yieldmo.save(edit);
			if (outbrain != null) outbrain.save(edit);
			if (nativo != null) nativo.save(edit);
		}
	}
}
