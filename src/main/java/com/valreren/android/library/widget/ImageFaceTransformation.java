package com.valreren.android.library.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;

import com.squareup.picasso.Transformation;
import com.valreren.android.library.debug.DebugLog;

/*
 * ImageFaceTransformation - crops the image around the biggest detected face
 */
@SuppressWarnings("deprecation")
public class ImageFaceTransformation implements Transformation {

	private static final String FACE_DETECTION = "face_detection";
	/**
	 * Caps both the result array and the detector, so at most five faces are ever considered.
	 */
	private static final int MAX_FACES = 5;

	// Properties
	private int mWidth = 0;
	private int mHeight = 0;

	/**
	 * Width and height are the target view size; if either is zero or negative, transform returns
	 * the source unchanged.
	 */
	public ImageFaceTransformation(final int width, final int height) {
		DebugLog.v("ImageFaceTransformation(w:{0}, h:{1})", width, height);
		mWidth = width;
		mHeight = height;
	}

	@Override
	public String key() {
		// The key includes width and height, so each target size gets its own cache entry.
		return FACE_DETECTION + "_" + mWidth + "x" + mHeight;
	}

	@Override
	public Bitmap transform(final Bitmap source) {
		Bitmap bitmap = source;

		// A null source or a non-positive target size skips detection and cropping and returns the
		// source as is.
		if((mWidth > 0) && (mHeight > 0) && (bitmap != null)) {
			int oldWidth = bitmap.getWidth();
			final int height = bitmap.getHeight();

			// Only RGB_565 works with the FaceDetector class
			Bitmap.Config bitmapConfig = bitmap.getConfig();

			// Convert when the bitmap is not RGB_565 or its width is odd
			if((bitmapConfig == null) || (!bitmapConfig.equals(Bitmap.Config.RGB_565)) || ((oldWidth % 2) != 0)) {
				// The image is either in the wrong format, or the wrong size (or both).
				final Bitmap gray = bitmap;

				// Make the width even
				if((oldWidth % 2) != 0) {
					// Drops the last pixel column so the width is even; the face detector and the
					// crop below both use this even width.
					oldWidth--;
				}

				// A bitmap in the correct format was not passed in. Recreate
				// the bitmap in the correct format.
				bitmap = Bitmap.createBitmap(oldWidth, height, Bitmap.Config.RGB_565);

				// Draw the source into the RGB_565 bitmap with dithering
				final Paint paint = new Paint();
				paint.setDither(true);
				final Canvas canvas = new Canvas();
				canvas.setBitmap(bitmap);
				canvas.drawBitmap(gray, 0, 0, paint);
			}

			// Create an array to store the face(s) found.
			final Face[] myFace = new Face[MAX_FACES];
			// Create the FaceDetector object, allowing up to MAX_FACES faces.
			final FaceDetector myFaceDetect = new FaceDetector(oldWidth, height, MAX_FACES);

			// Carry out the expensive face finding functionality.
			final int facesFound = myFaceDetect.findFaces(bitmap, myFace);
			DebugLog.v("facesDetected: {0}", facesFound);

			Face biggerFace = null;
			// Slots past facesFound stay null and are skipped; a wider eye distance counts as a
			// bigger face, and on a tie the earlier face is kept.
			for(Face eachFace : myFace)
			{
				if(eachFace == null)
				{
					continue;
				}

				if(biggerFace == null)
				{
					biggerFace = eachFace;
					continue;
				}

				if(eachFace.eyesDistance() > biggerFace.eyesDistance())
				{
					biggerFace = eachFace;
				}
			}

			// Determine the width and height ratio so that the bitmap is not skewed
			float ratio = (float)mWidth / oldWidth;
			// Height of the crop in source pixels that keeps the target aspect, e.g. a 300x200
			// target on a 600-wide source gives ratio 0.5 and newHeight 400.
			float newHeight = (float)mHeight / ratio;

			float xStart = 0.0f;
			float yStart = 0.0f;
			float newWidth = oldWidth;

			if(biggerFace != null)
			{
				// Get the point between the eyes
				final PointF myMidPoint = new PointF();
				biggerFace.getMidPoint(myMidPoint);

				// Places the eye midpoint one third of the way down the crop, clamped so the crop
				// never starts above the top edge.
				yStart = (myMidPoint.y - (newHeight / 3));

				if(yStart < 0.0f)
				{
					yStart = 0.0f;
				}
			}
			else
			{
				// With no face the crop is centred vertically; height / 2 is integer division.
				yStart = ((height / 2)  - (newHeight / 2));
			}

			// Keep the crop box inside the image
			newHeight = Math.min(newHeight, height);
			yStart = Math.max(0.0f, Math.min(yStart, height - newHeight));

			// Log the area to crop
			DebugLog.v("bitmap(x:{0}, y:{1}, width:{2}, height:{3})", xStart, yStart, newWidth, newHeight);

			// Crops the original source, not the RGB_565 copy.
			final Bitmap croppedBmp = Bitmap.createBitmap(source, (int)xStart, (int)yStart, (int)newWidth, (int)newHeight);
			// Picasso's Transformation contract requires recycling the source when a different
			// bitmap is returned.
			if(croppedBmp != source) {
				// Release the source bitmap
				source.recycle();
			}

			bitmap = croppedBmp;
		}

		return bitmap;
	}

}
