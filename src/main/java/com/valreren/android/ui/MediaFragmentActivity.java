/*
 * Opens a single image or video full screen. It hides the shared header and picks the content
 * fragment from the asset, restoring a saved fragment when the activity is recreated.
 */
package com.valreren.android.ui;

import android.os.Bundle;
import android.view.View;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.ImageAsset;
import com.valreren.android.ui.fragments.ImageViewerFragment;
import com.valreren.android.ui.fragments.VideoPlayerFragment;

public class MediaFragmentActivity extends BaseFragmentActivity
{

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// hide the header
		View header = this.findViewById(R.id.header_frame);
		// Looked up after super.onCreate, which must already have set the layout that contains the
		// header frame.
		header.setVisibility(View.GONE);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		if (null != savedInstanceState && null == mContent)
		{
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		if (null != mMenuListItems)
		{
			try
			{
				// With a menu list, the asset at the menu position replaces the launch asset; an
				// out-of-range position is logged and the earlier asset is kept.
				mAsset = mMenuListItems.get(mMenuPosition);
			}
			catch (Exception ex)
			{
				DebugLog.ex("Error", ex);
			}
		}

		if (null != mContent)
		{
			switchContent(mContent);
		}
		else
		{
			changeContent();
		}
	}

	public void changeContent()
	{
		try
		{
			if (mAsset instanceof ImageAsset)
			{
				switchContent(ImageViewerFragment.newInstance(mAsset));
			}
			else
			{
				// Any asset that is not an image, including null, goes to the video player.
				switchContent(VideoPlayerFragment.newInstance(mAsset));
			}
		}
		catch (Exception ex)
		{
			DebugLog.ex("Error", ex);
		}
	}

}
