package com.valreren.android.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.valreren.android.library.widget.NetworkImageView;

/**
 * A NetworkImageView that the user can zoom: the image starts fitted into the view, pinching
 * zooms it (up to MAX_SCALE times), a double tap zooms in at the tapped point or back out, and a
 * zoomed image can be dragged around.
 */
public class ScaleImageView extends NetworkImageView
{
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	/** Zoom relative to the fitted image. */
	private float mScale = 1f;

	public ScaleImageView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (mScale > 1f)
				{
					mMatrix.postTranslate(-distanceX, -distanceY);
					fixTranslation();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if (mScale > 1f)
				{
					fitImage();
				}
				else
				{
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A zoomed image keeps the drag for itself instead of letting a pager swipe.
		if ((event.getActionMasked() == MotionEvent.ACTION_DOWN) && (getParent() != null))
		{
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Centers the whole image in the view at the largest size that fits.
	 */
	private void fitImage()
	{
		// Called by the super constructor before the matrix exists
		if (mMatrix == null)
		{
			return;
		}
		mScale = 1f;
		mMatrix.reset();
		final Drawable drawable = getDrawable();
		final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if ((drawable != null) && (drawable.getIntrinsicWidth() > 0) && (drawable.getIntrinsicHeight() > 0) && (viewWidth > 0) && (viewHeight > 0))
		{
			mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(mMatrix);
	}

	private void zoom(float factor, float focusX, float focusY)
	{
		final float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		factor = newScale / mScale;
		mScale = newScale;
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
	}

	/**
	 * Keeps the image on screen: centered on an axis where it is smaller than the view, with no
	 * empty edge where it is larger.
	 */
	private void fixTranslation()
	{
		final Drawable drawable = getDrawable();
		if (drawable != null)
		{
			final RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mMatrix.mapRect(rect);
			final float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			final float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			mMatrix.postTranslate(offset(rect.left, rect.right, viewWidth), offset(rect.top, rect.bottom, viewHeight));
		}
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, float size)
	{
		if (end - start <= size)
		{
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0)
		{
			return -start;
		}
		if (end < size)
		{
			return size - end;
		}
		return 0f;
	}
}
