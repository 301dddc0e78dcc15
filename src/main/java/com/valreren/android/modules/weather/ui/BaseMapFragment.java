/*
 * Shows a map with a radar overlay image whose request URL is built from the map's visible region,
 * plus a legend, a time label and a play button that drives a radar animation. onCreate reads the
 * asset's weather sources and timing values, and onCreateView inflates the layout, wires touch
 * handling and calls setupMap. Dragging, scrolling or a camera change hides the overlay, and
 * delayRefresh then schedules loadRadarImage, which rebuilds mRadarLinkCurrent from
 * getVisibleMapRegion and reloads the image. LoadTimesTask fetches the frame timestamps into
 * mTimestampInventory, which startMapAnimation hands to a MapAnimator. The shared state is mTimer
 * (the latest pending refresh), mMapAnimator (discarded on every stop) and mRadarMapLink, which
 * must be set before any link can be built.
 */
package com.valreren.android.modules.weather.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.weather.BaseMapAsset;
import com.valreren.android.library.uberfeed.assets.weather.WeatherSources;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.MapTimeItem;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcMapTimesXmlFeedParser;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.library.widget.NetworkImageView;
import com.valreren.android.modules.weather.ui.widget.MapRelativeLayout;
import com.valreren.android.modules.weather.utilities.MapAnimator;
import com.valreren.android.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply layoutRadar, getLegendUrl and getCurrentTime; the MapTouchListener callbacks
 * arrive only between onResume and onPause, because the listener is registered and cleared there.
 */
public abstract class BaseMapFragment extends BaseFragment implements MapRelativeLayout.MapTouchListener {
    // START CONSTANTS //
    // Link Building
    protected static final String TIMESTEPS_NOW = "&timesteps=now,";
    /**
     * These query fragments are appended directly to mRadarMapLink in the order used by
     * getRadarLink and setupRadarImageUrl; each already begins with "&", so no separator is added.
     */
    protected static final String LAT_UPPER = "&latupper=";
    protected static final String LAT_LOWER = "&latlower=";
    protected static final String LON_CENTER = "&loncenter=";
    protected static final String HEIGHT = "&height=";
    protected static final String WIDTH = "&width=";
    /**
     * LoadTimesTask swaps TYPE_TILE for TYPE_INVENTORY in the link so the same URL returns the
     * list of available times; a link without TYPE_TILE is passed on unchanged.
     */
    public static final String TYPE_INVENTORY = "&type=inventory";
    public static final String TYPE_TILE = "&type=tile";
    protected static final String EXCEPTIONS = "&exceptions=xml";
    /**
     * Used only for the current frame in setupRadarImageUrl, where it supplies both the fixed
     * "now" time and the first latitude key.
     */
    protected static final String TIME_LAT_UPPER = "&time=now&latupper=";
    // Other
    protected static final int MAX_OVERLAY_DIMENSION = 540;  // Largest overlay dimension requested.

    // Date formats
    public final static String GMT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public final static String LOCAL_DATE_FORMAT = "MM/dd/yyyy hh:mm a z";

    // MEMBER VARIABLES //
    protected NetworkImageView mRadarImageView;
    protected NetworkImageView mLegendImageView;
    /**
     * Released by turnOffRadarImage; it is set to null after recycle(), so a second call skips the
     * release.
     */
    protected Bitmap mRadarImage;

    protected ImageButton mPlayButton;
    protected ImageButton mInfoButton;
    protected TextView mTimeDateTextView;

    /**
     * Holds only the most recent delayed refresh; touch-down, camera changes, play clicks and
     * onDestroy cancel it so that a stale loadRadarImage does not fire.
     */
    protected Timer mTimer;

    private MapView mMapView;
    private GoogleMap mMap;
    protected MapAnimator mMapAnimator;

    protected MapRelativeLayout mMapTouchLayout;
    /**
     * While true, the camera-change listener ignores camera moves and schedules no refresh.
     */
    protected boolean mMapIsTouched;

    protected LatLng mCenterPoint;
    protected List<WeatherSources> mWeatherSources;
    /**
     * Written by LoadTimesTask on its background thread and read by startMapAnimation; it stays
     * null until the first load succeeds.
     */
    protected List<String> mTimestampInventory;

    /**
     * Base source URL set by changeMapDisplay; setupTimes does nothing while it is null or empty.
     */
    protected String mRadarMapLink;
    /**
     * Starts empty and keeps the last successfully built link if building a new one fails.
     */
    protected String mRadarLinkCurrent = "";

