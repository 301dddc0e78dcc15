/*
 * Loads images into an ImageView through Picasso, from a URL or a resource id, with variants that
 * crop around a detected face, skip Picasso's memory cache or turn off the fade-in. Except
 * loadImage(int), the load methods first clear the current drawable and then start the request
 * only when a Context exists and the URL is non-empty. Each one catches an OutOfMemoryError thrown
 * while the request is built or submitted, logs it and asks for a garbage collection. The
 * overridden setImageDrawable handles every drawable set on the view, including images Picasso
 * delivers and the nulls set by the load methods.
 */
package com.valreren.android.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valreren.android.library.debug.DebugLog;

/*
 * NetworkImageView
 */
@SuppressWarnings("deprecation")
public class NetworkImageView extends ImageView {

	// Constructors
	public NetworkImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clearing first keeps the previous picture off screen while the new one loads; a null or
	 * empty URL leaves the view blank, and Picasso's default fade-in applies.
	 */
	public void loadImage(String url) {
		setImageDrawable(null);

		final Context context = getContext();
		if((context != null) && (!TextUtils.isEmpty(url))) {
            try {
                Picasso.with(context)
                        .load(url)
                        .into(this);
            }
            catch(OutOfMemoryError ex) {
                DebugLog.ex("Out of Memory", ex);
                // The request is dropped here, and System.gc() is only a hint to the runtime, so
                // the view stays empty after this failure.
                System.gc();
            }
		}
	}

	/**
	 * Unlike the URL methods, this does not clear the current drawable, so an ignored id (zero or
	 * negative) leaves the previous image showing.
	 */
	public void loadImage(int resourceId) {
		final Context context = getContext();
		if((context != null) && (resourceId > 0)) {
            try {
                Picasso.with(context)
                        .load(resourceId)
                        .into(this);
            }
            catch(OutOfMemoryError ex) {
                DebugLog.ex("Out of Memory", ex);
                System.gc();
            }
		}
	}

    /**
     * Picasso is asked to decode into RGB_565, the format ImageFaceTransformation needs, so when
     * the decode width is even the transformation can skip its converted copy; because its key
     * includes width and height, each crop size is cached separately.
     */
    public void loadImageDetectFace(final String url, final int width, final int height) {
        setImageDrawable(null);

        final Context context = getContext();
        if((context != null) && (!TextUtils.isEmpty(url))) {
            try {
                Picasso.with(context)
                        .load(url)
                        .config(Bitmap.Config.RGB_565)
                        .transform(new ImageFaceTransformation(width, height))
                        .into(this);
            }
            catch(OutOfMemoryError ex) {
                DebugLog.ex("Out of Memory", ex);
                System.gc();
            }
        }
    }

    /**
     * skipMemoryCache means the result is neither read from nor stored in Picasso's memory cache,
     * so repeated calls fetch the image again.
     */
    public void loadImageWithoutCache(final String url) {
        setImageDrawable(null);

        final Context context = getContext();
        if((context != null) && (!TextUtils.isEmpty(url))) {
            try {
                Picasso.with(context)
                        .load(url)
                        .skipMemoryCache()
                        .into(this);
            }
            catch(OutOfMemoryError ex) {
                DebugLog.ex("Out of Memory", ex);
                System.gc();
            }
        }
    }

	/**
	 * fadeIn true hands off to loadImage(url) with Picasso's default fade; false repeats the same
	 * null and empty checks but adds noFade.
	 */
	public void loadImage(final String url, final boolean fadeIn) {
		final Context context = getContext();

		if(fadeIn) {
			loadImage(url);
		}
		else {
			setImageDrawable(null);

			if((context != null) && (!TextUtils.isEmpty(url))) {
                try {
                    Picasso.with(context)
                            .load(url)
                            .noFade()
                            .into(this);
                }
                catch(OutOfMemoryError ex) {
                    DebugLog.ex("Out of Memory", ex);
                    System.gc();
                }
			}
		}
	}

	public void loadImage(final int resourceId, final boolean fadeIn) {
		final Context context = getContext();
		
		// fadeIn true delegates to loadImage(int), which needs a positive id, uses the memory
		// cache and keeps the old drawable when the id is ignored.
		if(fadeIn) {
			loadImage(resourceId);
		}
		else {
			setImageDrawable(null);

			// This path ignores only a zero resourceId and also skips the memory cache, unlike
			// loadImage(int).
			if((context != null) && (resourceId != 0)) {
                try {
                    Picasso.with(context)
                            .load(resourceId)
                            .skipMemoryCache()
                            .noFade()
                            .into(this);
                }
                catch(OutOfMemoryError ex) {
                    DebugLog.ex("Out of Memory", ex);
                    System.gc();
                }
			}
		}
	}

	/**
	 * Both builder options only set flags on the request, so their order here differs from
	 * loadImage(String, boolean) without changing the result.
	 */
	public void loadImageWithoutCache(final String url, final boolean fadeIn) {
		final Context context = getContext();

		if(fadeIn) {
			loadImageWithoutCache(url);
		}
		else {
			setImageDrawable(null);

			if((context != null) && (!TextUtils.isEmpty(url))) {
                try {
                    Picasso.with(context)
                            .load(url)
                            .noFade()
                            .skipMemoryCache()
                            .into(this);
                }
                catch(OutOfMemoryError ex) {
                    DebugLog.ex("Out of Memory", ex);
                    System.gc();
                }
			}
		}
	}

	/**
	 * A pending load into this view is cancelled so a late result can't overwrite the view; the
	 * current drawable is kept.
	 */
	public void cancelImage() {
		final Context context = getContext();

		if(context != null) {
			Picasso.with(context)
					.cancelRequest(this);
		}
	}

	/**
	 * The switch goes one way only: once a portrait image turns CENTER_CROP into FIT_CENTER, later
	 * landscape images in this view keep FIT_CENTER.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		//change scale type when the bitmap height is bigger than its width
		if((drawable != null) && (drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()) && (getScaleType() == ScaleType.CENTER_CROP)) {
			//Switch scaling to fit image inside the canvas on device
			setScaleType(ScaleType.FIT_CENTER);
		}
	}
}
