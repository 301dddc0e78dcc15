/*
 * Shows a swipeable pager with one fragment per entry in mMenuListItems, plus a page indicator and
 * a previous/next toolbar. Swiping and toolbar clicks both change pages through the pager, and the
 * indicator's listener then records the new page in mMenuPosition and refreshes the toolbar
 * buttons. mMenuPosition is shared state: it picks the starting page, is written to the saved
 * bundle, and is read back when the activity is restored.
 */
package com.valreren.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.ui.fragments.FragmentFactory;
import com.valreren.android.ui.fragments.StoryFragment;
import com.valreren.android.ui.fragments.ToolbarNavigationFragment;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

public class SwiperFragmentActivity extends BaseFragmentActivity implements SwiperInterface, ToolbarNavigationFragment.ToolbarNavigationCallbacks {

	/**
	 * Number of pages kept alive on each side of the visible one.
	 */
	private static final int MAX_PAGES = 2;
	/**
	 * Bundle key under which mMenuPosition survives recreation.
	 */
	private static final String SAVED_POSITION = "saved_position";

	protected PageIndicator mViewPageIndicator = null;
	protected ViewPager mViewPager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		if (DebugLog.isInDebugMode())
			DebugLog.v(" +++ onCreate(" + savedInstanceState + ") --- ");

		super.onCreate(savedInstanceState);

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("MENULIST mMenuListItems = " + mMenuListItems);
			DebugLog.v("MENULIST mMenuPosition = " + mMenuPosition);
		}

		setView(R.layout.swiper_layout);

		mViewPager = (ViewPager) findViewById(R.id.view_swiper);
		// Gives the pager a fixed id taken from a string hash.
		mViewPager.setId("VP".hashCode());

		// The pager keeps no saved state of its own, so the page is restored from SAVED_POSITION
		// instead.
		mViewPager.setSaveEnabled(false);

		setCustomAdapter(mViewPager);

		mAdFrame = (FrameLayout) findViewById(R.id.ad_frame);

		// Attach the page indicator to the pager
		mViewPageIndicator = (PageIndicator) findViewById(R.id.indicator);

		mViewPageIndicator.setViewPager(mViewPager);

		// Runs for swipes and for toolbar-driven setCurrentItem calls, which keeps mMenuPosition
		// in step with the visible page.
		mViewPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mMenuPosition = position;
				updateToolbarSelectedIndex(mMenuPosition);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}

		});

		// Select the current menu position
		mViewPageIndicator.setCurrentItem(mMenuPosition);

	}

	/**
	 * Reads mMenuPosition, not index. With 3 items, position 0 disables previous, position 2
	 * disables next, and position 1 enables both.
	 */
	protected void updateToolbarSelectedIndex(int index) {
		if (mMenuListItems != null) {
			if (mMenuPosition == 0) {
				setToolbarButtonState(R.id.button_previous, ToolbarNavigationFragment.ButtonState.BUTTON_DISABLED);

				// A single-item list is both first and last, so both buttons are disabled.
				if (mMenuPosition == mMenuListItems.size() - 1) {
					setToolbarButtonState(R.id.button_next, ToolbarNavigationFragment.ButtonState.BUTTON_DISABLED);
				} else {
					setToolbarButtonState(R.id.button_next, ToolbarNavigationFragment.ButtonState.BUTTON_ENABLED);
				}

			} else if (mMenuPosition == mMenuListItems.size() - 1) {
				setToolbarButtonState(R.id.button_next, ToolbarNavigationFragment.ButtonState.BUTTON_DISABLED);
				setToolbarButtonState(R.id.button_previous, ToolbarNavigationFragment.ButtonState.BUTTON_ENABLED);

			} else {
				setToolbarButtonState(R.id.button_next, ToolbarNavigationFragment.ButtonState.BUTTON_ENABLED);
				setToolbarButtonState(R.id.button_previous, ToolbarNavigationFragment.ButtonState.BUTTON_ENABLED);
			}
		}
	}

	@Override
	public void onToolbarConfigured() {
		super.onToolbarConfigured();

		// The toolbar may not exist during onCreate, so button states are set again once it is
		// ready.
		updateToolbarSelectedIndex(mMenuPosition);
	}

	protected void setCustomAdapter(ViewPager viewPager) {
		if (viewPager != null) {
			viewPager.setOffscreenPageLimit(MAX_PAGES);
			viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedData) {
		// Stored before super so the key is in the bundle the framework keeps.
		savedData.putInt(SAVED_POSITION, mMenuPosition);

		super.onSaveInstanceState(savedData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedData) {
		mMenuPosition = savedData.getInt(SAVED_POSITION);

		// Moves the pager to the restored page, which also fires onPageSelected.
		mViewPageIndicator.setCurrentItem(mMenuPosition);

		super.onRestoreInstanceState(savedData);
	}

	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// With no menu list the pager shows no pages.
			return (mMenuListItems != null) ? mMenuListItems.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			return (mMenuListItems != null) ? FragmentFactory.getFragment(mMenuListItems.get(position)) : null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so notifyDataSetChanged rebuilds all fragments from the
			// current list.
			return POSITION_NONE;
		}

	}

	@Override
	public boolean onToolbarClick(int button) {
		boolean override = true;

		switch (button) {
			case R.id.button_previous:
				if (mViewPager != null) {
					// Position 0 minus 1 is not a valid page. At the first page the previous
					// button is disabled, so this is not reached from the toolbar.
					mViewPager.setCurrentItem((mMenuPosition - 1), true);
				}
				return override;

			case R.id.button_next:
				if (mViewPager != null) {
					mViewPager.setCurrentItem((mMenuPosition + 1), true);
				}
				return override;

			// Let the visible story handle these; otherwise fall back to the base class
			case R.id.button_share:
			case R.id.button_font:
				FragmentManager fm = getSupportFragmentManager();
				List<Fragment> fragments = fm.getFragments();
				for (Fragment fragment : fragments) {
					// Only the story the user can see gets the click. If it returns true, the base
					// class is skipped.
					if (fragment instanceof StoryFragment && fragment.getUserVisibleHint()) {
						if (((StoryFragment) fragment).onToolbarClick(button)) {
							return override;
						}
					}
				}
				break;

			default:
				break;
		}
		// Reached for other buttons, or when no visible story handled share or font.
		override = super.onToolbarClick(button);
		return override;
	}

}
