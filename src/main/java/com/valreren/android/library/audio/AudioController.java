package com.valreren.android.library.audio;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.valreren.android.library.R;
import com.valreren.android.library.audio.media.PlsParser;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.utilities.SharedUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Audio Controller. Used to make sure Audio is is working as intended, and
 * used throughout the application.
 */
public final class AudioController implements PlayerCallback {
	
	//==============================================================
	// Variables
	//==============================================================	
	
	public static final int STOPPED = 0;
	/**
	 * State codes for notifyListeners; any other value is handled like STOPPED.
	 */
	public static final int PLAYING = 1;	
	public static final int ERROR = 99;	
	
	private static AudioController mInstance = null;	
	
	private List<AudioListener> mAudioListeners = new ArrayList<AudioListener>();	
	public AudioManager mAudioManager;
	public AACPlayer mAacPlayer;
	public MediaPlayer mMediaPlayer;
	public StreamingMediaPlayer mBuffPlayer;
	
	/**
	 * Static and overwritten on every getInstance(Context) call, so setup and the buffered player
	 * use the most recently passed context.
	 */
	static protected Context context;
	public static ProgressDialog dialog;
	private String mAudioType;
	private String mAudioLink;
	public String mAudioStreamLink = "";
	public boolean bAacLibraryNeeded;
	private boolean bPlaying;

	//==============================================================
	// Setup the Audio Controller
	//==============================================================
	
	private AudioController() {
	}
	
