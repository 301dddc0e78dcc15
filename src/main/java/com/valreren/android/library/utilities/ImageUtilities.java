package com.valreren.android.library.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.valreren.android.library.debug.DebugLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image helpers: the memory cache behind Picasso (which NetworkImageView loads through), sampled
 * decoding of resources and a blocking download of one bitmap.
 */
public final class ImageUtilities
{
	private static LruCache sCache = null;

	// Don't allow an instance of this class!
	private ImageUtilities() {
	}

	/**
	 * Sets up the Picasso instance that every Picasso.with(context) call returns, with a memory
	 * cache that trimCache can empty. With debug on, Picasso logs and marks where each image came
	 * from.
	 */
	public static void setupCache(Context context, boolean debug)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ setupCache(" + context + ", " + debug + ") --- "); }

		LruCache cache = new LruCache(context);
		Picasso picasso = new Picasso.Builder(context)
				.memoryCache(cache)
				.indicatorsEnabled(debug)
				.loggingEnabled(debug)
				.build();
		try
		{
			Picasso.setSingletonInstance(picasso);
			sCache = cache;
		}
		catch (IllegalStateException ex)
		{
			// Picasso keeps the instance that was set up first.
			picasso.shutdown();
			DebugLog.w("Image cache already set up");
		}
	}

	/**
	 * Empties the memory cache of images, e.g. when the system runs low on memory.
	 */
	public static void trimCache()
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ trimCache() --- "); }

		if (sCache != null)
		{
			sCache.clear();
		}
	}

	/**
	 * Decodes a resource sub-sampled by the largest whole factor that still keeps it at least
	 * reqWidth x reqHeight, to save memory.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ((reqWidth > 0) && (reqHeight > 0) && (height > reqHeight || width > reqWidth))
		{
			final int heightRatio = height / reqHeight;
			final int widthRatio = width / reqWidth;
			inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
		}
		return inSampleSize;
	}

	/**
	 * Downloads and decodes one image on the calling thread (never the UI thread).
	 *
	 * @return the bitmap, or null when the URL is empty, the download fails or the data is no image
	 */
	public static Bitmap loadImageFromUrl(String url)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ loadImageFromUrl(" + url + ") --- "); }

		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(url))
		{
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setInstanceFollowRedirects(true);
				InputStream input = connection.getInputStream();
				try
				{
					bitmap = BitmapFactory.decodeStream(input);
				}
				finally
				{
					input.close();
				}
			}
			catch (Exception ex)
			{
				DebugLog.ex("Error loading image " + url, ex);
			}
			finally
			{
				if (connection != null)
				{
					connection.disconnect();
				}
			}
		}
		return bitmap;
	}
}
