package com.valreren.android.library.uberfeed.feed.misc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The PushAlertItem provides properties and methods applicable to a selection of PushAlertItem-related settings.
 * This class is also Parcelable to support saving/restoring instances of it.
 */

public class PushAlertItem extends BaseGenericAsset {
	
	// key identifiers used for JSON serialization
	public static final String REGISTRATIONS = "registrations";	// registrations identifier as found in the registrations object
	/**
	 * Each registrations entry is expected to be an object holding an integer under this key.
	 */
	public static final String PROVIDER = "provider";			// provider identifier as found in the provider object within registrations
	
	/** custom data related to PUSH_ALERT */
	public List<String> afflIds = new ArrayList<String>();

	/**
	 * Instantiates new PushAlertItem. 
	 */
	public PushAlertItem() {
		// no local data required
	}
	
	/**
	 * Instantiates a new PushAlertItem.
	 *
	 * @param jsonObject the json object
	 */
	public PushAlertItem(JSONObject jsonObject) {
		if (jsonObject != null) {			
			// Without a registrations array, afflIds stays the empty list and isEnabled returns
			// false.
			JSONArray jsonProviders = jsonObject.optJSONArray(REGISTRATIONS);
			if(jsonProviders != null){
				this.afflIds = new ArrayList<String>();
				int len = jsonProviders.length();
				System.out.println("length = " + len);
			    for (int i = 0; i < len; i++){
			        try {			    	
					    // An entry that is not an object, or whose provider cannot be read as an
					    // int, throws here. It is logged and skipped, and later entries still
					    // load. Example: [{"provider":12},{"x":1}] gives ["12"].
					    String currentId = Integer.toString(((JSONObject)jsonProviders.get(i)).getInt(PROVIDER));
					    if (!TextUtils.isEmpty(currentId)) {
					    	// we have a given ID
						    this.afflIds.add(currentId);
					    }
					} catch (Exception e) {
						DebugLog.ex("Error", e);
					}
			    }
			}
		}
	}

	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PushAlertItem [afflIds=");
		builder.append(afflIds);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((afflIds == null) ? 0 : afflIds.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PushAlertItem))
			return false;
		PushAlertItem other = (PushAlertItem) obj;
		if (this.afflIds == null) {
			if (other.afflIds != null)
				return false;
		} else if (!this.afflIds.equals(other.afflIds))
			return false;
		return true;
	}

	
	/**
	 * Instantiates a new push alert item.
	 *
	 * @param in the in
	 */
	// Create from Parcel
	public PushAlertItem(Parcel in) {
		this();
		if (in != null) {
			
			if (this.afflIds == null) {
				this.afflIds = new ArrayList<String>();
			}
			// Restore instance state using Bundle
			Bundle savedState = in.readBundle(PushAlertItem.class.getClassLoader());
			if (savedState != null) { 
				// getStringArrayList returns null when the key is missing, so afflIds can be null
				// after this. isEnabled, hashCode and equals allow for that.
				this.afflIds = savedState.getStringArrayList("PushAlertParcelType");	
			}
		}
	}

	/** Required method by Parcelable API */
	public static final Parcelable.Creator<PushAlertItem> CREATOR = new Parcelable.Creator<PushAlertItem>() {
		@Override
		public PushAlertItem createFromParcel(Parcel in) {
			return new PushAlertItem(in);
		}

		@Override
		public PushAlertItem[] newArray(int size) {
			return new PushAlertItem[size];
		}
	};
	
	/**
	 * Checks if is enabled.
	 *
	 * @return true, if is enabled
	 */
	public boolean isEnabled() {
		boolean ret = false;
		if( this.afflIds != null && ! this.afflIds.isEmpty() ) ret = true;
		return ret;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null list is replaced before writing, so the reader always finds the key.
		if (this.afflIds == null) {
			this.afflIds = new ArrayList<String>();
		}
		// Store instance state using Bundle
		Bundle savedState = new Bundle();
		// The cast needs afflIds to be an ArrayList, as every assignment in this class makes it.
		// The key must match the one read in the Parcel constructor.
		savedState.putStringArrayList("PushAlertParcelType", (ArrayList<String>) this.afflIds);
		dest.writeBundle(savedState);
	}
}
