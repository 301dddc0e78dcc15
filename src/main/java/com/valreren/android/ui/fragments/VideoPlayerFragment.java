/*
 * Plays the asset's URL in a VideoView with a MediaController and finishes the host activity when
 * the video ends. loadData hides the progress bar and sets the path. The fragment lifecycle
 * callbacks start, resume, suspend and stop the view in step with the screen. No ad is shown and
 * the header text is empty.
 */
package com.valreren.android.ui.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;

public class VideoPlayerFragment extends BaseFragment {

    private VideoView mVideoView;
    private MediaController mMediaController;
    private ProgressBar mProgressBar;

    public static VideoPlayerFragment newInstance(Asset asset) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ newInstance(" + asset + ") --- ");
        VideoPlayerFragment f = new VideoPlayerFragment();
        BaseFragment.setupFragment(f, asset);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.video_layout, null);

        mVideoView = (VideoView)mMainView.findViewById(R.id.video_view);
        mProgressBar = (ProgressBar) mMainView.findViewById(R.id.video_progress_bar);

        // Setup the Media Controller
        mMediaController = new MediaController(getActivity()) {

        };

        MediaPlayer.OnCompletionListener myVideoViewCompletionListener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Activity a = getActivity();
                // The end of playback closes the whole host activity, not just this fragment.
                a.finish();
            }
        };

        //Set Video View listeners and media controller
        mVideoView.setOnCompletionListener(myVideoViewCompletionListener);
        mVideoView.setMediaController(mMediaController);
        // Anchoring positions the controls over the video view.
        mMediaController.setAnchorView(mVideoView);

        return mMainView;
    }

    @Override
    protected boolean showAd() {
        return false;
    }

    @Override
    protected void updateHeaderText() {
        updateHeaderText("");
    }

    @Override
    public void loadData() {
        // The progress bar is hidden at once, whether or not a URL is present. A null asset or
        // empty URL leaves nothing playing.
        mProgressBar.setVisibility(View.GONE);

        if (mAsset != null && !TextUtils.isEmpty(mAsset.getUrl())) {
            // VideoView remembers a start request made before the path is set and begins playback
            // once the new path is prepared.
            mVideoView.start();
            mVideoView.requestFocus();
            mVideoView.setVideoPath(mAsset.getUrl());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mVideoView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped in onStop and again in onDestroy.
        mVideoView.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    public void onPause() {
        // The view is suspended before the base pause logic runs, and resumed in onResume after
        // the base logic.
        mVideoView.suspend();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
