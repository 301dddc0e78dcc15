/*
 * Shows one image asset in one of three modes: a plain ImageView, a zoomable ScaleImageView with a
 * headline caption, or a WebView that paints the image as a CSS background. onCreateView inflates
 * image_layout and caches the views that the setupAs methods show and hide, so every setup call
 * must come after onCreateView. loadData marks loading finished and calls bindView, which here
 * always picks the plain-image mode. If bIsClickEnabled is true when the view is created, tapping
 * the image opens the asset through startActivity.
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

public class ImageFragment extends BaseFragment 
{
	protected RelativeLayout mImageCaptionWrapper = null;
	protected RelativeLayout mImageViewer = null;
	protected RelativeLayout mWebViewer = null;
	protected ScaleImageView mScaleImageView = null;
	protected ImageView mImageView = null;
	protected WebView mWebView = null;
	
	/**
	 * This is read only in onCreateView, so changing it afterwards has no effect on a view that
	 * already exists.
	 */
	public boolean bIsClickEnabled = true;
	/**
	 * This becomes the root view's content description, so it must be set before onCreateView
	 * runs.
	 */
	public String fragmentLabel = "";

	public static ImageFragment newInstance(Asset asset)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(" +++ newInstance(" + asset + ") --- ");
		}
		ImageFragment fragment = new ImageFragment();
		BaseFragment.setupFragment(fragment, asset);
		return fragment;
	}

	public ImageFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mMainView = inflater.inflate(R.layout.image_layout, null);
		mMainView.setContentDescription(fragmentLabel);
		
		mImageViewer = (RelativeLayout)mMainView.findViewById(R.id.image_viewer);
		mWebViewer = (RelativeLayout)mMainView.findViewById(R.id.web_viewer);
		mImageCaptionWrapper = (RelativeLayout)mMainView.findViewById(R.id.image_caption_wrapper);
		// The caption stays hidden until a setup method decides whether the asset has a headline.
		hideImageCaption();
		mScaleImageView = (ScaleImageView) mMainView.findViewById(R.id.mainScaleImageView);
		mImageView = (ImageView) mMainView.findViewById(R.id.mainImageView);
		mWebView = (WebView) mMainView.findViewById(R.id.mainWebView);
		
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

	private void setImageCaption()
	{
		TextView imageCaption = (TextView)mMainView.findViewById(R.id.image_headline);
		// The cast assumes the asset is an ImageAsset; any other asset type throws
		// ClassCastException here.
		ImageAsset article = (ImageAsset)mAsset;
		String headline = article.title;
		
		// A null or empty title hides the caption wrapper instead of showing a blank bar.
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

	private void hideImageCaption()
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
		// Loading is marked finished before the view is bound.
		finishedLoading();
		bindView();
	}

	public void bindView()
	{
		setupAsImage();
	}

	public void setupAsImage()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("setupAsImage()");
		}
		mImageViewer.setVisibility(View.VISIBLE);
		mWebViewer.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
		mScaleImageView.setVisibility(View.GONE);
		showImage(mImageView, mAsset, "large");
		// Plain-image mode never shows a caption, even when the asset has a title.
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

		// The theme colour is read as a string and parsed, so the resource must be in a form
		// Color.parseColor accepts, such as "#RRGGBB".
		mWebView.setBackgroundColor(Color.parseColor(getResources().getString(R.color.theme_base)));

		final String imageURL = ImageUrlFactory.getImageUrl("large", mAsset);
		// The image is centred, not repeated, and scaled to fit entirely inside the body with no
		// margin or padding.
		final String style = "<style type='text/css'> body {margin:0; padding:0; background:url(" + imageURL + ") no-repeat center center; background-size: contain;}</style>";

		final WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		// A wide viewport with overview mode opens the page zoomed out to fit, and the built-in
		// controls let the user pinch to zoom.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		// The page is only the style block; the empty base URL means the image URL inside it has
		// to be absolute to load.
		mWebView.loadDataWithBaseURL("", style, "text/html", "UTF-8", "");
		setImageCaption();
	}
	
	@Override
	public void onDestroy()
	{
		if (mWebView != null)
		{
			// The WebView is destroyed before super.onDestroy to release its resources; after this
			// it must not be used.
			mWebView.destroy();
		}
		super.onDestroy();
	}

    @Override
    protected boolean supportsHeaderText() { return false; }
}
