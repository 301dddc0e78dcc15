/*
 * Works out the ad format and the on-screen size of an ad slot and exposes them through getters,
 * while answering the Asset methods with fixed empty values. The constructor picks the format from
 * the placement constant and from the screen width or density. The Parcel constructor and
 * writeToParcel carry the five computed ints in the order type, ad width, ad height, view width,
 * view height, and nothing else, so adFrame and mAdInterface come back null after a parcel round
 * trip.
 */
package com.valreren.android.library.uberfeed.assets.adsystem;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.FrameLayout;

import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.utilities.SharedGlobals;

import java.util.List;

public class BaseAdAsset implements Asset {
    /* Parcel data */
    public static final Parcelable.Creator<BaseAdAsset> CREATOR = new Parcelable.Creator<BaseAdAsset>() {
        @Override
        public BaseAdAsset createFromParcel(Parcel in) {
            return new BaseAdAsset(in);
        }

        @Override
        public BaseAdAsset[] newArray(int size) {
            return new BaseAdAsset[size];
        }
    };

    public static final int SYSTEM_TYPE_MOCEAN = 1;
    public static final int SYSTEM_TYPE_ADMARVEL = 2;

    public static final int AD_PLACEMENT_BANNER = 100;
    public static final int AD_PLACEMENT_RECTANGLE = 101;
    public static final int AD_PLACEMENT_YIELDMO = 102;
    public static final int AD_PLACEMENT_SPONSORED_CONTENT_LIST = 103;

    public static final int AD_TYPE_MOBILE_LEADERBOARD = 201;
    public static final int AD_TYPE_LEADERBOARD = 202;
    public static final int AD_TYPE_MEDRECTANGLE = 203;

    /**
     * Nominal width and height of each ad type; the rectangle branch scales them by screen
     * density, while the banner branch uses only their ratio.
     */
    public static final int MOBILE_LEADERBOARD_WIDTH = 320;
    public static final int MOBILE_LEADERBOARD_HEIGHT = 50;

    public static final int LEADERBOARD_WIDTH = 728;
    public static final int LEADERBOARD_HEIGHT = 90;

    public static final int MEDRECTANGLE_WIDTH = 300;
    public static final int MEDRECTANGLE_HEIGHT = 250;

    /**
     * The mAdSize fields hold the nominal ad size and the mView fields the size the view should
     * take; all stay 0 for placements the constructor does not size.
     */
    private int mAdType = 0;
    private int mAdSizeWidth = 0;
    private int mAdSizeHeight = 0;
    private int mViewWidth = 0;
    private int mViewHeight = 0;

    /**
     * Neither is set by this class's constructors; both are filled from outside.
     */
    public FrameLayout adFrame;
    public AdInterface mAdInterface;

    public BaseAdAsset(Context cxt, int placement) {
        switch (placement) {
            case AD_PLACEMENT_BANNER:
                // A screen wider than 728 gets the full leaderboard, and anything up to and
                // including 728 gets the mobile one. The view spans the screen and its height
                // keeps the ad's aspect ratio, e.g. width 1080 gives 1080 / (728/90) = 133.5,
                // truncated to 133.
                mViewWidth = SharedGlobals.sScreenWidth;
                if (SharedGlobals.sScreenWidth > LEADERBOARD_WIDTH) {
                    mAdType = AD_TYPE_LEADERBOARD;
                    mAdSizeWidth = LEADERBOARD_WIDTH;
                    mAdSizeHeight = LEADERBOARD_HEIGHT;
                    mViewHeight = (int) (mViewWidth / (LEADERBOARD_WIDTH / (float) LEADERBOARD_HEIGHT));
                } else {
                    mAdType = AD_TYPE_MOBILE_LEADERBOARD;
                    mAdSizeWidth = MOBILE_LEADERBOARD_WIDTH;
                    mAdSizeHeight = MOBILE_LEADERBOARD_HEIGHT;
                    // For example, a 720-wide screen gives 720 / (320/50) = 720 / 6.4 = 112.5,
                    // truncated to 112.
                    mViewHeight = (int) (mViewWidth / (MOBILE_LEADERBOARD_WIDTH / (float) MOBILE_LEADERBOARD_HEIGHT));
                }
                break;
            case AD_PLACEMENT_RECTANGLE:
                // Only this branch uses cxt. The 300x250 ad is scaled by density, e.g. 2.0 gives a
                // 600x500 view and 2.625 gives 787x656 after truncation.
                float cur_density = cxt.getResources().getDisplayMetrics().density;
                mAdType = AD_TYPE_MEDRECTANGLE;
                mAdSizeWidth = MEDRECTANGLE_WIDTH;
                mAdSizeHeight = MEDRECTANGLE_HEIGHT;
                mViewWidth = (int) (mAdSizeWidth * cur_density);
                mViewHeight = (int) (mAdSizeHeight * cur_density);
                break;
            case AD_PLACEMENT_YIELDMO:
                // These placements store the placement constant itself (102 or 103) as the ad type
                // and leave every size at 0, as does an unknown placement, which also leaves the
                // type at 0.
                mAdType = AD_PLACEMENT_YIELDMO;
                break;
            case AD_PLACEMENT_SPONSORED_CONTENT_LIST:
                mAdType = AD_PLACEMENT_SPONSORED_CONTENT_LIST;
                break;
            default:
                break;
        }
    }

    public BaseAdAsset(Parcel in) {
        if (in != null) {
            mAdType = in.readInt();
            mAdSizeWidth = in.readInt();
            mAdSizeHeight = in.readInt();
            mViewWidth = in.readInt();
            mViewHeight = in.readInt();
        }
    }

    public int getAdWidth() {
        return mAdSizeWidth;
    }

    public int getAdHeight() {
        return mAdSizeHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public int getAdType() {
        return mAdType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAdType);
        dest.writeInt(mAdSizeWidth);
        dest.writeInt(mAdSizeHeight);
        dest.writeInt(mViewWidth);
        dest.writeInt(mViewHeight);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BaseAdAsset [mAdSizeWidth=").append(mAdSizeWidth)
                .append(", mAdSizeHeight=").append(mAdSizeHeight)
                .append(", mViewWidth=").append(mViewWidth).append(", mViewHeight=")
                .append(mViewHeight).append("]");
        return builder.toString();
    }

    /**
     * The Asset methods give an ad no title, type, icon, url, related assets or ad system data,
     * returning null for these; the rest return 0, false or an empty stats url.
     */
    public String getTitle() {
        return null;
    }

    public String getType() {
        return null;
    }

    public String getIcon() {
        return null;
    }

    public String getUrl() {
        return null;
    }

    public int getThumbnailPosition() {
        return 0;
    }

    public AdSystemData getAdSystemData() {
        return null;
    }

    public boolean isBreaking() {
        return false;
    }

    public String getStatsUrl() {
        return "";
    }

    @Override
    public List<Asset> getRelatedAssets() {
        return null;
    }
}
