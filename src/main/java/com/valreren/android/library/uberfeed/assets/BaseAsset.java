/*
 * Holds the fields shared by feed assets and implements the Asset contract on them, building them
 * either from server JSON or from a Parcel. The JSON constructor fills the public fields, converts
 * nested related assets through AssetUtilities and then derives the thumbnail position from that
 * list. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * and subclasses such as AudioAsset call them first and append their own fields after. equals and
 * hashCode cover the same eleven fields, so equal assets hash alike.
 */
package com.valreren.android.library.uberfeed.assets;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;
import com.valreren.android.library.uberfeed.utilities.AssetUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A feed asset object
 * 
 * 
 */

public class BaseAsset implements Asset {
	public String id = "";
	public String title = "";
	public String type = "";
	public String publishDate = "";
	/**
	 * These stay 0 after the no-arg constructor; the JSON constructor uses optDouble, which gives
	 * NaN when the key is missing or not numeric.
	 */
	public double publishDateEpoch;
	public double updatedMinutesAgo;
	/**
	 * Starts as an empty list, but the JSON constructor replaces it with whatever AssetUtilities
	 * returns and the field is public, so readers such as getThumbnail still check for null.
	 */
	public List<Asset> relatedAssets = new ArrayList<Asset>();
	public String statsUrl = "";
	/**
	 * Index into relatedAssets of the image used as thumbnail; the -1 default makes getThumbnail
	 * return null.
	 */
	public int thumbnailPosition = -1;
	public boolean isBreaking = false;
	/**
	 * The -1 default survives only when no source is read; the JSON constructor's optInt sets 0
	 * when breaking_count is absent.
	 */
	public int breakingCount = -1;

	/**
	 * JSON keys read by the JSON constructor; RELATED_ASSETS also names the Bundle entry used when
	 * parcelling.
	 */
	public static final String ID = "id";
	public static final String UPDATED_MINUTES_AGO = "updated_minutes_ago";
	public static final String TITLE = "title";
	public static final String PUBLISH_DATE = "publish_date";
	public static final String TYPE = "type";
	public static final String PUBLISH_DATE_EPOCH = "publish_date_epoch";
	public static final String RELATED_ASSETS = "related_assets";
	public static final String STATS_URL = "stats_url";
	public static final String IS_BREAKING = "is_breaking";
	public static final String BREAKING_COUNT = "breaking_count";

	/**
	 * Constructor
	 * 
	 */

	public BaseAsset() {
	    // no op
	}

	/**
	 * Constructor from JSON
	 * 
	 * @param jsonObject
	 *            - JSON asset data
	 * 
	 */

	public BaseAsset(JSONObject jsonObject) {
		super();

		if (jsonObject != null) {
			// Every opt call tolerates a missing key: strings become empty, doubles NaN, the
			// boolean false and the int 0, so a sparse object still builds.
			this.id = jsonObject.optString(BaseAsset.ID);
			this.updatedMinutesAgo = jsonObject
					.optDouble(BaseAsset.UPDATED_MINUTES_AGO);
			this.title = jsonObject.optString(BaseAsset.TITLE);
			this.publishDate = jsonObject.optString(BaseAsset.PUBLISH_DATE);
			this.type = jsonObject.optString(BaseAsset.TYPE);
			this.publishDateEpoch = jsonObject
					.optDouble(BaseAsset.PUBLISH_DATE_EPOCH);
			this.statsUrl = jsonObject.optString(BaseAsset.STATS_URL);
			// Related assets are converted before the thumbnail position is computed, because
			// getThumbnailPosition works on the converted list.
			this.relatedAssets = AssetUtilities
					.getAssetsFromJson(jsonObject
							.optJSONArray(BaseAsset.RELATED_ASSETS));
			this.thumbnailPosition = AssetUtilities
	                .getThumbnailPosition(this.relatedAssets);
			this.isBreaking = jsonObject.optBoolean(IS_BREAKING);
			this.breakingCount = jsonObject.optInt(BREAKING_COUNT);
		}
	}

	/**
	 * Gets the asset's title
	 * @return The asset's title
	 */
	
	@Override
	public String getTitle() {
		// Never returns null: a null title and an empty title both give an empty string.
		return (TextUtils.isEmpty(this.title)) ? "" : this.title;
	}

	/**
	 * Gets the asset's type
	 * @return The asset's type
	 */
	
	@Override
	public final String getType() {
		// Final, like getStatsUrl, so subclasses cannot change it; the raw field is returned and
		// can be null if set directly.
		return this.type;
	}
	
    /**
     * Gets the ad system data
     * @return The ad system data
     */

    @Override
    public AdSystemData getAdSystemData() {
        // The base class carries no ad data, so callers get null unless a subclass overrides this.
        return null;
    }
	
