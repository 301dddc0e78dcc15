/*
 * Adds a share action to the action bar and sends the current link through the system chooser. A
 * subclass fills mShareLink, mShareTitle and optionally mShareContentType. onCreateOptionsMenu
 * shows the item only when a link exists, the fragment is visible and the default theme is active.
 * onOptionsItemSelected matches the item by its title and calls share.
 */
package com.valreren.android.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.themes.ThemeTemplateManager;

public class BaseShareFragment extends BaseFragment {
	protected static final String IMAGE_SHARE_TYPE = "image/*";

	protected String mShareContentType;
	protected String mShareLink;
	protected String mShareTitle;

	protected MenuItem mShareMenuItem;
	private String mHashTag;
	private String mMenuTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ onCreate(" + savedInstanceState + ") --- ");
		}

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mMenuTitle = getString(R.string.actionbar_share);
		// Appended to text shares only; image shares send the link as a stream URI without it.
		mHashTag = " #" + getString(R.string.TwitterPrefix);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		DebugLog.v(" +++ onCreateOptionsMenu({0}, {1}) ---", menu, inflater);
		super.onCreateOptionsMenu(menu, inflater);

		// The link must be set before the menu is built; when the item isn't added, mShareMenuItem
		// is not reassigned.
		if (!TextUtils.isEmpty(mShareLink) && bIsVisible) {
			if (supportsShareActionbar()) {
				mShareMenuItem = menu.add(mMenuTitle);
				mShareMenuItem.setIcon(R.drawable.ic_action_share);
				MenuItemCompat.setShowAsAction(mShareMenuItem,
						MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	public boolean supportsShareActionbar() {
		return ThemeTemplateManager.isDefaultTheme();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DebugLog.v(" +++ onOptionsItemSelected({0}) --- ", item);

		// Any menu item carrying the same title also triggers a share, and super runs in every
		// case.
		if (item.getTitle().equals(mMenuTitle)) {
			if(bIsVisible){
				share();	
			}
		}

		return super.onOptionsItemSelected(item);
	}

	protected void share() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(" +++ share() --- ");
		}

		try {
			if (!TextUtils.isEmpty(mShareLink)) {
				final Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				// The default is written back into the field, so later shares keep using
				// text/plain.
				if (TextUtils.isEmpty(mShareContentType)) {
					mShareContentType = "text/plain";
				}

				sharingIntent.setType(mShareContentType);

				if (DebugLog.isInDebugMode()) {
					DebugLog.v("share title - " + mShareTitle);
					DebugLog.v("share link - " + mShareLink);
				}

				if (!TextUtils.isEmpty(mShareTitle)) {
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
				}

				// For an image type the link is parsed as a URI and attached as a stream; every
				// other type sends the link plus the hashtag as text.
				if (mShareContentType.equals(IMAGE_SHARE_TYPE)) {
					Uri uri = Uri.parse(mShareLink);
					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					String link = mShareLink + mHashTag;
					sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
				}

				startActivity(Intent.createChooser(sharingIntent,
						getString(R.string.share_with)));
			}
		} catch (Exception ex) {
			// Parse and launch failures are logged here rather than thrown.
			DebugLog.ex("Error Sharing Asset", ex);
		}
	}
}
