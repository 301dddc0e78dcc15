package com.valreren.android.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.AlarmClockAsset;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.MenuAsset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.library.uberfeed.assets.WSITrafficAsset;
import com.valreren.android.library.uberfeed.assets.weather.ForecastAsset;
import com.valreren.android.library.uberfeed.feed.external.weather.CurrentConditionsItem;
import com.valreren.android.library.uberfeed.feed.external.weather.DailyForecastItem;
import com.valreren.android.library.uberfeed.feed.navigation.NavigationFeed;
import com.valreren.android.library.uberfeed.utilities.DataUtilities;
import com.valreren.android.library.widget.NetworkImageView;
import com.valreren.android.loaders.IcatsLoader;
import com.valreren.android.modules.alarmclock.AlarmUtilities;
import com.valreren.android.modules.alarmclock.model.Alarm;
import com.valreren.android.modules.alarmclock.model.Alarms;
import com.valreren.android.modules.alarmclock.ui.AndroidClockTextView;
import com.valreren.android.modules.alarmclock.ui.DigitalClock;
import com.valreren.android.modules.weather.loaders.WeatherData;
import com.valreren.android.modules.weather.loaders.WeatherLoader;
import com.valreren.android.modules.weather.model.Cities;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.ui.UiUtilities;
import com.valreren.android.ui.dialogs.AlertDialogFragment;
import com.valreren.android.utilities.GlobalUtilities;
import com.valreren.android.utilities.Messages;
import com.valreren.android.utilities.ResourceUtilities;

import java.util.Calendar;
import java.util.List;

public class ListMenuBlackbirdHomeFragment extends BaseMenuBlackbirdFragment {

	/*
	 * Static Fields
	 */

	protected static final int TYPE_DEFAULT = 0;
	/**
	 * getGroupType() returns only TYPE_DEFAULT or TYPE_COMPOSITE. Group view types must stay
	 * within 0 to TYPE_COUNT_GROUP - 1.
	 */
	protected static final int TYPE_COMPOSITE = 1;

	/**
	 * All child rows share one layout, so any convertView can be reused.
	 */
	protected static final int TYPE_COUNT_CHILD = 1;
	/**
	 * This must equal the number of distinct values getGroupType() can return, so recycled views
	 * only come back to groups of the same type.
	 */
	protected static final int TYPE_COUNT_GROUP = 2;

	/*
	 * Fields
	 */

	protected NavigationFeed mNavigationFeed = null;

	/**
	 * Null means the next composite card bind starts a new weather load.
	 */
	protected WeatherLoader mWeatherLoader = null;
	protected List<City> mForecastCities = null;
	/**
	 * Null until the first load completes; composite cards show empty weather text until then.
	 */
	protected WeatherData mWeatherData = null;

	protected ExpandableListView mListView = null;

	protected ExpandableListItemAdapter mAdapter = null;
	protected NetworkImageView mBackgroundImage = null;

	/**
	 * Creates a new instance of ListMenuBlackbirdHomeFragment.
	 */
	public static ListMenuBlackbirdHomeFragment newInstance(Asset feedItem) {
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ newInstance() --- "); }

		// Instantiate new
		ListMenuBlackbirdHomeFragment menuListFragment = new ListMenuBlackbirdHomeFragment();

		// Setup the fragment
		setupFragment(menuListFragment, feedItem);

		// Return the constructed navigation list fragment
		return menuListFragment;
	}

	/*
	 * Events
	 */

