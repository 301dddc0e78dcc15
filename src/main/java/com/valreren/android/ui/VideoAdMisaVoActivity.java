package com.valreren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.misavo.library.AdView;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;
import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;
import com.valreren.android.utilities.AdManager;
import com.valreren.android.utilities.GlobalUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that plays a Video Ad using the VideoAd MisaVo library.
 */
public class VideoAdMisaVoActivity extends ActionBarActivity {

    /**
     * A Reference to the parent layout of the view.
     */
    protected ViewGroup mMainLayout;

    /**
     * A Reference to the {@link com.misavo.library.AdView}.
     */
    protected AdView mMisaVoAdView;

    /**
     * A Reference to the progress bar view.
     */
    protected View mProgressBar;

    /**
     * A Reference to the {@link com.valreren.android.library.uberfeed.assets.Asset}.
     */
    public Asset mAsset;

    /**
     * A Reference to the {@code Intent} within which this activity runs.
     */
    protected Intent mVideoIntent;

    /**
     * Keeps the launching intent so its extras can be forwarded to the program once the ad ends.
     * The asset comes from the "BaseAsset" extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.v(" +++ onCreate({0}) --- ", savedInstanceState);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.misavo_videoad_layout);

        // Save reference to activity intent
        mVideoIntent = getIntent();

        Bundle extras = getIntent().getExtras();
        // Without extras mAsset stays null, and initAd then adds no per-asset custom params.
        if (extras != null) {
            mAsset = (Asset)extras.getParcelable("BaseAsset");
        }

        mMainLayout = (ViewGroup) findViewById(R.id.video_layout);
        mProgressBar = findViewById(R.id.video_progress_bar);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs every time the activity returns to the foreground. The null check keeps a
        // second AdView from being created and stacked on the first.
        if (mMisaVoAdView == null) {
            // Initialize and show the ad...
            initAd();
        }
    }

    /**
     * Sets up the MisaVo ad.
     * It gets and sets the <i>Publisher ID</i> and then
     * {@link AdView#initAd(Map)}
     */
    private void initAd() {
        DebugLog.v("initAd()");

        mMisaVoAdView = new AdView(this);
        mMisaVoAdView.setDebug(DebugLog.isInDebugMode());

        AdSystems adSystems = GlobalUtilities.getAdSystems();
        // Defaults to empty, so the LR_PUBLISHER_ID key is always in the map, even without a
        // MisaVo config.
        String publisherId = "";
        if (adSystems != null && adSystems.misavo != null) {
            publisherId = adSystems.misavo.publisherId;
        }

        DebugLog.v("publisherId: {0}", publisherId);

        Map<String, String> initParams = new HashMap<String, String>();
        initParams.put("LR_PUBLISHER_ID", publisherId);

        // Add config custom params to map
        if (adSystems != null && adSystems.misavo != null && adSystems.misavo.customParams != null) {
            // Config-wide params go into the map before the asset's own params in the next step.
            AdManager.appendCustomParams(adSystems.misavo.customParams, initParams);
        }

        // Append any custom params to end of existing map
        if (mAsset != null && mAsset.getAdSystemData() != null && mAsset.getAdSystemData().misavo != null) {
            AdManager.appendCustomParams(mAsset.getAdSystemData().misavo.customParams, initParams);
        }

        // Adding the AdView below the progress bar
        RelativeLayout.LayoutParams adViewLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The ad view fills the parent and is added last, so it would cover the progress bar.
        // bringChildToFront keeps the bar drawn on top.
        mMainLayout.addView(mMisaVoAdView, adViewLayoutParams);
        mMainLayout.bringChildToFront(mProgressBar);

        // Display the progress bar to notify user of loading an ad
        mProgressBar.setVisibility(View.VISIBLE);

        // Event listeners
        mMisaVoAdView.addEventListener("AdLoaded", onAdLoaded);
        // Listeners are attached before initAd so that events raised while loading have a
        // receiver.
        mMisaVoAdView.addEventListener("AdImpression", onAdImpression);
        mMisaVoAdView.addEventListener("AdStopped", onAdStopped);
        mMisaVoAdView.addEventListener("AdError", onAdError);

        // Initialize get the ad started...
        mMisaVoAdView.initAd(initParams);
    }

    /**
     * An event sent from the VAST/VPAID JavaScript container notifying that
     * the ad has been downloaded and is available for display. {@link AdView#startAd()}
     * will automatically be called when this event is reported.
     */
    private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent event) {
            // Playback begins only once the ad reports it is loaded.
            mMisaVoAdView.startAd();
        }
    };

    /**
     * An event sent from the VAST/VPAID JavaScript container notifying that
     * the ad has started and is playing.
     */
    private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent event) {
            mProgressBar.setVisibility(View.GONE);
        }
    };

    /**
     * An event sent from the VAST/VPAID JavaScript container notifying that
     * the ad has stopped playing.
     */
    private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent event) {
            // Stop and error both hide the bar and go on to the program. An error can arrive
            // before any AdImpression has hidden it.
            mProgressBar.setVisibility(View.GONE);

            adCompleted();
        }
    };

    /**
     * An event sent from the VAST/VPAID JavaScript container notifying that
     * there has been an error. This will be sent in place of any additional
     * events.
     */
    private final VPAIDEventListener onAdError = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent event) {
            mProgressBar.setVisibility(View.GONE);

            adCompleted();
        }
    };

    /**
     * Play the program.
     */
    private void adCompleted() {
        DebugLog.v("adCompleted()");

        // Copies every extra of the original intent, including "BaseAsset", to
        // VideoFragmentActivity.
        if (mVideoIntent != null) {
            Intent video = new Intent(this, VideoFragmentActivity.class);
            video.putExtras(mVideoIntent);
            startActivity(video);
        }

        // Finishing removes the ad screen, so Back from the program does not return to it.
        finish();
    }
}