    /**
     * Gets the url for the asset's stats
     * @return The url for the asset's stats
     */

    @Override
	public final String getStatsUrl() {
		return this.statsUrl;
	}

    /**
     * Gets the url for the asset's icon (if any)
     * @return The url for the asset's icon (if any)
     */

    @Override
	public String getIcon() {
		// The base class has no icon or URL and returns an empty string rather than null for both.
		return "";
	}

    /**
     * Gets the url for the asset (if any)
     * @return The url for the asset (if any)
     */

    @Override
	public String getUrl() {
		return "";
	}

    /**
     * Gets the thumbnail position within the related assets
     * @return The zero-based thumbnail position within the related assets
     */

    @Override
	public int getThumbnailPosition() {
		return this.thumbnailPosition;
	}

    /**
     * Gets the image asset representing the thumbnail for the parent asset
     * @return The image asset representing the thumbnail for the parent asset
     */

    public ImageAsset getThumbnail() {
		// Returns null when the list is null, the position lies outside 0 to size-1, or the item
		// there is not an ImageAsset; position 2 with two related assets fails 2 < 2.
		ImageAsset thumbnailImage = null;

		if (this.relatedAssets != null) {
			int size = this.relatedAssets.size();

			if (this.thumbnailPosition >= 0 && this.thumbnailPosition < size) {
				Asset tempAsset = this.relatedAssets
						.get(this.thumbnailPosition);

				if (tempAsset instanceof ImageAsset) {
					thumbnailImage = (ImageAsset) tempAsset;
				}
			}
		}

		return thumbnailImage;
	}

    /**
     * Gets a list of related asset
     * @return A list of related asset
     */

    @Override
	public List<Asset> getRelatedAssets() {
		// Returns the live list, not a copy, so a caller's changes alter this asset and its hash.
		return this.relatedAssets;
	}

    /**
     * Gets whether the asset is breaking
     * @return Whether the asset is breaking
     */

    @Override
    public boolean isBreaking() {
        return isBreaking;
    }
    
    /**
     * Gets the asset's string value
     * @return The asset's string value
     */

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BaseAsset [id=").append(id).append(", title=").append(title).append(", type=").append(type).append(", publishDate=")
                .append(publishDate).append(", publishDateEpoch=").append(publishDateEpoch).append(", updatedMinutesAgo=").append(updatedMinutesAgo)
                .append(", relatedAssets=").append(relatedAssets).append(", statsUrl=").append(statsUrl).append(", thumbnailPosition=")
                .append(thumbnailPosition).append(", isBreaking=").append(isBreaking).append(", breakingCount=").append(breakingCount).append("]");
        return builder.toString();
    }
    
