/*
 * Static helpers for the Taboola module. They URL-encode a string as UTF-8, pick the thumbnail URL
 * closest to a requested size from maps keyed by the TaboolaItem thumbnail keys, and read the
 * screen's scaled density from a Context.
 */
package com.valreren.android.modules.taboola;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valreren.android.modules.taboola.model.TaboolaItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class Utils {

	public static String encodeUrlString(String string) {
		String encodedUrlString = "";
		try {
			encodedUrlString = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedUrlString;
	}


	/**
	 * An empty list gives an empty string; if either requested side is zero or less, the target
	 * aspect is 1.
	 */
	public static String getBestImageUrl(List<HashMap<String, Object>> thumbnails, int thumbnailWidth, int thumbnailHeight)  {
		int deltaSelectedthumbnailWidth = Integer.MAX_VALUE;
		float deltaSelectedAspect = Float.MAX_VALUE;
		String bestUrl = "";
		float targetAspect = 1;
		if(thumbnailWidth > 0 && thumbnailHeight > 0) {
			targetAspect = (float)thumbnailWidth/(float)thumbnailHeight;
		}

		for (HashMap<String, Object> thumbnail : thumbnails) {
			String url = (String)thumbnail.get(TaboolaItem.THUMBNAIL_URL);
			int width = 0;
			int height = 0;
			try {
				// A missing or non-Integer size throws here and is caught; the side that was not
				// read stays 0, and a zero side makes the aspect 1.
				width = (Integer)thumbnail.get(TaboolaItem.THUMBNAIL_WIDTH);
				height = (Integer)thumbnail.get(TaboolaItem.THUMBNAIL_HEIGHT);
			}catch(Exception e) {
				e.printStackTrace();
			}
			float aspect = 1;
			if(width > 0 && height > 0) {
				aspect = (float)width/(float)height;
			}

			// A thumbnail is taken only if neither its width gap nor its aspect gap exceeds the
			// best so far, and ties replace the earlier one. For a 300x200 target (aspect 1.5),
			// 600x400 (gaps 300, 0) is taken, then 320x240 (gaps 20, 0.17) is rejected because its
			// aspect gap grew.
			if (deltaSelectedthumbnailWidth >= Math.abs(thumbnailWidth - width)
					&& deltaSelectedAspect >= Math.abs(targetAspect - aspect)) {
				deltaSelectedthumbnailWidth = Math.abs(thumbnailWidth - width);
				deltaSelectedAspect = Math.abs(targetAspect - aspect);
				bestUrl = url;
			}
		}
		return bestUrl;
	}

	public static float getScaledDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.scaledDensity;
	}
}