	public static synchronized AudioController getInstance(Context context) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ getInstance(" + context + ") +++ ");
		}
		if (mInstance == null) {
			mInstance = new AudioController();
		}
		AudioController.context = context;
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" --- getInstance() --- ");
		}
		return mInstance;
	}
	

	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static synchronized AudioController getInstance() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ getInstance() --- ");
		}
		return mInstance;
	}	
	
	/**
	 * Initialize the audio for use in the app.
	 */	
	public void initializeAudio() {
		// Needs getInstance(Context) and setup first: context, mAudioType and mAudioLink are used
		// without null checks.
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ initializeAudio() --- ");
		}
		
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}

		// Use AAC library for AAC
		bAacLibraryNeeded = false;
		// contains is used, so "audio/aacp" also matches and goes to the AAC library.
		if (mAudioType.contains("audio/aac")) {
			bAacLibraryNeeded = true;
		}			
		
		// Read the PLS files, all others (aacp, mp3, etc)
		if (mAudioLink.contains(".pls")) {
			// This branch never assigns mAudioStreamLink, and a download error is only logged.
			try {
				// Load the PlayList file
				PlsParser plsp = new PlsParser(this);
				plsp.downloadPlayList(mAudioLink);		
			} catch (Exception e) {
					DebugLog.ex("File Not Read Error", e);				
			}
		} else {
			mAudioStreamLink = mAudioLink;		
		}
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("mAudioStreamLink = " + mAudioStreamLink);
		}		
	}

	
	/**
	 * Setup the audio link to be played in the app.
	 * 
	 * @param audioType the audio mime type, ie: audio/mpeg, audio/aac
	 * @param audioLink the URL of the audio stream to play
	 */	
	public void setup(String audioType, String audioLink) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ setup(" + audioType + ", " + audioLink + ") --- ");
        }
	
        // Each call re-runs initializeAudio, which recomputes bAacLibraryNeeded and the stream
        // link.
        mAudioType = audioType;
        mAudioLink = audioLink;
         
        // Setup the audio for use
        initializeAudio();
}
	
	
	/**
	 * Play the audio in the app.
	 *
	 * @return true unless starting the audio threw, otherwise false
	 */						
	public boolean playAudio() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ playAudio() --- ");
        }
        
        boolean bValue = false;       
        
     	try {
			// The private call's result is ignored, so an empty stream link still returns true
			// here.
			playAudio(mAudioStreamLink);
			bValue = true;
     	} catch (Exception ex) {
			DebugLog.e("Error playing Audio", ex);			
		}     	
				
		return bValue;
	}	
	
	
	/**
	 * Play the audio link in the app.
	 * 
	 * @param link the URL of the audio stream or media file
	 *
	 * @return true if audio started, otherwise false on errors
	 */					
	private boolean playAudio(String link) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ playAudio(" + link + ") --- ");
        }
		
		boolean bValue = false;
		
		// Free Resources used by the Audio
		stopAudio();
		
		// A null or empty link starts nothing and returns false.
		if (!TextUtils.isEmpty(link)){		
			try {	
				if (!bAacLibraryNeeded) {
					if (DebugLog.isInDebugMode()) {
						DebugLog.v("Don't use AAC Library");
					}
				
					// SDK 8 and later stream through MediaPlayer. Older versions use
					// StreamingMediaPlayer behind a progress dialog.
					if (SharedUtilities.getSdkInt() >= 8) {
						try {
							// Force old player out if it exists
							stopMediaPlayer();	
							
							if (mMediaPlayer == null) {						
								mMediaPlayer = new MediaPlayer();
							}			
							
							mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mMediaPlayer.setDataSource(link);
							mMediaPlayer.setLooping(false);
							mMediaPlayer.prepareAsync();

							mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
							        if (DebugLog.isInDebugMode()) {
							            DebugLog.v(" +++ onPrepared(" + mp + ") --- ");
							        }									
									
									mp.start();					
									notifyListeners(AudioController.PLAYING, null);
								}
							});
			
							mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
							        if (DebugLog.isInDebugMode()) {
							            DebugLog.v(" +++ onError(" + mp + ", " + what + ", " + extra + ") --- ");
							        }
									
									notifyListeners(AudioController.ERROR, null);															
									// Returning false makes MediaPlayer also call the completion
									// listener, so listeners get onError and then onStop.
									return false;
								}					
							});
			
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
							        if (DebugLog.isInDebugMode()) {
							            DebugLog.v(" +++ onCompletion(" + mp + ") --- ");
							        }						
									
									notifyListeners(AudioController.STOPPED, null);
								}
							});							
						} catch (Exception e) {
							DebugLog.w("MediaPlayer Error", e);
							notifyListeners(AudioController.ERROR, e);
						}
					} else {
						if (DebugLog.isInDebugMode()) {
							DebugLog.v("Buffered Player");
						}						
						
						mBuffPlayer = new StreamingMediaPlayer(context);
						
						try {
							// The dialog is indeterminate and cancelable, and is kept in the
							// static field.
							dialog = ProgressDialog.show(context, context.getString(R.string.loading_audio_title),
									context.getString(R.string.loading_audio_message), true, true);

							mBuffPlayer.startStreaming(link, 500L, 1L);					
							// PLAYING is sent as soon as startStreaming returns, not when sound is
							// heard.
							notifyListeners(AudioController.PLAYING, null);
						} catch (IOException e) {
							DebugLog.e("Error starting stream", e);
							notifyListeners(AudioController.ERROR, e);
						}
					}
				} else if (bAacLibraryNeeded) {
					if (DebugLog.isInDebugMode()) {
						DebugLog.v("Use AAC Library");
					}				
					
					if (mAacPlayer == null) {					
						AacPlayerCallback callback = new AacPlayerCallback();
						mAacPlayer = callback.mPlayer = new AACPlayer(callback, 1500, 700);
					}
			
					// Play AAC stream async, without max decoding Time
					mAacPlayer.playAsync(link, -1);				
				}	
				
				// true only means a start was requested. The async players report the real start
				// or failure later through the listeners.
				bValue = true;
			} catch (Exception ex) {
				DebugLog.ex("Audio Error", ex);			
				notifyListeners(AudioController.ERROR, ex);
			}
		}
		
		return bValue;
	}
	
	
	/**
	 * Stop the audio in the app.
	 *
	 * @return true to indicate audio was stopped
	 */						
	public boolean stopAudio() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ stopAudio() --- ");
        }
		
		closeMediaResources();
  		notifyListeners(AudioController.STOPPED, null);

		return true;
	}	
	
	
	/**
	 * Stop the MediaPlayer.
	 */					
	public void  stopMediaPlayer() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ stopMediaPlayer() --- ");
        }	
        
		try {			
			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.stop();
				} catch (IllegalStateException ex) {
					// An idle or still preparing player can't stop; release frees it all the same.
					DebugLog.ex("Error", ex);
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
				// STOPPED is sent only when a MediaPlayer existed.
				notifyListeners(AudioController.STOPPED, null);
			}
		} catch(Exception ex) {
			DebugLog.ex("Error", ex);
		}
	}	
	
	
	/**
	 * Close the resources used by Media.
	 */					
	public void closeMediaResources() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ closeMediaResources() --- ");
        }
        
		try {	
			stopMediaPlayer();
			
			if (mAacPlayer != null) {
				// Stop the old player, started or still buffering
				mAacPlayer.stop();
				mAacPlayer = null;				
			}
			
			if (mBuffPlayer != null) {
				mBuffPlayer.interrupt();
				mBuffPlayer = null;					
			}				
		} catch(Exception ex) {
			DebugLog.ex("Error Closing Media Resource", ex);
		}
	}
	
	
	/**
	 * Gets the audio volume level.
	 *
	 * @return the int representing the volume for audio.
	 */					
	public int getVolume() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getVolume() +++ ");
        }
        		
		// Stays 0 until initializeAudio has created mAudioManager.
		int iVolume = 0;
		
		if (mAudioManager != null) {
			iVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getVolume() -> " + iVolume + " --- ");
        }        
		return iVolume;
	}	
	
	
	/**
	 * Gets the audio max volume level.
	 *
	 * @return the int representing the max volume for audio.
	 */					
	public int getMaxVolume() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ getMaxVolume() +++ ");
        }               
        
		int iVolume = 0;
		
		if (mAudioManager != null) {
			iVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}		
		
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- getMaxVolume() -> " + iVolume + " --- ");
        }      	
		return iVolume;
	}	
	
	
	/**
	 * Set the audio volume level.
	 *
	 * @param index to set the volume at
	 * @param flags indicator flags
	 */					
	public void setVolume(int index, int flags) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ setVolume(" + index + ", " + flags + ") --- ");
        }   		
		// Ignored until initializeAudio has created mAudioManager.
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, flags);
		}
	}	
	
	
	/**
	 * Gets if the audio is playing.
	 *
	 * @return true if the audio is playing, otherwise false
	 */					
	public boolean isPlaying() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ isPlaying() +++ ");
        }            	
		boolean bValue= false;
		
		// Also track variables to check against, just incase of errors
		if ((mBuffPlayer != null) || (mAacPlayer != null) || (bPlaying)) {
			bValue = true;
		}
		
		try {		
			if (mMediaPlayer != null) {
				if(mMediaPlayer.isPlaying()) {
					bValue= true;
				} 
			}
		} catch(Exception ex) {
			DebugLog.ex("Error", ex);
			// An exception from isPlaying, such as calling it in an invalid player state, is
			// treated as playing.
			bValue = true;
		}
		
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" --- isPlaying() -> " + bValue + " --- ");
        }        
		return bValue;
	}

	
	//==============================================================
	// MetaData Methods
	//==============================================================
		
	@Override
	public void playerMetadata(String key, String value) {
	}

	
	@Override
	public void playerStarted() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ playerStarted() --- ");
        }  
	}

	
	@Override
	public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.t(" +++ playerPCMFeedBuffer(" + isPlaying + ", " + audioBufferSizeMs + ", " + audioBufferCapacityMs + ") --- ");
        }
	
        // PLAYING is sent on every feed callback while playing, so listeners get onPlay
        // repeatedly.
        bPlaying = isPlaying;
        
		if (bPlaying) {
			notifyListeners(AudioController.PLAYING, null);
		}
	}

	
	@Override
	public void playerStopped(int perf) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ playerStopped(" + perf + ") --- ");
        }      	
		playerEnded();
		notifyListeners(AudioController.STOPPED, null);
	}

	
	/** The stream has ended: the player no longer counts as playing. */
	private void playerEnded() {
		mAacPlayer = null;
		bPlaying = false;
	}

	@Override
	public void playerException(Throwable t) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.e(" +++ playerException() --- ", t);
        }      	
		playerEnded();
		notifyListeners(AudioController.ERROR, t);
	}

	/**
	 * Hands on the callbacks of one AAC player while it is the current one, so that a stopped
	 * player's late callbacks leave the player that followed it alone.
	 */
	private final class AacPlayerCallback implements PlayerCallback {
		private AACPlayer mPlayer;

		@Override
		public void playerMetadata(String key, String value) {
			if (mPlayer == mAacPlayer) AudioController.this.playerMetadata(key, value);
		}

		@Override
		public void playerStarted() {
			if (mPlayer == mAacPlayer) AudioController.this.playerStarted();
		}

		@Override
		public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
			if (mPlayer == mAacPlayer) AudioController.this.playerPCMFeedBuffer(isPlaying, audioBufferSizeMs, audioBufferCapacityMs);
		}

		@Override
		public void playerStopped(int perf) {
			if (mPlayer == mAacPlayer) AudioController.this.playerStopped(perf);
		}

		@Override
		public void playerException(Throwable t) {
			if (mPlayer == mAacPlayer) AudioController.this.playerException(t);
		}
	}

	//==============================================================
	// Notification Listeners
	//==============================================================
	
	/**
	 * Add an audio listener to be notified of Audio status changes.
	 *
	 * @param audioListener the class listening for audio updates.
	 */					
	public void addAudioListener(AudioListener audioListener) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ addAudioListener(" + audioListener + ") --- ");
        }    		
		// There is no duplicate check: a listener added twice is called twice per event, and
		// remove drops one occurrence.
		if (audioListener != null) {
			mAudioListeners.add(audioListener);
		}
	}
	
	
	/**
	 * Removes an audio listener for Audio status changes.
	 *
	 * @param audioListener the class listening for audio updates.
	 */					
	public void removeAudioListener(AudioListener audioListener) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ removeAudioListener(" + audioListener + ") --- ");
        }    		
		if (audioListener != null) {
			mAudioListeners.remove(audioListener);
		}
	}
	
	
	/**
	 * Notify Listeners of Player State.
	 */						
	private void notifyListeners(int state, Object obj) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ notifyAudioListener(" + state + ", " + obj + ") --- ");
        }   		
		// Every state updates bPlaying. Listeners receive mAudioLink, which may be the .pls link,
		// not mAudioStreamLink.
		switch (state) {
			case AudioController.PLAYING:				
				bPlaying = true;
				
				// Listeners must not add or remove listeners from inside a callback, or the
				// iteration throws ConcurrentModificationException.
				for (AudioListener audioListener : mAudioListeners) {
					audioListener.onPlay(mAudioLink);
				}
				break;
			case AudioController.STOPPED:			
				bPlaying = false;
				
				for (AudioListener audioListener : mAudioListeners) {
					audioListener.onStop(mAudioLink);
				}
				break;                                
			case AudioController.ERROR:
				bPlaying = false;
				
				for (AudioListener audioListener : mAudioListeners) {
					// obj is passed on only when it is a Throwable; otherwise onError gets null.
					audioListener.onError(mAudioLink, ((obj instanceof Throwable) ? (Throwable)obj : null));
				}
				break;
			default: //same as 0/ AudioController.STOPPED
				bPlaying = false;
				
				for (AudioListener audioListener : mAudioListeners) {
					audioListener.onStop(mAudioLink);
				}
				break;
		}
	}

	
	//==============================================================
	// Local Listeners
	//==============================================================		
	
	public interface AudioListener {
		void onPlay(String audioLink);
		void onStop(String audioLink);
		void onError(String audioLink, Throwable throwable);
	}	
}
