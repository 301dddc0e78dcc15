package com.valreren.android.ui;

import android.os.Bundle;
import android.view.View;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.ui.fragments.VideoPlayerFragment;

/**
 * Plays a video asset full screen; the sibling of MediaFragmentActivity, which shows images.
 */
public class VideoFragmentActivity extends BaseFragmentActivity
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
		header.setVisibility(View.GONE);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		// After recreation, reuses the saved fragment instead of building a new one.
		if (null != savedInstanceState && null == mContent)
		{
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, CONTENT_FRAGMENT);
		}

		// With a menu list, the entry at mMenuPosition is the video to play.
		if (null != mMenuListItems)
		{
			try
			{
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

	private void changeContent()
	{
		try
		{
			switchContent(VideoPlayerFragment.newInstance(mAsset));
		}
		catch (Exception ex)
		{
			DebugLog.ex("Error", ex);
		}
	}

}
