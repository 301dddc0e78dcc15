/*
 * Shows one audio asset's title, description and image, with a play button that toggles a shared
 * AudioController. onCreate takes the asset and creates the controller if no instance exists yet.
 * onResume makes sure a controller is held, syncs the button to its playing state, registers this
 * fragment as listener and sets the controller up with the asset's media type and url; onPause
 * unregisters it. The controller's onPlay, onStop and onError callbacks set the button's selected
 * state on the UI thread. Successful play and stop requests add or remove a streaming
 * notification.
 */
package com.valreren.android.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.audio.AudioController;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.AudioAsset;
import com.valreren.android.ui.UiUtilities;

public class AudioFragment extends BaseFragment implements AudioController.AudioListener
{
	protected AudioAsset mAudioAsset;
	protected AudioController mAudioController;
	
	public TextView mAudioTitle;
	public TextView mAudioDescription;
	public ImageButton mPlayButton;
	
	public static AudioFragment newInstance(Asset asset) 
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v(" +++ newInstance(" + asset + ") --- ");
		
		 AudioFragment fragment = new AudioFragment();
		 BaseFragment.setupFragment(fragment, asset);
		 
		 return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The field is set here only when this call creates the controller; otherwise it stays
		// null until onResume fetches the existing instance.
		if(AudioController.getInstance() == null)
			mAudioController = AudioController.getInstance(getActivity().getApplicationContext());
		
		if(mAsset instanceof AudioAsset)
			mAudioAsset = (AudioAsset) mAsset;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mMainView = inflater.inflate(R.layout.audio_layout,  null);
		
		mAudioTitle = (TextView) mMainView.findViewById(R.id.audio_title);
		mAudioDescription = (TextView) mMainView.findViewById(R.id.audio_description);
		mPlayButton = (ImageButton) mMainView.findViewById(R.id.button_play);
		
		mPlayButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// The button stays disabled until setPlaying re-enables it from a controller
				// callback or onResume; the stop branch re-enables it at once.
				mPlayButton.setClickable(false);
				
				// A selected button means the controller was playing, so a tap stops it; an
				// unselected one starts playback.
				if(mPlayButton.isSelected())
				{
					// Stop Audio
					if(mAudioController != null)
					{
						if(mAudioController.stopAudio())
							stopAudio();
					}
					
					// if mAudioController is not setup properly, make sure the play button
					// doesn't remain disabled
					if(mPlayButton != null)
						mPlayButton.setClickable(true);
				}
				else 
				{
					if(mAudioController != null)
					{
						if(mAudioController.playAudio())
							playAudio();
					}
				}
			}
		});
		
		if(mAudioAsset != null)
		{
			mAudioTitle.setText(mAudioAsset.title);
			mAudioDescription.setText(mAudioAsset.description);
		}
		
		return mMainView;
	}
	
	@Override
	public void loadData() 
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v(" +++ loadData() --- ");
	}
	
	@Override
	public void onResume()
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v(" +++ onResume() +++ ");
		
		if(mAudioController == null)
			mAudioController = AudioController.getInstance(getActivity().getApplicationContext());
		
		// Syncs the button to the controller's current state before listening, since a change that
		// happened while paused sent no callback here.
		setPlaying(isPlaying());
		mAudioController.addAudioListener(this);
		
		try
		{
			ImageView imageView = (ImageView)mMainView.findViewById(R.id.radio_image);
			// An asset that is null or not audio throws here. The exception is logged and answered
			// by stopping playback and removing the notification.
			showImage(imageView, mAudioAsset, "large");
			
			mAudioController.setup(mAudioAsset.mediaType, mAudioAsset.url);
		}
		catch(Exception ex)
		{
			DebugLog.ex("Unable to resume Audio", ex);
			stopAudio();
		}
		
		super.onResume();
		
		if(DebugLog.isInDebugMode())
			DebugLog.v(" --- onResume() --- ");
	}
	
	@Override
	public void onPause()
	{
		// Dropping the listener keeps callbacks from reaching a paused fragment; onResume adds it
		// back.
		mAudioController.removeAudioListener(this);

		super.onPause();
	}
	
	private void setPlaying(final boolean isPlaying)
	{
		// Posts the button changes to the UI thread, so callers need not be on it. Re-enabling
		// here undoes the disable done on click.
		getActivity().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if(mPlayButton != null)
					mPlayButton.setClickable(true);
				
				if(mPlayButton != null)
					mPlayButton.setSelected(isPlaying);
			}
		});
	}
	
	private boolean isPlaying()
	{
		boolean isPlaying = false;
		
		if(mAudioController != null)
			isPlaying = mAudioController.isPlaying();
		
		return isPlaying;
	}
	
	private void playAudio() 
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v(" +++ playAudio() --- ");
		
		if(mAsset != null)
			UiUtilities.generateNotification(getActivity(), getString(R.string.audio_playing) + mAsset.getTitle(), getString(R.string.audio_streaming), true);
	}
	
	private void stopAudio() 
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v(" +++ stopAudio() --- ");
		
		// The notification is always removed, but the controller is told to stop only when it
		// reports playing.
		UiUtilities.removeNotification(getActivity());
		
		if(mAudioController != null &&
				mAudioController.isPlaying())
			mAudioController.stopAudio();
	}

	@Override
	public void onPlay(String url) 
	{
		setPlaying(true);
	}

	@Override
	public void onStop(String url) 
	{
		setPlaying(false);
	}

	@Override
	public void onError(String url, Throwable throwable) 
	{
		if(DebugLog.isInDebugMode())
			DebugLog.ex("Audio Error", throwable);
		
		// Resets the button and drops the streaming notification, since playback has ended.
		setPlaying(false);
		UiUtilities.removeNotification(getActivity());
		
		// display-error message for the fragment's handler
		Message msg = mHandler.obtainMessage(SHOW_ERROR_DIALOG, getString(R.string.audio_error_message));
		mHandler.sendMessage(msg);
	}
}
