package com.valreren.android.library.debug;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * CPU and memory figures for DebugLog.cpu()
 */
public final class CPULoad
{
	/** Time between the two samples of /proc/stat */
	private static final long SAMPLE_MILLIS = 360;

	private CPULoad()
	{
	}

	/**
	 * Share of CPU time spent busy, 0 to 1, over a short sample of /proc/stat; 0 when it cannot
	 * be read.
	 */
	public static float getUsage()
	{
		try
		{
			long[] first = readCpuTimes();
			Thread.sleep(SAMPLE_MILLIS);
			long[] second = readCpuTimes();

			long idle = second[0] - first[0];
			long total = second[1] - first[1];

			return (total > 0) ? (float) (total - idle) / total : 0f;
		}
		catch (IOException ex)
		{
			DebugLog.ex("Error", ex);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}

		return 0f;
	}

	/**
	 * Heap of this process in use and allocated, in KB
	 */
	public static String getMemory()
	{
		final Runtime runtime = Runtime.getRuntime();
		final long total = runtime.totalMemory() / 1024;
		final long used = total - (runtime.freeMemory() / 1024);

		return used + " KB used of " + total + " KB";
	}

	/**
	 * Idle and total jiffies from the "cpu" line of /proc/stat
	 */
	private static long[] readCpuTimes() throws IOException
	{
		RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
		try
		{
			String[] toks = reader.readLine().trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < toks.length; i++)
			{
				total += Long.parseLong(toks[i]);
			}
			// fields: user nice system idle iowait ...
			long idle = Long.parseLong(toks[4]) + ((toks.length > 5) ? Long.parseLong(toks[5]) : 0);
			return new long[] { idle, total };
		}
		finally
		{
			reader.close();
		}
	}
}