	/**
	 * Called when Activity creation is complete.
	 * Creates the ExpandableListAdapter and assigns it to the list view.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The hosting activity must be an ActionBarActivity, or this cast throws.
		ActionBarActivity actionBarActy = (ActionBarActivity) getActivity();

		ActionBar actionBar = actionBarActy.getSupportActionBar();
		if (actionBar != null) {
			// The home screen shows no Up affordance.
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
		}

		// The adapter is created after onCreateView(), which has already set mListView and the
		// feed.
		mAdapter = new ExpandableListItemAdapter();

		// Setup adapter on list view
		mListView.setAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onCreateView() --- "); }

		// Inflate view without attaching to parent
		mInflater = inflater;
		mMainView = mInflater.inflate(R.layout.list_menu_blackbird_home_layout, null);

		mListView = (ExpandableListView) mMainView.findViewById(R.id.list);

		// Row clicks come only from the listeners set on each column in the adapter.
		mListView.setClickable(false);

		mListView.setContentDescription(getString(R.string.navigation_list_description));
		mBackgroundImage = (NetworkImageView) mMainView.findViewById(R.id.bg_image);
		// A placeholder background is shown until weather data arrives and replaces it with the
		// weather trim.
		this.setBackgroundWeatherResource(R.drawable.trim_loading);
		// The adapter does not exist yet here, so this only sets the feed reference.
		updateFeedData();

		// Return view
		return mMainView;
	}

	/**
	 * The background view exists only after onCreateView(), so earlier calls are ignored.
	 */
	public void setBackgroundWeatherResource(int resouceId) {
		if (mBackgroundImage != null) {
			mBackgroundImage.loadImage(resouceId, true);
		}
	}

	/**
	 * Update local feed reference and notify adapter.
	 */
	public void updateFeedData() {
		if (DebugLog.isInDebugMode()) { DebugLog.v("updateFeedData()"); }
		// Get the new feed
		mNavigationFeed = GlobalUtilities.getNavigationFeed();

		// Notify adapter to recalculate totals
		if (mAdapter != null) { mAdapter.notifyDataSetChanged(); }
	}

	public void onResume() {
		super.onResume();
		// Each resume rereads the navigation feed and refreshes the list.
		finishedLoading();
	}

	/**
	 * Load data into this fragment.
	 */
	public void loadData() {

	}

	@Override
	public void forceReloadData() {
		// With the loader cleared, the next composite bind builds a new WeatherLoader and forces a
		// fresh load.
		mWeatherLoader = null;	// Clear out weather data so it is force loaded
		updateAdViewAndStats();

		// Load the feed
		BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
		// A detached fragment starts no load, but the weather loader has already been cleared.
		if (baseFragmentActivity != null) {
			baseFragmentActivity.startLoading();
			IcatsLoader.loadInitialCategories(
					baseFragmentActivity,
					GlobalUtilities.getGlobalValue("news_provider_bootstrap_url"),
					new BootstrapHandler());
		}
	}

	public void finishedLoading() {
		// The feed is refreshed before the base class finishes loading.
		updateFeedData();
		super.finishedLoading();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.bb_home_menu, menu);

