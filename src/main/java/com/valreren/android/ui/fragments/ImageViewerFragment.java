/*
 * Shareable version of the image page: it shows one image asset either as a zoomable
 * ScaleImageView with a headline caption or, for animated assets, as a WebView that paints the
 * image as a CSS background. onCreateView inflates image_layout and caches the views that the
 * setupAs methods toggle, so each of them must run after it. loadData marks loading finished and
 * calls bindView, which picks the mode from the asset's isAnimation flag. The caption, hide and
 * setup methods are protected so subclasses such as GalleryViewerFragment can replace the binding
 * and the caption.
 */
package com.valreren.android.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.ImageAsset;
import com.valreren.android.library.uberfeed.utilities.ImageUrlFactory;
import com.valreren.android.ui.ScaleImageView;

public class ImageViewerFragment extends BaseShareFragment 
{
	protected RelativeLayout mImageCaptionWrapper = null;
	protected RelativeLayout mImageViewer = null;
	protected RelativeLayout mWebViewer = null;
	protected ScaleImageView mScaleImageView = null;
	protected ImageView mImageView = null;
	protected WebView mWebView = null;

	public static ImageViewerFragment newInstance(Asset asset)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(" +++ newInstance(" + asset + ") --- ");
		}
		ImageViewerFragment fragment = new ImageViewerFragment();
		BaseFragment.setupFragment(fragment, asset);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mMainView = inflater.inflate(R.layout.image_layout, null);
		// fragmentLabel and bIsClickEnabled are not declared here; both are read from the
		// superclass at view creation.
		mMainView.setContentDescription(fragmentLabel);
		
		mImageViewer = (RelativeLayout)mMainView.findViewById(R.id.image_viewer);
		mWebViewer = (RelativeLayout)mMainView.findViewById(R.id.web_viewer);
		mImageCaptionWrapper = (RelativeLayout)mMainView.findViewById(R.id.image_caption_wrapper);
		// The caption starts hidden until a setup method checks the headline.
		hideImageCaption();
		mScaleImageView = (ScaleImageView) mMainView.findViewById(R.id.mainScaleImageView);
		mImageView = (ImageView) mMainView.findViewById(R.id.mainImageView);
		mWebView = (WebView) mMainView.findViewById(R.id.mainWebView);
		
		// GalleryViewerFragment clears this flag in onCreate, so its image gets no click listener.
		if (bIsClickEnabled)
		{
			mImageView.setClickable(true);
			mImageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					startActivity(mAsset, 0, null);
				}
			});
		}	
		
		return mMainView;
	}

	protected void setImageCaption()
	{
		TextView imageCaption = (TextView)mMainView.findViewById(R.id.image_headline);
		// The cast requires an ImageAsset; subclasses that hold other item types override this
		// method.
		ImageAsset article = (ImageAsset)mAsset;
		String headline = article.title;
		
		if (!TextUtils.isEmpty(headline))
		{
			imageCaption.setText(headline);
			mImageCaptionWrapper.setVisibility(View.VISIBLE);
		}
		else
		{
			hideImageCaption();
		}
	}

	/**
	 * This is protected so subclass caption logic can reuse it for the empty case.
	 */
	protected void hideImageCaption()
	{
		mImageCaptionWrapper.setVisibility(View.GONE);
	}
	
	@Override
	public void loadData() 
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(" +++ loadData() --- ");
		}
		super.loadData();
		finishedLoading();
		bindView();
	}

	public void bindView()
	{
        // Example: an asset with isAnimation true is shown in the WebView, so an animated image
        // plays; otherwise it goes to the zoomable ScaleImageView.
        ImageAsset article = (ImageAsset)mAsset;
		if (article.isAnimation)
		{
			setupAsWebViewer();
		}
		else
		{
			setupAsScaleImage();
		}
	}

	/**
	 * bindView here never calls this mode; subclasses such as GalleryViewerFragment override it
	 * and call it from their own bindView.
	 */
	protected void setupAsImage()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("setupAsImage()");
		}
		mImageViewer.setVisibility(View.VISIBLE);
		mWebViewer.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
		mScaleImageView.setVisibility(View.GONE);
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("showImage() mBaseAsset: " + mAsset);
		}
		showImage(mImageView, mAsset, "large");
		// The plain mode hides the caption, unlike the scale and web modes.
		hideImageCaption();
	}

	public void setupAsScaleImage()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("setupAsScaleImage()");
		}
		mImageViewer.setVisibility(View.VISIBLE);
		mWebViewer.setVisibility(View.GONE);
		mImageView.setVisibility(View.GONE);
		mScaleImageView.setVisibility(View.VISIBLE);
		// The scale view gets the "large" rendition and shows the headline caption underneath.
		showImage(mScaleImageView, mAsset, "large");
		setImageCaption();
	}

	public void setupAsWebViewer()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("setupAsWebViewer()");
		}

		mImageViewer.setVisibility(View.GONE);
		mWebViewer.setVisibility(View.VISIBLE);

		// The background is set to the theme colour so the letterboxed area around the contained
		// image matches the app.
		mWebView.setBackgroundColor(Color.parseColor(getResources().getString(R.color.theme_base)));

		final String imageURL = ImageUrlFactory.getImageUrl("large", mAsset);
		// The image is centred, not repeated, and scaled with background-size contain so it fits
		// entirely inside the page.
		final String style = "<style type='text/css'> body {margin:0; padding:0; background:url(" + imageURL + ") no-repeat center center; background-size: contain;}</style>";

		final WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		// The empty base URL means the image URL embedded in the style has to be absolute to load.
		mWebView.loadDataWithBaseURL("", style, "text/html", "UTF-8", "");
		setImageCaption();
	}

	@Override
	public void onDestroy()
	{
		if (mWebView != null)
		{
			// The WebView is destroyed before super.onDestroy to free its resources; it must not
			// be touched afterwards.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