    /**
     * Gets the hashcode for the object
     * @return The hashcode for the object
     */    

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + breakingCount;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isBreaking ? 1231 : 1237);
        result = prime * result + ((publishDate == null) ? 0 : publishDate.hashCode());
        // Doubles are hashed by folding their 64 bits into 32 with an XOR of the high and low
        // halves; 1.0 has bits 0x3FF0000000000000, and the fold gives 0x3FF00000.
        long temp = Double.doubleToLongBits(publishDateEpoch);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        // The list hash is built from its elements' hashCode, so nested assets contribute
        // recursively.
        result = prime * result + ((relatedAssets == null) ? 0 : relatedAssets.hashCode());
        result = prime * result + ((statsUrl == null) ? 0 : statsUrl.hashCode());
        result = prime * result + thumbnailPosition;
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        temp = Double.doubleToLongBits(updatedMinutesAgo);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
    
    /**
     * Gets whether the object matches the passed object.
     * @param obj The object to compare.
     * @return Whether the object matches the passed object.
     */

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        
        // Starts true and flips to false on each mismatch; a mismatch in a gating field
        // (breakingCount, isBreaking, publishDateEpoch, thumbnailPosition) skips the checks nested
        // under it, since the answer is already false.
        if (this != obj) {
            if (obj == null) {
                equal = false;
            }
            else if (!(obj instanceof BaseAsset)) {
                equal = false;
            }
            else {
                // Any BaseAsset subclass gets this far; subclasses such as AudioAsset add their
                // own instanceof test after calling super.equals.
                BaseAsset other = (BaseAsset) obj;
                
                if (this.breakingCount != other.breakingCount) {
                    equal = false;
                }
                else {
                    if (this.id == null) {
                        if (other.id != null) {
                            equal = false;
                        }
                    }
                    else if (!this.id.equals(other.id)) {
                        equal = false;
                    }
                    
                    if (this.isBreaking != other.isBreaking) {
                        equal = false;
                    }
                    else {
                        if (this.publishDate == null) {
                            if (other.publishDate != null) {
                                equal = false;
                            }
                        }
                        else if (!this.publishDate.equals(other.publishDate)) {
                            equal = false;
                        }
                        
                        // Compared by bit pattern rather than ==, so two NaN values from missing
                        // JSON keys count as equal, while 0.0 and -0.0 do not.
                        if (Double.doubleToLongBits(this.publishDateEpoch) != Double.doubleToLongBits(other.publishDateEpoch)) {
                            equal = false;
                        }
                        else {
                            // List equality compares elements pairwise and in order, each with its
                            // own equals.
                            if (this.relatedAssets == null) {
                                if (other.relatedAssets != null) {
                                    equal = false;
                                }
                            }
                            else if (!this.relatedAssets.equals(other.relatedAssets)) {
                                equal = false;
                            }
                            
                            if (this.statsUrl == null) {
                                if (other.statsUrl != null) {
                                    equal = false;
                                }
                            }
                            else if (!this.statsUrl.equals(other.statsUrl)) {
                                equal = false;
                            }

                            if (this.thumbnailPosition != other.thumbnailPosition) {
                                equal = false;
                            }
                            else {
                                if (this.title == null) {
                                    if (other.title != null) {
                                        equal = false;
                                    }
                                }
                                else if (!this.title.equals(other.title)) {
                                    equal = false;
                                }
                                
                                if (this.type == null) {
                                    if (other.type != null) {
                                        equal = false;
                                    }
                                }
                                else if (!this.type.equals(other.type)) {
                                    equal = false;
                                }
                                
                                if (Double.doubleToLongBits(this.updatedMinutesAgo) != Double.doubleToLongBits(other.updatedMinutesAgo)) {
                                    equal = false;
                                }
                            }
                        }
                    }
                }
           }        
        }
        
        return equal;
    }
    
    /**
     * Constructor from parcel
     * 
     * @param in The parcel to use
     */
    
    public BaseAsset(Parcel in) {
        this();
        
        // A null parcel leaves every field at its declared default.
        if (in != null) {
            // Reads must follow exactly the order writeToParcel writes; any reordering shifts
            // every later value, including the subclass fields read after this block.
            this.id = in.readString();
            this.title = in.readString();
            this.type = in.readString();
            this.publishDate = in.readString();
            this.publishDateEpoch = in.readDouble();
            this.updatedMinutesAgo = in.readDouble();

            // The class loader lets the Bundle recreate each related asset through its own class's
            // CREATOR; if the bundle is null the list stays the empty default.
            Bundle bundle = in.readBundle(BaseAsset.class.getClassLoader());

            if (bundle != null) {
                this.relatedAssets = bundle
                        .getParcelableArrayList(BaseAsset.RELATED_ASSETS);
            }

            this.statsUrl = in.readString();
            this.thumbnailPosition = in.readInt();
            this.isBreaking = in.readByte() == 1;
            this.breakingCount = in.readInt();
        }
    }
    
    /**
     * Writes the object to the passed parcel
     * 
     * @param dest The parcel to which to write
     * @param flags Flags
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as empty strings, so a round trip through a parcel turns null
        // fields into empty ones.
        dest.writeString((this.id == null) ? "" : this.id);
        dest.writeString((this.title == null) ? "" : this.title);
        dest.writeString((this.type == null) ? "" : this.type);
        dest.writeString((this.publishDate == null) ? "" : this.publishDate);
        dest.writeDouble(this.publishDateEpoch);
        dest.writeDouble(this.updatedMinutesAgo);

        // Replaces a null list on this object itself, so writing leaves relatedAssets non-null as
        // a side effect.
        if (this.relatedAssets == null) {
            this.relatedAssets = new ArrayList<Asset>();
        }

        Bundle bundle = new Bundle();
        // The cast requires relatedAssets to be an ArrayList; the Bundle records each element's
        // class, so a list mixing asset subclasses comes back with the right types.
        bundle.putParcelableArrayList(BaseAsset.RELATED_ASSETS,
                (ArrayList) this.relatedAssets);
        dest.writeBundle(bundle);

        dest.writeString((this.statsUrl == null) ? "" : this.statsUrl);
        dest.writeInt(this.thumbnailPosition);
        dest.writeByte((byte) (this.isBreaking ? 1 : 0));
        dest.writeInt(this.breakingCount);
    }
    
    /**
     * Gets dummy contents
     * @return Dummy contents
     */

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }
    
    /**
     * CREATOR required for the Parcelable interface
     * 
     */

    public static final Parcelable.Creator<BaseAsset> CREATOR = new Parcelable.Creator<BaseAsset>() {
        // Always builds a plain BaseAsset; subclasses declare their own CREATOR so their parcels
        // rebuild the right type.
        @Override
        public BaseAsset createFromParcel(Parcel in) {
            return new BaseAsset(in);
        }

        @Override
        public BaseAsset[] newArray(int size) {
            return new BaseAsset[size];
        }
    };
}
