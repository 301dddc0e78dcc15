/*
 * Downloads images on a pool of four worker threads and hands each decoded bitmap to the UI
 * thread. There it is shown in the target ImageView with a one-second fade-in, or the view is
 * hidden if nothing was decoded. Calls to loadImage after destroy are ignored.
 */
package com.valreren.android.modules.taboola.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.valreren.android.modules.taboola.Debug;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageThreadLoader {

	private static final int DOWNLOAD_THREADS = 4;
	private ExecutorService executor;

	public ImageThreadLoader(){
		executor = Executors.newFixedThreadPool(DOWNLOAD_THREADS);
	}

	/**
	 * The context must be an Activity, since the result is posted through runOnUiThread after a
	 * cast; width and height are only logged.
	 */
	public void loadImage(final Context context, final ImageView imageView, final String url, final int width, final int height) {
		Debug.i("context: " + context + ", imageView: " + imageView + ", url: " + url + ", width: " + width + ", height: " + height + ", isShutdown: " + executor.isShutdown());

		// Checking for shutdown avoids submitting to a stopped executor, which would reject the
		// task.
		if(!executor.isShutdown()) {
			executor.execute(new Runnable() {
				Bitmap bitmap = null;

				@Override
				public void run() {
					try {
						URL link = new URL(url);
						URLConnection urlConnection = link.openConnection();
						// Caching is off, so each call fetches the image again.
						urlConnection.setUseCaches(false);

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Debug.i("loadImage completed url: " + url + ", bitmap: " + bitmap + ", isShutdown: " + executor.isShutdown());
							// Any exception leaves bitmap null, as does a stream that
							// BitmapFactory cannot decode, and then the view is set to GONE.
							if(bitmap != null) {
								imageView.setImageBitmap(bitmap);

								Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
								fadeInAnimation.setInterpolator(new DecelerateInterpolator());
								fadeInAnimation.setDuration(1000);
								imageView.setAnimation(fadeInAnimation);

								imageView.setVisibility(View.VISIBLE);

							}else{
								imageView.setVisibility(View.GONE);
							}
						}
					});
				}
			});
		}
	}

	public void destroy() {
		Debug.i();
		executor.shutdownNow();
	}
}