    protected int mStationLatitude;
    protected int mStationLongitude;

    /**
     * These four defaults are overridden from integer resources in onCreate. The alpha is a
     * percentage: 80 becomes 0.8F on Honeycomb and later, or (80*255)/100 = 204 on older releases.
     */
    protected int mMapZoomLevel = 8;                // Default zoom level.
    protected int mMapStartupDelayTimer = 500;
    protected int mMapDelayRefreshTimer = 1500;
    protected int mMapRadarAlphaValue = 80;

    /**
     * Both indexes are passed unchanged to MapAnimator.animateMapRadar by startMapAnimation.
     */
    protected int mRadarFrameStartIndex = 0;        // what frame to start the animation at.
    protected int mRadarFrameEndIndex = 10;         // how many frames to play back.

    // OVERRIDE METHODS //
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ onCreateView(" + inflater + ", " + container + ", " + savedInstanceState + ") --- ");
        }

        // Initialize the maps library before the map view is used.
        MapsInitializer.initialize(getActivity());

        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.radar_map_layout, null);

        // Initialize the Map Touch layout.
        mMapTouchLayout = (MapRelativeLayout) mMainView.findViewById(R.id.radar_map_touch_layout);

        // Initialize the Map View.
        // NOTE: The saved instance state is deliberately not passed to the map view.
        mMapView = (MapView) mMainView.findViewById(R.id.radar_map_view);
        mMapView.onCreate(null);

        // The listener returns false, so the map still receives every event. Down cancels the
        // pending refresh, move hides the overlay, and up schedules a reload after
        // mMapDelayRefreshTimer ms, so a drag ends with exactly one reload.
        FrameLayout frameLayout = (FrameLayout) mMainView.findViewById(R.id.radar_map_frame);
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mTimer != null) {
                            mTimer.cancel();
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        turnOffRadarImage();
                        break;

                    case MotionEvent.ACTION_UP:
                        delayRefresh(mMapDelayRefreshTimer);
                        break;
                }
                return false;
            }
        });

        // Set the initial map properties (zoom, map type, etc).
        setupMap();

        // setupMap has already run at this point and depends on mMainView, which is assigned
        // above.
        return mMainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so the sources and resource values are in place
        // before setupMap reads mMapZoomLevel and mMapRadarAlphaValue.
        super.onCreate(savedInstanceState);

        if (mAsset instanceof BaseMapAsset) {
            mWeatherSources = ((BaseMapAsset) mAsset).weatherSources;
        }

        // If one resource lookup throws, the lookups after it are skipped; those fields keep their
        // defaults, while values read before the failure are kept.
        try {
            mMapZoomLevel = getResources().getInteger(R.integer.map_zoom_level);
            mMapStartupDelayTimer = getResources().getInteger(R.integer.map_startup_delay_timer);
            mMapDelayRefreshTimer = getResources().getInteger(R.integer.map_delay_refresh_timer);
            mMapRadarAlphaValue = getResources().getInteger(R.integer.map_radar_alpha_value);
        } catch (Exception e) {
            DebugLog.ex("Error loading values", e);
        }
    }

    @Override
    public void onResume() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ onResume() +++ ");
        }

        // The registration is paired with the clear in onPause, so scroll callbacks stop reaching
        // this fragment while it is paused.
        if (mMapTouchLayout != null) {
            mMapTouchLayout.setMapTouchListener(this);
        }

        if (mMapView != null) {
            mMapView.onResume();
        }

        // Call the parent Class Resume
        super.onResume();

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- onResume() --- ");
        }
    }

    @Override
    public void loadData() {
        // Refreshes the times, hides any old overlay, then schedules the first image load after
        // mMapStartupDelayTimer ms (500 by default), so the region's size and bounds are read only
        // after the map view has been laid out.
        setupTimes();
        turnOffRadarImage();
        // Load the Map and ensure that the correct extents are set.
        delayRefresh(mMapStartupDelayTimer);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mMapTouchLayout != null) {
            mMapTouchLayout.setMapTouchListener(null);
        }

        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling first prevents a pending loadRadarImage from running against a destroyed map
        // view.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void setupMap() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ setupMap() --- ");
        }

        // Get a handle to the Map
        if (mMapView != null) {
            // If no map is available, mMap stays null and the whole map-configuration block below
            // is skipped.
            mMap = mMapView.getMap();
        }

        mLegendImageView = (NetworkImageView) mMainView.findViewById(R.id.legend);

        mTimeDateTextView = (TextView) mMainView.findViewById(R.id.radartime);
        mTimeDateTextView.setText("");

        mRadarImageView = (NetworkImageView) mMainView.findViewById(R.id.radarImageView);
        // setAlpha(float) takes 0 to 1, while the older setAlpha(int) takes 0 to 255, hence the
        // two scalings of the same percentage.
        if (SharedUtilities.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
            mRadarImageView.setAlpha(mMapRadarAlphaValue / 100.0F);
        } else {
            mRadarImageView.setAlpha((mMapRadarAlphaValue * 255) / 100);
        }

        if (mMap != null) {
            try {
                // A null or non-numeric startup coordinate throws here, and the catch then skips
                // the rest of the block, including the camera listener.
                LatLng startupLatLng = new LatLng(Double.parseDouble(SharedGlobals.sStartupLatitude), Double.parseDouble(SharedGlobals.sStartupLongitude));

                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                mMap.setMyLocationEnabled(true);

                UiSettings uiSettings = mMap.getUiSettings();
                uiSettings.setCompassEnabled(false);
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setZoomControlsEnabled(false);

                // Force the radar to come back on after dragging the map.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startupLatLng, mMapZoomLevel));
                // Each camera change that is not part of a touch cancels the pending timer, hides
                // the overlay, stops any animation and reschedules; a burst of changes therefore
                // produces one load, mMapDelayRefreshTimer ms after the last change.
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        if (!mMapIsTouched) {
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            turnOffRadarImage();
                            stopMapAnimation();
                            delayRefresh(mMapDelayRefreshTimer);
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.ex("Error setting location", e);
            }
        }

        // The selected state means "playing". When not selected and no animator exists, a fresh
        // animation starts; when an animator exists, it resumes; when selected, it pauses. Because
        // stopMapAnimation discards the animator, the next play after any stop starts over.
        mPlayButton = (ImageButton) mMainView.findViewById(R.id.radarplay);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTimer != null) {
                    mTimer.cancel();
                }

                if (!mPlayButton.isSelected()) {
                    if (mMapAnimator == null) {
                        // Start the Map Timer Sequence.
                        startMapAnimation();
                    } else {
                        playMapAnimation();
                    }
                } else {
                    pauseMapAnimation();
                }
            }
        });

        // The subclass lays out its radar views before the first time inventory is requested.
        layoutRadar();

        setupTimes();
    }

    @Override
    protected void updateHeaderText() {
        // Always shows a blank header for map screens.
        updateHeaderText("");
    }

    // WEATHER MAP METHODS //

    protected void setupTimes() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ setupTimes() +++ ");
        }

        try {
            // Grab the times
            if (!TextUtils.isEmpty(mRadarMapLink)) {
                // A new task is started on each call and its result arrives later, so an animation
                // started right away can use the inventory from an earlier load.
                new LoadTimesTask()
                        .execute(mRadarMapLink);
            }
        } catch (Exception e) {
            DebugLog.ex("Error", e);
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- setupTimes() --- ");
        }
    }


    /********************************************************************************************************************
     * Build a link that gets a past radar overlay image,  The image size is determined by looking
     * at the max of each dimension and trying to keep any fraction the same.  So if we have
     * width 1500 height 500 then we would get 540 by 180.
     *
     * @param time    value appended to the "now," timesteps parameter.
     *
     * @param mapRegion  class containing the user's current map frame.
     *
     * @return the link used to get the past radar image.
     */
    public String getRadarLink(final int time, VisibleMapRegion mapRegion) {
        // Scaling example: a region 800 wide and 1200 high gives width (800*540)/1200 = 360 and
        // height 540. Integer division truncates, and a region already within 540 on both sides is
        // sent unchanged.
        String imageLink;

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getRadarLink(" + time + ", " + mapRegion + ") +++ ");
        }

        // A null region yields an empty link rather than a partial URL.
        if (mapRegion == null) {
            imageLink = "";
        } else {
            int height = mapRegion.height;
            int width = mapRegion.width;
            int maxDimension = MAX_OVERLAY_DIMENSION;

            if ((height > maxDimension)) {
                width = (width * maxDimension) / height;
                height = maxDimension;
            }

            if (width > maxDimension) {
                height = (height * maxDimension) / width;
                width = maxDimension;
            }

            // A null mRadarMapLink or a null corner point throws here, and the method then returns
            // an empty string.
            try {
                // Build the string
                StringBuilder strBuilder = new StringBuilder(mRadarMapLink)
                        .append(TIMESTEPS_NOW)
                        .append(time)
                        .append(LAT_UPPER)
                        .append(mapRegion.latitudeUpper.latitude)
                        .append(LAT_LOWER)
                        .append(mapRegion.latitudeLower.latitude)
                        .append(LON_CENTER)
                        .append(mapRegion.longitudeCenter.longitude)
                        .append(HEIGHT)
                        .append(height)
                        .append(WIDTH)
                        .append(width)
                        .append(EXCEPTIONS);

                if (DebugLog.isInDebugMode()) {
                    DebugLog.v(" --- getRadarLink() - " + strBuilder + " --- ");
                }

                imageLink = strBuilder.toString();
            } catch (NullPointerException e) {
                DebugLog.ex("Error getting link", e);
                imageLink = "";
            }
        }

        return imageLink;
    }

    /**
     * Showing the view also marks loading as started, which disables the play and info buttons
     * until finishedLoading runs.
     */
    protected final void turnOnRadarImage() {
        mRadarImageView.setVisibility(View.VISIBLE);
        startLoading();
    }

    /**
     * The animation is stopped first, which also resets the time label and discards the animator.
     * The view's bitmap is cleared before recycle() so the view never draws a recycled bitmap.
     */
    protected final void turnOffRadarImage() {
        stopMapAnimation();
        mRadarImageView.setVisibility(View.GONE);

        // Release the bitmap so it does not leak memory.
        if ((mRadarImage != null) && (!mRadarImage.isRecycled())) {
            mRadarImageView.setImageBitmap(null);
            mRadarImage.recycle();
            mRadarImage = null;
        }
    }

    /**
     * With tryAgain set, the image is reloaded once; loadRadarImage reports its own failures with
     * tryAgain false, so errors cannot retry in a loop.
     */
    public final void showMapError(boolean tryAgain) {
        finishedLoading();
        // Display A Toast
        SharedUtilities.makeToast(getActivity(), getString(R.string.map_error), true);
        if (tryAgain) {
            loadRadarImage();
        }
    }

    /**
     * Any exception from the image view is logged and the previous legend stays shown.
     */
    protected void loadLegend(String aLegendUrl) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ loadLegend(" + aLegendUrl + ") --- ");
        }
        try {
            mLegendImageView.loadImage(aLegendUrl);
        } catch (Exception e) {
            DebugLog.ex("Error Loading Image", e);
        }
    }

    /**
     * Get the current user's map view's region.
     */
    public static class VisibleMapRegion {
        /**
         * Width and height are the map view's pixel size. Only the corners' latitudes and the
         * center's longitude are used when building links.
         */
        public int height, width;
        public LatLng latitudeUpper, latitudeLower;
        public LatLng longitudeCenter;

        @Override
        public String toString() {
            StringBuilder strBuilder = new StringBuilder()
                    .append(height)
                    .append(", ")
                    .append(width)
                    .append(", ")
                    .append(latitudeUpper)
                    .append(", ")
                    .append(latitudeLower)
                    .append(", ")
                    .append(longitudeCenter);

            return strBuilder.toString();
        }
    }

    /**
     * Projects the top-left pixel (0,0) and the bottom-right pixel (width,height) to coordinates
     * and also updates mCenterPoint. It needs non-null mMapView and mMap; its callers catch what
     * it throws.
     */
    private VisibleMapRegion getVisibleMapRegion() {
        VisibleMapRegion region = new VisibleMapRegion();
        //       Get the height and width of the map view.
        region.width = mMapView.getWidth();
        region.height = mMapView.getHeight();

        // Get the Upper and Lower latitudes of the visible map.
        Point upperPoint = new Point(0, 0);
        region.latitudeUpper = mMap.getProjection().fromScreenLocation(upperPoint);

        Point lowerPoint = new Point(region.width, region.height);
        region.latitudeLower = mMap.getProjection().fromScreenLocation(lowerPoint);

        // Get the centerpoint
        mCenterPoint = mMap.getCameraPosition().target;
        region.longitudeCenter = mCenterPoint;

        return region;
    }

    /**
     * Called once from setupMap each time the view is created.
     */
    protected abstract void layoutRadar();

    protected void setupRadarImageUrl() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ setupRadarImageUrl() +++ ");
        }

        // Uses the same 540-pixel scaling as getRadarLink, but always asks for the "now" frame; on
        // failure mRadarLinkCurrent keeps the previous link.
        VisibleMapRegion region = getVisibleMapRegion();

        if (region != null) {
            // Force the height to keep the width and height in normal size.  Balance out the width / height from the
            //		old maps code.
            int height = region.height;
            int width = region.width;
            int maxDimension = MAX_OVERLAY_DIMENSION;

            if ((height > maxDimension)) {
                width = (width * maxDimension) / height;
                height = maxDimension;
            }

            if (width > maxDimension) {
                height = (height * maxDimension) / width;
                width = maxDimension;
            }

            try {
                // Build the string
                StringBuilder strBuilder = new StringBuilder(mRadarMapLink)
                        .append(TIME_LAT_UPPER)
                        .append(region.latitudeUpper.latitude)
                        .append(LAT_LOWER)
                        .append(region.latitudeLower.latitude)
                        .append(LON_CENTER)
                        .append(region.longitudeCenter.longitude)
                        .append(HEIGHT)
                        .append(height)
                        .append(WIDTH)
                        .append(width)
                        .append(EXCEPTIONS);

                mRadarLinkCurrent = strBuilder.toString();
            } catch (Exception e) {
                DebugLog.ex("Error", e);
            }

            if (DebugLog.isInDebugMode()) {
                DebugLog.v(" --- setupRadarImageUrl() - " + mRadarLinkCurrent + " --- ");
            }
        }

    }

    protected void loadRadarImage() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ loadRadarImage() +++ ");
        }

        try {
            // The order matters: the link is built, the image requested without cache, any
            // animation stopped, the view shown and the loading state ended. Any exception shows
            // an error toast without retrying.
            setupRadarImageUrl();
            mRadarImageView.loadImageWithoutCache(mRadarLinkCurrent, false);
            stopMapAnimation();
            turnOnRadarImage();
            finishedLoading();
        } catch (Exception e) {
            DebugLog.ex("Error Loading Image", e);
            showMapError(false);
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- loadRadarImage() --- ");
        }
    }

    /**
     * Receives the chosen source's legendUrl and returns the URL that loadLegend loads.
     */
    protected abstract String getLegendUrl(String aLegendUrl);

    /***********************************************************************************************************
     * Puts a message in the Handler queue and delays so that the static opengl map does not hog
     * memory during the animation of dragging the pan.
     */
    protected void delayRefresh(final int aTimerMilliseconds) {
        // The Timer fires on its own thread, so the Handler, created on the calling thread, posts
        // loadRadarImage back to that thread's looper. For example, a touch-up at time t loads at
        // t+1500 ms unless another touch-down cancels it first. startLoading runs at once and
        // loadRadarImage ends it.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ delayRefresh() --- ");
        }

        // A fresh Timer is created on every call; the previous one is cancelled first, and the
        // touch, camera and play handlers cancel the latest one through mTimer.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        final Handler mapViewHandler = new Handler();

        startLoading();

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mapViewHandler.post(new Runnable() {
                    public void run() {
                        loadRadarImage();
                    }
                });
            }
        }, aTimerMilliseconds);
    }

    // Map animation
    protected void startMapAnimation() {
        // Any failure here, including a null mMap, shows an error and falls back to reloading a
        // single static image.
        startLoading();

        try {
            // Reload the times and the center point.
            setupTimes();
            mCenterPoint = mMap.getCameraPosition().target;

            // Then create our class for the Animator.
            if (mMapAnimator == null) {
                // The animator is created lazily with the shared views and is reused until
                // stopMapAnimation discards it.
                mMapAnimator = new MapAnimator(this, mRadarImageView, mTimeDateTextView, mPlayButton);
            }

            VisibleMapRegion region = getVisibleMapRegion();

            mMapAnimator.stopAnimation();
            // The inventory may still be null if no time load has completed yet.
            mMapAnimator.animateMapRadar(mRadarFrameStartIndex, mRadarFrameEndIndex, mTimestampInventory, region);

            if (mPlayButton != null)
                mPlayButton.setSelected(true);
        } catch (Exception e) {
            DebugLog.ex("Error", e);
            // Show an error
            showMapError(true);
        }
    }

    /**
     * The time label is reset to getCurrentTime. Times are refetched only when an animation
     * existed, and the animator is always discarded, so the next play builds a new one.
     */
    protected void stopMapAnimation() {
        if (mPlayButton != null)
            mPlayButton.setSelected(false);

        mTimeDateTextView.setText(getCurrentTime());

        if (mMapAnimator != null) {
            setupTimes();

            mMapAnimator.stopAnimation();

        }
        mMapAnimator = null;
    }

    /**
     * Returns the current date / time text shown on the map.
     *
     * @return A String being a date in a specific format.
     */
    protected abstract String getCurrentTime();

    /**
     * Play and pause only toggle the button state and forward to an existing animator; with no
     * animator they change just the button.
     */
    protected void playMapAnimation() {
        if (mPlayButton != null)
            mPlayButton.setSelected(true);

        if (mMapAnimator != null)
            mMapAnimator.playAnimation();
    }

    protected void pauseMapAnimation() {
        if (mPlayButton != null)
            mPlayButton.setSelected(false);

        if (mMapAnimator != null)
            mMapAnimator.pauseAnimation();
    }

    /**
     * Disabling the buttons during a load keeps play from being pressed before the image and times
     * are ready.
     */
    @Override
    public void startLoading() {
        if (mPlayButton != null) {
            mPlayButton.setClickable(false);
        }

        if (mInfoButton != null) {
            mInfoButton.setClickable(false);
        }

        super.startLoading();
    }

    @Override
    public void finishedLoading() {
        if (mPlayButton != null) {
            mPlayButton.setClickable(true);
        }

        if (mInfoButton != null) {
            mInfoButton.setClickable(true);
        }

        super.finishedLoading();
    }

    // DB Methods
    @Override
    protected boolean showAd() {
        // Ads show on large screens in any orientation, and otherwise only in portrait.
        return SharedUtilities.isLargeScreen(getActivity()) || !SharedUtilities.isLandscape(getResources().getConfiguration());
    }

    // OTHER //
    protected void changeMapDisplay(WeatherSources weatherSource) {
        // A null source is ignored. The base link must be set before loadRadarImage builds the new
        // URL from it.
        if (weatherSource != null) {
            mRadarMapLink = weatherSource.dataUrl;
            loadLegend(getLegendUrl(weatherSource.legendUrl));
            loadRadarImage();
        }
    }

    /**
     * Matching ignores case and the first match wins; returns null when no source matches. It
     * requires mWeatherSources, which is set only for a BaseMapAsset.
     */
    protected WeatherSources getSourceData(String sourceName) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getSourceData(" + sourceName + ") +++ ");
        }

        for (WeatherSources sources : mWeatherSources) {
            if (sources.name.equalsIgnoreCase(sourceName)) {
                DebugLog.v(" --- getSourceData() - " + sources + " --- ");
                return sources;
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getSourceData() - null --- ");
        }

        return null;
    }

    // MAP TOUCH INTERFACE //
    @Override
    public void onScroll(MotionEvent motionEvent) {
        // Quickly hide it.
        turnOffRadarImage();
    }

    // ASYNC TASKS //
    private class LoadTimesTask extends AsyncTask<String, Void, Boolean> {
        /**
         * No setup is needed before the background fetch.
         */
        @Override
        protected void onPreExecute() {
        }

        /**
         * Do the networking here and return the results directly to onPostExecute.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.v("+++ doInBackground() " + params[0] + " --- ");
            }
            try {
                // Requests the inventory form of the same source URL for parsing.
                String link = params[0].replace(TYPE_TILE, TYPE_INVENTORY);

                BaseFeedParser parser = new WxcMapTimesXmlFeedParser(link);
                BaseExternalFeed external = (BaseExternalFeed) parser.parse();

                // The inventory is replaced only when the feed has items; non-MapTimeItem assets
                // are skipped and feed order is kept. An empty result, however, still counts as
                // success.
                if ((external != null) && (external.getFeedItems() != null)) {
                    List<String> inventory = new ArrayList<String>();
                    for (Asset asset : external.getFeedItems()) {
                        if (asset instanceof MapTimeItem) {
                            inventory.add(((MapTimeItem) asset).time);
                        }
                    }
                    mTimestampInventory = inventory;
                }
            } catch (Exception e) {
                DebugLog.ex("Error", e);
                // A parse or network failure leaves the previous inventory in place.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.v("+++ onPostExecute() --- ");
            }

            // Runs on the UI thread, so the label can be updated here; the null check covers a
            // task that finishes before the view is set up.
            if (success && mTimeDateTextView != null) {
                mTimeDateTextView.setText(getCurrentTime());
            }
        }
    }
}
