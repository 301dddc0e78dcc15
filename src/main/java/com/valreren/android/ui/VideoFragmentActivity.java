package com.valreren.android.ui;

/**
 * Plays a video asset full screen. IntentFactory sends every video asset here; its sibling
 * MediaFragmentActivity already shows anything that is not an image in VideoPlayerFragment.
 */
public class VideoFragmentActivity extends MediaFragmentActivity
{
}
