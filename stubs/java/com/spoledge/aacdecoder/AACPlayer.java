// Stand-in for aacdecoder's AAC stream player. playAsync opens the stream URL on a thread of its
// own; on an answer it calls playerStarted, then playerPCMFeedBuffer(true, ...) as data arrives, and
// playerStopped when the stream ends or stop() is called. A failed connection calls
// playerException. It decodes nothing and plays no sound (a device).
package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AACPlayer
{
	private final PlayerCallback playerCallback;
	private final int audioBufferCapacityMs;
	private volatile boolean stopped;
	private volatile InputStream stream;

	public AACPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs, int decodeBufferCapacityMs)
	{
		this.playerCallback = playerCallback;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
	}

	public void playAsync(final String url, final int expectedKBitSecRate)
	{
		stopped = false;
		new Thread(new Runnable()
		{
			public void run()
			{
				play(url);
			}
		}).start();
	}

	public void stop()
	{
		stopped = true;
		InputStream in = stream;
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	private void play(String url)
	{
		InputStream in;
		try
		{
			URLConnection connection = new URL(url).openConnection();
			in = connection.getInputStream();
			stream = in;
		}
		catch (Exception e)
		{
			playerCallback.playerException(e);
			return;
		}
		playerCallback.playerStarted();
		try
		{
			byte[] buffer = new byte[4096];
			while (!stopped && in.read(buffer) != -1)
			{
				playerCallback.playerPCMFeedBuffer(true, audioBufferCapacityMs, audioBufferCapacityMs);
			}
		}
		catch (Exception e)
		{
			// Closed by stop(), or the connection broke off.
			if (!stopped)
			{
				playerCallback.playerException(e);
				return;
			}
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
		playerCallback.playerStopped(100);
	}
}
