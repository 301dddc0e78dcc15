package com.valreren.android.library.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.valreren.android.library.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Player for devices whose MediaPlayer can't stream (below SDK 8): downloads the stream into a
 * cache file on its own thread and plays that file once a first part of it has arrived. The
 * progress dialog of AudioController is closed when playback starts or the download fails.
 */
public final class StreamingMediaPlayer
{
	private static final int INITIAL_KB_BUFFER = 64;

	private final Context mContext;
	private Thread mDownloadThread;
	private MediaPlayer mMediaPlayer;
	private File mBufferFile;
	private volatile boolean bInterrupted = false;

	public StreamingMediaPlayer(Context context)
	{
		mContext = context;
	}

	/**
	 * Opens the stream and starts downloading it; playback starts after the first kilobytes.
	 *
	 * @param mediaUrl the stream to play
	 * @param mediaLengthInKb how much of the stream to download at most, in KB
	 * @param mediaLengthInSeconds the playing time of that part (the player takes it from the data)
	 * @throws IOException when the stream can't be opened or the cache file can't be made
	 */
	public void startStreaming(final String mediaUrl, final long mediaLengthInKb, long mediaLengthInSeconds) throws IOException
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ startStreaming(" + mediaUrl + ", " + mediaLengthInKb + ", " + mediaLengthInSeconds + ") --- "); }

		URLConnection connection = new URL(mediaUrl).openConnection();
		final InputStream stream = connection.getInputStream();
		final File bufferFile = File.createTempFile("streaming", ".dat", mContext.getCacheDir());
		mBufferFile = bufferFile;

		mDownloadThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				long total = 0;
				try
				{
					FileOutputStream out = new FileOutputStream(bufferFile);
					try
					{
						byte[] buf = new byte[16384];
						int read;
						while (!bInterrupted && (total < mediaLengthInKb * 1024) && ((read = stream.read(buf)) > 0))
						{
							out.write(buf, 0, read);
							out.flush();
							total += read;
							if ((mMediaPlayer == null) && (total >= Math.min(INITIAL_KB_BUFFER, mediaLengthInKb) * 1024))
							{
								startPlayer(bufferFile);
							}
						}
					}
					finally
					{
						out.close();
						stream.close();
					}
					// A stream shorter than the first buffer plays once it is complete.
					if (!bInterrupted && (mMediaPlayer == null) && (total > 0))
					{
						startPlayer(bufferFile);
					}
				}
				catch (Exception ex)
				{
					DebugLog.ex("Streaming error", ex);
				}
				finally
				{
					dismissDialog();
				}
			}
		}, "StreamingMediaPlayer");
		mDownloadThread.start();
	}

	private synchronized void startPlayer(File file) throws IOException
	{
		if (bInterrupted)
		{
			return;
		}
		mMediaPlayer = new MediaPlayer();
		FileInputStream in = new FileInputStream(file);
		try
		{
			mMediaPlayer.setDataSource(in.getFD());
		}
		finally
		{
			in.close();
		}
		mMediaPlayer.prepare();
		mMediaPlayer.start();
		dismissDialog();
	}

	private void dismissDialog()
	{
		try
		{
			if ((AudioController.dialog != null) && AudioController.dialog.isShowing())
			{
				AudioController.dialog.dismiss();
			}
		}
		catch (Exception ex)
		{
			DebugLog.ex("Error", ex);
		}
	}

	/**
	 * Stops the download and the playback.
	 */
	public synchronized void interrupt()
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ interrupt() --- "); }

		bInterrupted = true;
		if (mDownloadThread != null)
		{
			mDownloadThread.interrupt();
		}
		if (mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mBufferFile != null)
		{
			mBufferFile.delete();
		}
	}
}
