/*
 * Groups the per-network ad settings of one feed item: a plain yume string plus one object per ad
 * network, each built from the matching key of the JSON block. The JSON constructor always creates
 * every network object, passing it the sub-object or null. Each of those classes keeps its
 * defaults on null, so no network field is null afterwards. Parceling writes yume as a string and
 * each network object with writeParcelable, which records the object's class so the Parcel
 * constructor can rebuild it with the matching class loader.
 */
package com.valreren.android.library.uberfeed.assets.adsystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valreren.android.library.uberfeed.assets.BaseGenericAsset;

import org.json.JSONObject;

public class AdSystemData extends BaseGenericAsset {
    /* Parcel data */
    public static final Parcelable.Creator<AdSystemData> CREATOR = new Parcelable.Creator<AdSystemData>() {
        @Override
        public AdSystemData createFromParcel(Parcel in) {
            return new AdSystemData(in);
        }

        @Override
        public AdSystemData[] newArray(int size) {
            return new AdSystemData[size];
        }
    };

    /**
     * JSON keys for each ad network's block inside the ad system object; yume is read as a string,
     * the others as nested objects.
     */
    public static final String ADMARVEL = "admarvel";
    public static final String OUTBRAIN = "outbrain";
    public static final String MISAVO = "misavo";
    public static final String MOCEAN = "mocean";
    public static final String NATIVO = "nativo";
    public static final String TABOOLA = "taboola";
    public static final String YIELDMO = "yieldmo";
    public static final String YUME = "yume";

    public String yume;

    public MisaVoData misavo;
    public MoceanData mocean;
    public AdMarvelData admarvel;
    public TaboolaData taboola;
    public YieldmoData yieldmo;
    public NativoData nativo;
    public OutbrainData outbrain;

    /**
     * Leaves every field null; only the JSON constructor with a non-null object guarantees that
     * the network objects exist.
     */
    public AdSystemData() {
    }

    /**
     * Create a new instance of AdSystemData from a JSONObject.
     *
     * @param jsonObject
     */
    public AdSystemData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optString gives an empty string when the yume key is missing.
            yume = jsonObject.optString(YUME);
            // optJSONObject returns null for a missing or non-object value, and the
            // sub-constructors answer null with their defaults, for example a MoceanData with
            // zoneId -1 and an empty map.
            misavo = new MisaVoData(jsonObject.optJSONObject(MISAVO));
            mocean = new MoceanData(jsonObject.optJSONObject(MOCEAN));
            admarvel = new AdMarvelData(jsonObject.optJSONObject(ADMARVEL));
            taboola = new TaboolaData(jsonObject.optJSONObject(TABOOLA));
            yieldmo = new YieldmoData(jsonObject.optJSONObject(YIELDMO));
            nativo = new NativoData(jsonObject.optJSONObject(NATIVO));
            outbrain = new OutbrainData(jsonObject.optJSONObject(OUTBRAIN));
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AdSystemData [yume=").append(yume).append(", misavo=")
                .append(misavo).append(", mocean=").append(mocean)
                .append(", admarvel=").append(admarvel).append(", taboola=")
                .append(taboola).append(", yieldmo=").append(yieldmo)
                .append(", nativo=").append(nativo).append(", outbrain=")
                .append(outbrain).append(", toString()=").append(super.toString())
                .append("]");
        return builder.toString();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: yume, misavo, mocean, admarvel,
     * taboola, yieldmo, nativo, outbrain. Each read uses its own class loader so the concrete type
     * can be rebuilt.
     */
    public AdSystemData(Parcel in) {
        this();
        if (in != null) {
            yume = in.readString();
            misavo = in.readParcelable(MisaVoData.class.getClassLoader());
            mocean = in.readParcelable(MoceanData.class.getClassLoader());
            admarvel = in.readParcelable(AdMarvelData.class.getClassLoader());
            taboola = in.readParcelable(TaboolaData.class.getClassLoader());
            yieldmo = in.readParcelable(YieldmoData.class.getClassLoader());
            nativo = in.readParcelable(NativoData.class.getClassLoader());
            outbrain = in.readParcelable(OutbrainData.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position,
        // because the reader has no field names to go by; a null network object is written as a
        // null marker and read back as null.
        dest.writeString(yume);
        dest.writeParcelable(misavo, flags);
        dest.writeParcelable(mocean, flags);
        dest.writeParcelable(admarvel, flags);
        dest.writeParcelable(taboola, flags);
        dest.writeParcelable(yieldmo, flags);
        dest.writeParcelable(nativo, flags);
        dest.writeParcelable(outbrain, flags);
    }
}