		// Set up the refresh menu item
		setupRefreshMenuItem(menu, menu.findItem(R.id.menu_refresh));
	}
	
	/*
	 * Classes
	 */

	/**
	 * Blackbird menu listener
	 */
	public class BBMenuOnClickListener implements View.OnClickListener {
		/**
		 * mType is TYPE_MENU or TYPE_LIST. mChildPosition is -1 for a group row that opens its own
		 * asset; otherwise it is an index into the group's related assets.
		 */
		public Asset mAsset;
		public int mType;
		public int mGroupPosition;
		public int mChildPosition;

		public static final int TYPE_MENU = 101;
		public static final int TYPE_LIST = 102;

		public BBMenuOnClickListener(Asset feedItem, int type, int groupPosition, int childPosition) {
			this.mAsset = feedItem;
			this.mType = type;
			this.mGroupPosition = groupPosition;
			this.mChildPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			DebugLog.v("onClick({0}, {1}, {2}, {3},)", new Object[] { mAsset, mType, mGroupPosition, mChildPosition });
			switch (this.mType) {
				case TYPE_MENU: {
					// Menu headers toggle their own group, since list clicks are turned off.
					if (mListView.isGroupExpanded(mGroupPosition)) {
						mListView.collapseGroup(mGroupPosition);
					} else {
						mListView.expandGroup(mGroupPosition);
					}
					break;
				}
				case TYPE_LIST: {
					// A child position of -1 comes from group rows that are not menus, or menus
					// without related assets. Those rows, and any asset that is not a story, open
					// directly. Story rows go to the pager with that group's stories.
					if (mChildPosition == -1 || !(mAsset instanceof StoryAsset)) {
						startActivity(mAsset, 0, null);
					} else {
						NavigationFeed navFeed = mNavigationFeed;
						// The group is looked up in the feed as it is at click time, not at bind
						// time.
						Asset selectedAsset = navFeed.getFeedItems().get(mGroupPosition);

						List<Asset> filteredAssets = filterAssetsByType(selectedAsset.getRelatedAssets(), mChildPosition, "story");

						startViewPagerActivity(filteredAssets, mFilteredPosition);
					}
					break;
				}
				default: { break; }
			}
		}
	}


	/**
	 * All counts and views read mNavigationFeed as it is at call time. This adapter is also the
	 * weather loader's listener.
	 */
	public class ExpandableListItemAdapter extends BaseExpandableListAdapter implements Loader.OnLoadCompleteListener<WeatherData> {

		/**
		 * Returns the view of menu item's child story asset and configuration.
		 * groupPosition - of the parent
		 * childPosition - of the child
		 * isLastChild - if the child is the last child of the parent
		 * convertView - a view that may be reused
		 * parent - the parent view for the group
		 *
		 * @return view to
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			// Get this group and child out of the navigation feed, the first related asset is shown in the group row
			childPosition += 1;		// Set this to display instead of the first asset of the group
			// The index is already shifted here, so the listener and the content description get
			// the related-asset index, not the row index. Child row 0 opens related asset 1 and is
			// labelled "<group>_1".
			Asset feedItem = mNavigationFeed.getFeedItems().get(groupPosition).getRelatedAssets().get(childPosition);
			ViewHolder viewHolder;

			/*
			 * Set convertView to local variable, if local is null create a view
			 * then hang references on it for future access.
			 */
			View view = convertView;
			if (view == null) {
				// Must initialize view holder for the new view
				viewHolder = new ViewHolder();

				// Inflate a view
				view = mInflater.inflate(R.layout.list_menu_item_blackbird_home_child, null);

				// Get and setup title
				viewHolder.titleTextView = (TextView) view.findViewById(R.id.list_item_title);
				viewHolder.titleTextView.setText("");

				// Get and setup date
				viewHolder.dateTextView = (TextView) view.findViewById(R.id.list_menu_item_date);
				viewHolder.dateTextView.setText("");

				// Set racking property on the view
				viewHolder.colList = (ViewGroup) view.findViewById(R.id.col_list);
				view.setTag(viewHolder);

			} else {
				/*
				 * Grab the view by referencing its tag, this view was modified
				 * in the first stanza of the if.
				 */
				viewHolder = (ViewHolder) view.getTag();
			}

			// Set list click
			viewHolder.colList.setOnClickListener(new BBMenuOnClickListener(feedItem, BBMenuOnClickListener.TYPE_LIST, groupPosition, childPosition));
			// For example, child row 0 of group 3 is labelled "...3_1".
			viewHolder.colList.setContentDescription(getString(R.string.list_menu_item_dynamic_description) + groupPosition + "_" + childPosition);

			// Update view
			updateListItemView(groupPosition, childPosition, viewHolder, feedItem);

			return view;
		}

		/**
		 * Returns the child at the given position; always null.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			// Views read from mNavigationFeed directly, so no child object is returned.
			return null;
		}

		/**
		 * Get the id of the child item specified by the given group and child position they are nested under and their respective positions.
		 * Returns the Item id for the child with "-1" for the moment
		 * @param groupPosition - The id of the parent group which the child is under.
		 * @param childPosition - The id of the child in relation to it's group.
		 * @return returns the child id
		 */
		public long getChildId(int groupPosition, int childPosition) { return -1; }

		/**
		 * Returns a hard-coded value of one (1) type for the child itself.
		 *
		 * @return Returns a hard-coded value of 1
		 */
		public int getChildTypeCount() {
			return TYPE_COUNT_CHILD;
		}

		/**
		 * Returns the number of children that are related to this parent
		 * @param groupPosition
		 * @return Returns the value of how many children relate to this parent
		 */
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			// A missing feed or item list gives 0 children.
			if (mNavigationFeed != null && mNavigationFeed.getFeedItems() != null) {
				List<Asset> navigationItems = mNavigationFeed.getFeedItems();
				// This only checks that the list is not empty. groupPosition must still be below
				// getGroupCount().
				if (navigationItems.size() > 0) {
					Asset menuItem = navigationItems.get(groupPosition);
					if (menuItem != null && menuItem.getRelatedAssets() != null) {
						// For example, 4 related assets give 3 child rows. No related assets give
						// -1, which is clamped to 0 below.
						count = menuItem.getRelatedAssets().size() - 1; // The first related asset is shown in the group row.
					}
				}
			}
			// An empty related-asset list would otherwise report -1 children.
			if (count < 0) { count = 0; }

			return count;
		}

		/**
		 * Returns the group associated with position; always null.
		 *
		 * @return Returns the group value
		 */
		public Object getGroup(int groupPosition) {
			// Group data is also read from mNavigationFeed directly.
			return null;
		}

		/**
		 * Returns the number of groups that are dealt with in this adapter.
		 * Uses the menu item count for this value.
		 *
		 * @return Returns the number of groups handled by this data set
		 */
		public int getGroupCount() {
			int count = 0;
			// A missing feed gives 0 groups, so the list shows nothing until a feed is set.
			if ((mNavigationFeed != null) && (mNavigationFeed.getFeedItems() != null)) {
				count = mNavigationFeed.getFeedItems().size();
			}
			return count;
		}

		/**
		 * Returns the group ID of the specified group position
		 *
		 * @param groupPosition
		 * @return Returns the group ID
		 */
		public long getGroupId(int groupPosition) { return -1; }

		/**
		 * Returns the view of the group at the specified position
		 * @param groupPosition - The "Group" ID we are looking for
		 * @param isExpanded - Whether or not this group is expanded
		 * @param convertView - The view to be converted
		 * @param parent - the view that serves as a parent
		 * @return view to
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// Initialize view type and feed item
			int viewType = getGroupType(groupPosition);

			View view = convertView;

			final Asset feedItem;
			ViewHolder viewHolder;

			// Must setup feed based on the type of view needed.
			feedItem = mNavigationFeed.getFeedItems().get(groupPosition);

			// Initialize declared views and setup tag
			if (view == null) {

				// Must initialize viewHolder for the new view
				viewHolder = new ViewHolder();

				// getGroupType() yields only 0 or 1, so one of the two cases always assigns the
				// view before setTag().
				switch (viewType) {
				case TYPE_DEFAULT: {
					view = setupDefaultType(viewHolder);
					break;
				}
				case TYPE_COMPOSITE: {
					view = setupCompositeType(viewHolder);
					break;
				}
				default: { break; }
				}
				view.setTag(viewHolder);
			} else {
				// A recycled view has the same group type, so its holder has the fields this type
				// needs.
				viewHolder = (ViewHolder) view.getTag();
			}

			// Setup view based on type
			switch (viewType) {
			case TYPE_DEFAULT: {
				configureDefaultType(feedItem, viewHolder, groupPosition, 0);
				break;
			}
			case TYPE_COMPOSITE: {
				configureCompositeType(feedItem, viewHolder, groupPosition);
				break;
			}
			default: { break; }
			}

			// Return composed view
			return view;
		}

		/**
		 * Indicates whether or not the group ID expressed by this method always refers to the same object
		 * with a commitment that the ID will not change now or ever.
		 * @return Returns if the ID for this group will never change.
		 */
		public boolean hasStableIds() { return false; }

		/**
		 * Returns a Boolean value about whether or not the child item specified by the group and child positions allows being selected.
		 * 
		 * @param groupPosition
		 * @param childPosition
		 * @return Returns always false
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }

		/**
		 * Returns the type that we are currently using in this list, based on what type of feed it is, the View type is then determined
		 * @param groupPosition the position
		 * @return Returns the view type of the group
		 */
		public int getGroupType(int groupPosition) {
			// Initialize view to return
			int viewType = TYPE_DEFAULT;

			// No null checks here. This is only called for positions below getGroupCount(), which
			// is 0 while the feed is missing.
			Asset feedItem = mNavigationFeed.getFeedItems().get(groupPosition);

			if (feedItem instanceof MenuAsset && ((MenuAsset) feedItem).isComposite()) { viewType = TYPE_COMPOSITE; }

			return viewType;
		}

		/**
		 * Returns a hard coded value for the group types
		 *  @return Returns a hard coded value counting how many types of views we have for the group
		 */
		public int getGroupTypeCount() {
			return TYPE_COUNT_GROUP;
		}

		/*
		 * Protected
		 */

		protected View setupDefaultType(ViewHolder viewHolder) {
			View view = mInflater.inflate(R.layout.list_menu_item_blackbird_home_group, null);

			// Get and setup title
			viewHolder.titleTextView = (TextView) view.findViewById(R.id.list_item_title);
			viewHolder.titleTextView.setText("");

			// Get and setup date
			viewHolder.dateTextView = (TextView) view.findViewById(R.id.list_menu_item_date);
			viewHolder.dateTextView.setText("");

			// Set racking property on the view
			viewHolder.colMenu = (ViewGroup) view.findViewById(R.id.col_menu);
			viewHolder.colList = (ViewGroup) view.findViewById(R.id.col_list);
			viewHolder.categoryImage = (ImageView) view.findViewById(R.id.category_thumb); 					// icon
			viewHolder.categoryTextView = (TextView) view.findViewById(R.id.category_title); 				// title
			viewHolder.caret = (ImageView) view.findViewById(R.id.menu_caret);
			viewHolder.caret.setVisibility(View.GONE);

			return view;
		}

		protected View setupCompositeType(ViewHolder viewHolder) {
			View view = mInflater.inflate(R.layout.list_menu_item_blackbird_composite_card, null);

			// TODO All of these should be abstracted into the viewholder class itself
			// Get and setup condition
			viewHolder.wxcCondtition = (TextView) view.findViewById(R.id.list_item_wxc_condition);
			viewHolder.wxcCondtition.setText("");

			// Get and setup daily temps
			viewHolder.wxcHiLowTemps = (TextView) view.findViewById(R.id.list_item_wxc_temps);
			viewHolder.wxcHiLowTemps.setText("");

			// Get and setup feels like temp
			viewHolder.wxcFeelsLike = (TextView) view.findViewById(R.id.list_item_wxc_feelslike);
			viewHolder.wxcFeelsLike.setText("");

			// Get and setup current temp
			viewHolder.wxcTemp = (TextView) view.findViewById(R.id.list_menu_item_temp);
			viewHolder.wxcTemp.setText("");

			// Get and setup wxc icon
			viewHolder.wxcIcon = (NetworkImageView) view.findViewById(R.id.list_item_wxc_icon);
			viewHolder.wxcIcon.setImageDrawable(null);

			// TODO need to get the viewHolder to do most of this work for me
			// Get and setup alarm text
			viewHolder.alarmSetTextLabel = (TextView) view.findViewById(R.id.list_item_alarm_set_label);
			viewHolder.alarmClock = (DigitalClock) view.findViewById(R.id.time);
			viewHolder.alarmIcon = (ImageView) view.findViewById(R.id.alarm_icon);
			viewHolder.alarmClockTime = (AndroidClockTextView) view.findViewById(R.id.timeDisplay);

			// Get and setup traffic icon
			viewHolder.trafficText = (TextView) view.findViewById(R.id.traffic_label);
			viewHolder.trafficImage = (ImageView) view.findViewById(R.id.traffic_icon);

			viewHolder.sectionTopCard = (ViewGroup) view.findViewById(R.id.section_topcard);
			viewHolder.sectionWeather = (ViewGroup) view.findViewById(R.id.section_weather);
			viewHolder.sectionAlarm = (ViewGroup) view.findViewById(R.id.section_alarm);
			viewHolder.sectionTraffic = (ViewGroup) view.findViewById(R.id.section_traffic);
			return view;
		}

		protected void configureCompositeType(Asset feedItem, ViewHolder viewHolder, int groupPosition) {

			// Hide all sections
			viewHolder.sectionWeather.setVisibility(View.GONE);
			viewHolder.sectionAlarm.setVisibility(View.GONE);
			viewHolder.sectionTraffic.setVisibility(View.GONE);

			Activity activity = getActivity();

			List<Asset> relatedAssets = feedItem.getRelatedAssets();
			// A section becomes visible only when setupCustomClicks() runs for a matching asset. A
			// card therefore shows only the sections its related assets include, and a recycled
			// card starts with all of them hidden again.
			for (Asset asset : relatedAssets) {

				// Weather
				if (asset instanceof ForecastAsset) {
					setupCompositeAssetWeather(activity, asset, viewHolder, groupPosition);
				}

				// Traffic
				else if (asset instanceof WSITrafficAsset) {
					setupCompositeAssetTraffic(activity, asset, viewHolder, groupPosition);
				}

				// Alarm
				else if (asset instanceof AlarmClockAsset) {
					setupCompositeAssetAlarm(activity, asset, viewHolder, groupPosition);
				}
			}

			// The parent of the top card gets this description plus "_" and the composite suffix.
			String groupDescription = String.format(getString(R.string.navigation_list_item_description) + groupPosition + "_0");
			viewHolder.sectionTopCard.setContentDescription(groupDescription);
			((View) viewHolder.sectionTopCard.getParent()).setContentDescription(groupDescription
					+ "_" + getString(R.string.navigation_list_item_card_is_composite));
		}

		private void setupCompositeAssetAlarm(Activity activity, Asset asset, ViewHolder viewHolder, int groupPosition) {

			Calendar today = Calendar.getInstance();
			Alarm nextAlarm = Alarms.calculateNextAlert(activity);

			// No alarms are set
			if (nextAlarm == null) {
				viewHolder.alarmSetTextLabel.setText(getString(R.string.alarm_set_alarm));
				// With no alarm set the clock runs live on the current time. Otherwise it shows
				// the fixed time of the next alarm.
				viewHolder.alarmClock.setLive(true);
				viewHolder.alarmClock.updateTime(today);
			}

			// Next alarm logic
			else {
				// today is reused to hold the next alarm's time, not the current time.
				long timeInMillis = AlarmUtilities.calculateAlarm(nextAlarm);
				today.setTimeInMillis(timeInMillis);
				viewHolder.alarmSetTextLabel.setText(getString(R.string.alarm_next_alarm));
				viewHolder.alarmClock.setLive(false);
				viewHolder.alarmClock.updateTime(today);
			}

			// Setup the section click so our alarm fires
			setupCustomClicks(activity, viewHolder.sectionAlarm, asset);

			// Each accessibility label includes the group position, so labels stay distinct per
			// card.
			viewHolder.alarmClockTime.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_alarm_time), groupPosition));
			viewHolder.alarmIcon.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_alarm_icon), groupPosition));
			viewHolder.alarmSetTextLabel.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_alarm), groupPosition));
		}

		private void setupCompositeAssetTraffic(Activity activity, Asset asset, ViewHolder viewHolder, int groupPosition) {

			// Setup the section click so our traffic fires
			setupCustomClicks(activity, viewHolder.sectionTraffic, new WSITrafficAsset());

			viewHolder.trafficText.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_traffic), groupPosition));
			viewHolder.trafficImage.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_traffic_icon), groupPosition));
		}

		private void setupCompositeAssetWeather(Activity activity, Asset asset, ViewHolder viewHolder, int groupPosition) {

			ForecastAsset forecastAsset = (ForecastAsset) asset;

			// TODO This should be set up when the feed is laid out and given to the loader
			City city = Cities.getCities(activity.getContentResolver()).get(0);
			city.conditionsUrl = forecastAsset.conditionsUrl;
			city.forecastUrl = forecastAsset.forecastUrl;
			city.hourlyUrl = forecastAsset.hourlyUrl;

			// The loader is created once and reused until forceReloadData() clears it. The first
			// bind shows empty weather text. onLoadComplete() then stores the data and calls
			// notifyDataSetChanged(), which rebinds this card with the data.
			if (mWeatherLoader == null) {
				mWeatherLoader = new WeatherLoader(activity, city, 0);
				mWeatherLoader.registerListener(0, this);
				mWeatherLoader.forceLoad();
			}

			// Check to make sure there is a weather feed
			if ((mWeatherData != null) && (mWeatherData.mCurrentWeatherFeed != null)
					&& (!mWeatherData.mCurrentWeatherFeed.getFeedItems().isEmpty())) {

				// The first current-weather item is cast to CurrentConditionsItem; an item of
				// another type throws here.
				CurrentConditionsItem currentCondFeedItem = (CurrentConditionsItem) mWeatherData.mCurrentWeatherFeed.getFeedItems().get(0);

				// Current conditions
				viewHolder.wxcCondtition.setText(currentCondFeedItem.skyCondition);

				// Current temp
				viewHolder.wxcTemp.setText(DataUtilities.getFormattedTemperature(
						currentCondFeedItem.currentTemperature));

				// Today's daily hi/low temps, sometimes there isn't a initial weather feed set before this class loads
				if ((mWeatherData.mDailyWeatherFeed != null) && (!mWeatherData.mDailyWeatherFeed.getFeedItems().isEmpty())) {
					DailyForecastItem dailyForecastItem = (DailyForecastItem) mWeatherData.mDailyWeatherFeed.getFeedItems().get(0);

					// A null first daily item falls back to the high and low from current
					// conditions. An empty or missing daily feed leaves the hi/low text as it was.
					if (dailyForecastItem == null) {
						String hiLowTemps = getString(R.string.today) + ": "
								+ getString(R.string.weather_hi)
								+ DataUtilities.getFormattedTemperature(currentCondFeedItem.high)
								+ getString(R.string.weather_low)
								+ DataUtilities.getFormattedTemperature(currentCondFeedItem.low);
						viewHolder.wxcHiLowTemps.setText(hiLowTemps);
					} else {
						String hiLowTemps = getString(R.string.today) + ": "
								+ getString(R.string.weather_hi)
								+ DataUtilities.getFormattedTemperature(dailyForecastItem.maxTemperature)
								+ getString(R.string.weather_low)
								+ DataUtilities.getFormattedTemperature(dailyForecastItem.minTemperature);
						viewHolder.wxcHiLowTemps.setText(hiLowTemps);
					}
				}

				viewHolder.wxcFeelsLike.setText(getString(R.string.feels_like) + " "
						+ DataUtilities.getFormattedTemperature(
								currentCondFeedItem.feelsLike));

				// The icon string must be numeric, or Integer.parseInt throws
				// NumberFormatException.
				viewHolder.wxcIcon.loadImage(
						ResourceUtilities.getCurrentWeatherIcon(Integer.parseInt(currentCondFeedItem.icon), currentCondFeedItem.dayLight));

				// Update home screen background
				setBackgroundWeatherResource(ResourceUtilities.getWeatherTrim(Integer.parseInt(currentCondFeedItem.icon), currentCondFeedItem.dayLight));

			}
			setupCustomClicks(activity, viewHolder.sectionWeather, asset);

			viewHolder.wxcTemp.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_temp), groupPosition));
			viewHolder.wxcIcon.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_icon), groupPosition));
			viewHolder.wxcCondtition.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_cond), groupPosition));
			viewHolder.wxcHiLowTemps.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_hi_low), groupPosition));
			viewHolder.wxcFeelsLike.setContentDescription(String.format(getString(R.string.nav_menu_item_x_tc_feels_like), groupPosition));
		}

		protected void setupCustomClicks(final Activity activity, ViewGroup viewGroup, final Asset asset) {

			// This is the only place a composite section is made visible again after
			// configureCompositeType() hides it.
			viewGroup.setVisibility(View.VISIBLE);
			viewGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// The weather and alarm sections pass the feed's own asset; traffic passes a
					// new, empty one.
					UiUtilities.startActivity(activity, asset, 0, false);
				}
			});
		}

		protected void configureDefaultType(Asset feedItem, ViewHolder viewHolder, int groupPosition, int childPosition) {

			// Set onClickListeners for the list and the header
			BBMenuOnClickListener menuListener = new BBMenuOnClickListener(
					feedItem, 
					BBMenuOnClickListener.TYPE_LIST, 
					groupPosition,
					-1);

			// Check to see if it's a menu
			if (feedItem instanceof MenuAsset) {
				viewHolder.caret.setVisibility(View.VISIBLE);
				viewHolder.colMenu.setOnClickListener(new BBMenuOnClickListener(
						feedItem, 
						BBMenuOnClickListener.TYPE_MENU, 
						groupPosition, 
						0));
				// Listener for the story to fire an intent
				if (feedItem.getRelatedAssets() != null && feedItem.getRelatedAssets().size() > 0) {
					// Clicking the list column of a menu opens related asset 0. Child position 0
					// is not -1, so a story takes the pager path.
					viewHolder.colList.setOnClickListener(new BBMenuOnClickListener(
							feedItem.getRelatedAssets().get(0), 
							BBMenuOnClickListener.TYPE_LIST, 
							groupPosition, 
							0));
				} else {
					// A menu with no related assets opens itself from the list column, with child
					// position -1.
					viewHolder.colList.setOnClickListener(menuListener);
				}
			} else {
				viewHolder.caret.setVisibility(View.GONE);
				// A group that is not a menu has both columns open the item itself with child
				// position -1, so it never uses the pager.
				viewHolder.colMenu.setOnClickListener(menuListener);
				viewHolder.colList.setOnClickListener(menuListener);
			}

			// Group descriptions end in "<group>_0". For example, group 2 gives "...2_0", which
			// matches the related asset the row shows.
			String baseDescription = getString(R.string.navigation_list_item_description) + groupPosition + "_0";
			viewHolder.colMenu.setContentDescription(baseDescription);

			baseDescription = getString(R.string.list_menu_item_dynamic_description) + groupPosition + "_0";
			viewHolder.colList.setContentDescription(baseDescription);

			// Setup the icon image drawable and add a color filter
			Drawable drawable = ResourceUtilities.getIconImageDrawable(getActivity(), feedItem.getIcon());
			// SRC_IN with white paints every visible pixel of the icon white and keeps its alpha.
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
			viewHolder.categoryImage.setImageDrawable(drawable);

			// Set the title at the section header
			viewHolder.categoryTextView.setText(feedItem.getTitle());

			baseDescription = getString(R.string.navigation_list_item_icon_description) + groupPosition + "_0";
			viewHolder.categoryImage.setContentDescription(baseDescription);

			baseDescription = getString(R.string.navigation_list_item_title_description) + groupPosition + "_0";
			viewHolder.categoryTextView.setContentDescription(baseDescription);

			baseDescription = getString(R.string.navigation_list_item_caret_description) + groupPosition + "_0";
			viewHolder.caret.setContentDescription(baseDescription);

			// Setup time/temp
			Asset listItem = feedItem;

			// Setup date and temp info
			if (feedItem.getRelatedAssets() != null && feedItem.getRelatedAssets().size() > 0) {
				// A group row shows the date and temp of its first related asset, which is why
				// child rows start at related asset 1.
				listItem = feedItem.getRelatedAssets().get(0);
			}
			updateListItemView(groupPosition, childPosition, viewHolder, listItem);
		}

		/*
		 * Loader Callback
		 */
		@Override
		public void onLoadComplete(Loader<WeatherData> loader, WeatherData weatherData) {
			if (DebugLog.isInDebugMode()) {
				DebugLog.v("onLoadComplete(loader: " + loader + ", weatherData: " + weatherData + ") --- ");
			}

			// A null result keeps the last weather data and does not trigger a rebind.
			if (weatherData == null || loader == null) {
				return;
			} else {
				mWeatherData = weatherData;
				notifyDataSetChanged();
			}
		}
	}

	protected class BootstrapHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Removes any spinners that are on the screen currently
			finishedLoading();

			// Get activity
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();

			// finishedLoading() has already run, so spinners are cleared even when no dialog can
			// be shown.
			if (baseFragmentActivity != null) {
				// Update UI based on message
				switch (msg.what) {
				default: {
					break;
				}
				case Messages.NETWORK_DOWN: { // Internet is down
					if (DebugLog.isInDebugMode()) { DebugLog.v("Messages.NETWORK_DOWN [" + msg.obj + "]"); }
					baseFragmentActivity.showOkAlertDialog(AlertDialogFragment.ERROR,
							getString(R.string.network_error), getString(R.string.network_lost), R.string.ok_message);
					break;
				}
				// Codes 1001 and 1002 share the retry/cancel dialog. Code 1000 gets only an OK
				// dialog, and other codes show nothing.
				case Messages.NETWORK_ERROR:
				case Messages.DATA_ERROR: { // Site Down
					if (DebugLog.isInDebugMode()) { DebugLog.v("Messages.NETWORK_ERROR [" + msg.obj + "]"); }

					String message = getString(R.string.startup_error);
					baseFragmentActivity.showOkCancelAlertDialog(AlertDialogFragment.NETWORK_ERROR, getString(R.string.network_error), message,
							R.string.error_retry, R.string.error_cancel);
					break;
				}
				}
			}
			DebugLog.v(" --- handleMessage() --- ");
		}
	}
}
