package com.valreren.android.ui;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's MediaPlayer refuses stop() with an IllegalStateException while it is idle, still
 * preparing or in error; Robolectric's only reports an error to the player's listener.
 */
@Implements(MediaPlayer.class)
public class PhoneMediaPlayer extends ShadowMediaPlayer {

	@Override
	@Implementation
	protected void _stop() {
		if (getState() == State.IDLE || getState() == State.PREPARING || getState() == State.ERROR) {
			throw new IllegalStateException("stop() called in state " + getState());
		}
		super._stop();
	}
}
