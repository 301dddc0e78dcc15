/*
 * Shows one city's weather in a TabHost with three tabs, current, hourly and daily, whose content
 * views are inflated lazily by tab factories the first time each tab is shown. onCreateView picks
 * 12- or 24-hour formats and builds the tabs. bindDataToView and updateAllTabs fill only the tab
 * whose index is held in the static ForecastSwiperUtilities.sCurrentForecastTab, which every page
 * of this type shares. A tab change on the visible page is pushed to every attached
 * ForecastFragment. The hourly list gets sunrise and sunset rows from times parsed by
 * getSunSetRise. The daily tab draws one bitmap per day on a scale set by the week's temperature
 * range, and cleanupDailyBitmaps detaches and recycles those bitmaps.
 */
package com.valreren.android.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.external.weather.CurrentConditionsItem;
import com.valreren.android.library.uberfeed.feed.external.weather.DailyForecastItem;
import com.valreren.android.library.uberfeed.feed.external.weather.HourlyForecastItem;
import com.valreren.android.library.uberfeed.utilities.DataUtilities;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.library.widget.NetworkImageView;
import com.valreren.android.modules.weather.ui.BaseForecastFragment;
import com.valreren.android.modules.weather.ui.ForecastSwiperUtilities;
import com.valreren.android.modules.weather.utilities.CreateWeatherBitmap;
import com.valreren.android.ui.UiUtilities;
import com.valreren.android.utilities.ResourceUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Per-city forecast page: the tab index chosen by the user is shared through a static in
 * ForecastSwiperUtilities, so all pages open and stay on the same tab.
 */
@SuppressWarnings("ConstantConditions")
public class ForecastFragment extends BaseForecastFragment {

    /**
     * Set only inside the daily tab's content factory, so it stays null until that tab has been
     * shown once.
     */
    private View        mDailyView;
    /**
     * Set only inside the hourly tab's content factory; udpateHourlyTab reads its list from it.
     */
    private View        mHourlyView;
    /**
     * Set only inside the current tab's content factory; udpateCurrentTab writes every field
     * through it.
     */
    private View        mCurrentView;
    /**
     * Kept because the tab factories and the hourly adapter inflate views after onCreateView has
     * returned.
     */
    protected LayoutInflater mInflater;

    /**
     * Parallel to mDailyBitmaps: the views are kept so cleanupDailyBitmaps can detach each bitmap
     * before recycling it.
     */
    protected List<ImageView>   mDailyImageGraphs;
    /**
     * One bitmap per drawn day, created in udpateDailyTab and owned here until cleanupDailyBitmaps
     * recycles them.
     */
    protected List<Bitmap>      mDailyBitmaps;
    protected TextView          mCurrentCity;
    protected TabHost           mTabHost;

    /**
     * Parsed by getSunSetRise; set back to null together with mSunsetDate when both parse to the
     * same time, and the hourly adapter adds marker rows only when both are non-null.
     */
    protected Date mSunriseDate;
    protected Date mSunsetDate;
    protected CurrentConditionsItem mCurrentConditionsItem;

    /**
     * Static, so every instance shares them and each onCreateView overwrites them; they serve both
     * as tab tags and as tab indicator text.
     */
    public static String mCurrentTabLabel;
    public static String mDailyTabLabel;
    public static String mHourlyTabLabel;

    /**
     * Chosen in onCreateView by the device's 24-hour setting; for 14:05, "H:mm" gives "14:05" and
     * "h:mm a" gives "2:05 PM".
     */
    public final static String TIME_FORMAT_24           = "H:mm";
    public final static String TIME_FORMAT_12           = "h:mm a";
    /**
     * Hourly rows in 12-hour mode show only the hour, so 14:00 becomes "2 PM".
     */
    public final static String TIME_FORMAT_HOURLY_24    = "H:mm";
    public final static String TIME_FORMAT_HOURLY_12    = "h a";
    public final static String DAY_FORMAT               = "EEE";

    /**
     * Format for sunrise and sunset times, picked from the two pairs of constants above.
     */
    private String mSupportedDateFormat;
    private String mSupportedDateHourlyFormat;

    /**
     * Returns a new instance of this fragment for the given city item.
     */
    public static ForecastFragment newInstance(Asset recordStationItem) {
        // The item goes into the arguments under the key "CityItem".
        if(DebugLog.isInDebugMode()) DebugLog.v(" +++ newInstance(" + recordStationItem + ") --- ");
        ForecastFragment fragment = new ForecastFragment();
        Bundle args = new Bundle();

        // With a null item no arguments bundle is attached at all, so getArguments() on the new
        // fragment returns null.
        if(recordStationItem != null) {
            args.putParcelable("CityItem", recordStationItem);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater   = inflater;
        // Inflated with no parent, so the layout's root layout attributes are not applied against
        // a container.
        mMainView   = inflater.inflate(R.layout.weather_forecast_layout, null);
        // Appends the city's position to the description so each page of the pager gets a distinct
        // one.
        mMainView.setContentDescription(getActivity().getResources().getString(R.string.wxc_forecast_x) + mCity.position);

        mCurrentTabLabel    = getString(R.string.tab_current);
        mDailyTabLabel      = getString(R.string.tab_daily);
        mHourlyTabLabel     = getString(R.string.tab_hourly);

        TextView tabCurrent = (TextView) mMainView.findViewById(R.id.tab_current_header);
        TextView tabHourly  = (TextView) mMainView.findViewById(R.id.tab_hourly_header);
        TextView tabDaily   = (TextView) mMainView.findViewById(R.id.tab_daily_header);

        // Production builds hide the three header labels; other builds show them with their labels
        // and descriptions.
        if(SharedGlobals.sProdBuildValue) {
            tabCurrent.setVisibility(View.GONE);
            tabHourly.setVisibility(View.GONE);
            tabDaily.setVisibility(View.GONE);
        } else {
            tabCurrent.setVisibility(View.VISIBLE);
            tabCurrent.setContentDescription((getString(R.string.wxc_forecast_current_tab_header)));
            tabCurrent.setText(mCurrentTabLabel);

            tabHourly.setVisibility(View.VISIBLE);
            tabHourly.setContentDescription((getString(R.string.wxc_forecast_hourly_tab_header)));
            tabHourly.setText(mHourlyTabLabel);

            tabDaily.setVisibility(View.VISIBLE);
            tabDaily.setContentDescription((getString(R.string.wxc_forecast_daily_tab_header)));
            tabDaily.setText(mDailyTabLabel);
        }

        // The city row starts hidden and is revealed by bindDataToView once the name and zip are
        // written.
        mCurrentCity = (TextView) mMainView.findViewById(R.id.text_city);
        ((View)mCurrentCity.getParent()).setVisibility(View.GONE);

        // DateFormat.is24HourFormat reads the user's system clock setting, so the formats follow
        // the device rather than the locale.
        if(DateFormat.is24HourFormat(getActivity())) {
            mSupportedDateFormat        = TIME_FORMAT_24;
            mSupportedDateHourlyFormat  = TIME_FORMAT_HOURLY_24;
        } else {
            mSupportedDateFormat        = TIME_FORMAT_12;
            mSupportedDateHourlyFormat  = TIME_FORMAT_HOURLY_12;
        }

        // setup() is needed before tabs are added to a TabHost that was found with findViewById
        // rather than hosted by a TabActivity.
        mTabHost = (TabHost) mMainView.findViewById(R.id.weather_tab_host);
        mTabHost.setup();

        initTabs();

        return mMainView;
    }

    /**
     * Adds three tabs in a fixed order, current, hourly and daily, so indices 0, 1 and 2 match the
     * switch cases in bindDataToView and updateAllTabs.
     */
    private void initTabs() {
        // Clearing first means a repeated call does not append a second set of tabs.
        mTabHost.clearAllTabs();

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mCurrentTabLabel)
                .setIndicator(mCurrentTabLabel);

        // The factory runs when the tab is first shown; it blanks the text the layout defines and
        // the icon so nothing appears until udpateCurrentTab fills them.
        tabSpec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                mCurrentView = mInflater.inflate(R.layout.weather_current_layout, null);

                ((TextView)mCurrentView.findViewById(R.id.text_sunrise)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.text_sunset)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.text_wind)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.text_dewpoint)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.text_humidity)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.text_hi_low)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.text_heat_index)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.text_pressure)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.text_visibility)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.currentTempTextView)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.conditionTextView)).setText("");
                ((TextView)mCurrentView.findViewById(R.id.feelsLikeTextView)).setText("");

                ImageView imageView = (ImageView)mCurrentView.findViewById(R.id.currentWeatherImageView);
                imageView.setImageDrawable(null);

                return mCurrentView;
            }
        });

        mTabHost.addTab(tabSpec);

        tabSpec = mTabHost.newTabSpec(mHourlyTabLabel)
                .setIndicator(mHourlyTabLabel);
        tabSpec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                mHourlyView = mInflater.inflate(R.layout.weather_hourly_layout, null);
                return mHourlyView;
            }
        });
        mTabHost.addTab(tabSpec);

        tabSpec = mTabHost.newTabSpec(mDailyTabLabel)
                .setIndicator(mDailyTabLabel);
        tabSpec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                mDailyView = mInflater.inflate(R.layout.weather_daily_layout, null);
                return mDailyView;
            }
        });
        mTabHost.addTab(tabSpec);

        // Tab widget children follow the order of addTab, so child 0 is current, 1 hourly and 2
        // daily; an exception here is only printed and setup continues.
        try {
            //noinspection ConstantConditions
            mTabHost.getTabWidget().getChildAt(0).setContentDescription(getString(R.string.wxc_forecast_current_tab));
            //noinspection ConstantConditions
            mTabHost.getTabWidget().getChildAt(1).setContentDescription(getString(R.string.wxc_forecast_hourly_tab));
            //noinspection ConstantConditions
            mTabHost.getTabWidget().getChildAt(2).setContentDescription(getString(R.string.wxc_forecast_daily_tab));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens this page on the tab last chosen on any page; the listener is attached only
        // afterwards, so this selection does not run updateAllTabs.
        mTabHost.setCurrentTab(ForecastSwiperUtilities.sCurrentForecastTab);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Each user tab switch runs updateAllTabs, which syncs the other pages and
                // refreshes or loads the newly chosen tab.
                updateAllTabs();
            }
        });
    }

    @Override
    public void onDestroyView() {
        if(DebugLog.isInDebugMode()) DebugLog.v(" +++ onDestroyView() --- ");

        // Bitmaps are released before the tab views are torn down, while the ImageViews holding
        // them can still be detached.
        cleanupDailyBitmaps();

        // Clears tabs and the listener and nulls the field so no tab callback can reach this page
        // after its views are gone.
        if (mTabHost != null) {
            mTabHost.clearAllTabs();
            mTabHost.removeAllViews();
            mTabHost.setOnTabChangedListener(null);
            mTabHost.invalidate();
            mTabHost = null;
        }

        super.onDestroyView();
    }

    /**
     * Puts the data in the UI
     */
    @Override
    protected void bindDataToView() {
        // Fills only the tab selected in the shared index; each update is wrapped so a failure is
        // logged and the city label below is still set.
        if(DebugLog.isInDebugMode()) DebugLog.v(" +++ bindDataToView() CurrentTab: " + ForecastSwiperUtilities.sCurrentForecastTab + " --- ");

        switch (ForecastSwiperUtilities.sCurrentForecastTab) {
            case 0: {
                try {
                    udpateCurrentTab();
                } catch (Exception ex) {
                    if (DebugLog.isInDebugMode()) DebugLog.ex("UpdateCurrentTab Error", ex);
                }
                break;
            }
            case 1:{
                try {
                    udpateHourlyTab();
                } catch (Exception ex) {
                    if (DebugLog.isInDebugMode()) DebugLog.ex("UpdateHourlyTab Error", ex);
                }
                break;
            }
            case 2:{
                try {
                    udpateDailyTab();
                } catch (Exception ex) {
                    if (DebugLog.isInDebugMode()) DebugLog.ex("UpdateDailyTab Error", ex);
                }
                break;
            }
        }

        // Shows "cityState zip" and reveals the row hidden in onCreateView.
        mCurrentCity.setText(mCity.cityState + " " + mCity.zip);
        ((View)mCurrentCity.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the daily row from scratch; it needs mDailyView, which exists only after the daily
     * tab has been shown.
     */
    private void udpateDailyTab() {
        if(DebugLog.isInDebugMode()) DebugLog.v("updateDailyTab");

        // With no daily feed or an empty one, the previous row is left unchanged.
        if(mWeatherData.mDailyWeatherFeed == null || mWeatherData.mDailyWeatherFeed.getFeedItems().isEmpty()) {
            if(DebugLog.isInDebugMode()) DebugLog.v("updateDailyTab null");
            return;
        }

        LinearLayout linearLayout = (LinearLayout) mDailyView.findViewById(R.id.items);
        // Removing all children first prevents columns from piling up on repeated calls.
        linearLayout.removeAllViews();

        // Graph height is the TabHost's measured height minus the ad banner height; for a 1200 px
        // host and a 150 px banner it is 1050 px.
        int graphHeight = (int) (mTabHost.getHeight() - getResources().getDimension(R.dimen.ad_banner_height));

        // First pass finds the week's lowest minimum and highest maximum, which set the shared
        // scale of every day's bar; for mins 60, 58, 62 and maxes 75, 80, 77 the range is 58 to
        // 80.
        Integer minTemp;
        Integer maxTemp;
        int lowestTemp = Integer.MAX_VALUE;
        int highestTemp = Integer.MIN_VALUE;

        for (Asset item : mWeatherData.mDailyWeatherFeed.getFeedItems()) {
            try {
                minTemp = Integer.valueOf(((DailyForecastItem) item).minTemperature);
                maxTemp = Integer.valueOf(((DailyForecastItem) item).maxTemperature);

                if(minTemp < lowestTemp) {
                    lowestTemp = minTemp;
                }
                if(maxTemp > highestTemp) {
                    highestTemp = maxTemp;
                }

            } catch (NumberFormatException ex) {
                // A day whose minimum does not parse adds nothing to the range; one whose maximum
                // fails has already added its minimum.
                DebugLog.ex("execption", ex);
            }
        }

        // Second pass builds one column per feed item, in feed order.
        final int numItems      = mWeatherData.mDailyWeatherFeed.getFeedItems().size();
        DailyForecastItem item  = null;

        // Each call creates new bitmaps, so the previous ones are detached and recycled first and
        // fresh lists are started.
        cleanupDailyBitmaps();
        mDailyImageGraphs = new ArrayList<>();
        mDailyBitmaps = new ArrayList<>();

        for (int i = 0; i < numItems; i++) {
            try {
                // A 2 px divider goes before every column except the first, so n days give n - 1
                // dividers.
                if (i > 0) {
                    ImageView divider = new ImageView(getActivity());
                    divider.setBackgroundColor(getResources().getColor(R.color.theme_divider_light));
                    divider.setLayoutParams(new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
                    linearLayout.addView(divider);
                }

                LinearLayout weeklyItem = (LinearLayout) mInflater.inflate(R.layout.weather_daily_item, null);
                // Index suffixes give each column and its parts distinct content descriptions.
                weeklyItem.setContentDescription(getString(R.string.wxc_daily_menu_item_x) + i);

                item = (DailyForecastItem) mWeatherData.mDailyWeatherFeed.getFeedItems().get(i);

                int resId = ResourceUtilities.getWeatherIconResource(item.icon);

                TextView minMaxLabel = (TextView) weeklyItem.findViewById(R.id.minmaxlabel);

                if(SharedGlobals.sProdBuildValue) {
                    minMaxLabel.setVisibility(View.GONE);
                } else {
                    // Non-production builds show the raw "min,max" text, for example "58,75".
                    minMaxLabel.setText(item.minTemperature + "," + item.maxTemperature);
                    minMaxLabel.setContentDescription(getString(R.string.wxc_daily_menu_item_lowhi_x) + i);
                }

                TextView iconLabel = (TextView) weeklyItem.findViewById(R.id.iconlabel);

                if(SharedGlobals.sProdBuildValue) {
                    iconLabel.setVisibility(View.GONE);
                } else {
                    // Shows the icon's resource entry name with the prefix and suffix removed by
                    // cleanupStringForUiTest.
                    iconLabel.setText(cleanupStringForUiTest(getResources().getResourceEntryName(resId)));
                    iconLabel.setContentDescription(getString(R.string.wxc_daily_menu_item_condition_x) + i);
                }

                TextView dayLabelTextView = (TextView) weeklyItem.findViewById(R.id.text_day);
                // Keeps the first three characters in upper case, so "Monday" becomes "MON"; a day
                // string shorter than three characters throws and the catch below skips that
                // column.
                dayLabelTextView.setText(item.day.substring(0, 3).toUpperCase(Locale.US));
                dayLabelTextView.setContentDescription(getString(R.string.wxc_daily_menu_item_day_x) + i);

                ImageView iconImageView = (ImageView) weeklyItem.findViewById(R.id.image_icon);
                iconImageView.setImageResource(resId);

                TextView precip = (TextView) weeklyItem.findViewById(R.id.text_precipitation);
                precip.setText(DataUtilities.getFormatedPrecipitation(item.maxPrecipitation));
                precip.setContentDescription(getString(R.string.wxc_daily_menu_item_precipitation_x) + i);

                ImageView weatherBackground = (ImageView) weeklyItem.findViewById(R.id.image_graph);
                weatherBackground.setContentDescription(getString(R.string.wxc_daily_menu_item_tempview_x) + i);

                // Each bar is drawn against the week's range, so its position and length compare
                // across days; a temperature that does not parse throws here, and that day's
                // column is not added.
                Bitmap bitmap = CreateWeatherBitmap.getBitmapDrawable(getActivity(), graphHeight, lowestTemp, highestTemp, Integer.parseInt(item.minTemperature), Integer.parseInt(item.maxTemperature));
                // Both bitmap and view are recorded so cleanupDailyBitmaps can later detach and
                // recycle them.
                mDailyBitmaps.add(bitmap);
                weatherBackground.setImageBitmap(bitmap);
                mDailyImageGraphs.add(weatherBackground);

                // TableLayout.LayoutParams extends LinearLayout.LayoutParams; weight 1.0 makes the
                // days share the row width equally.
                LinearLayout.LayoutParams linearLayoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                weeklyItem.setLayoutParams(linearLayoutParams);

                linearLayout.addView(weeklyItem);
            } catch (Exception ex) {
                DebugLog.ex("Exception", ex);
            }
        }
    }

    /**
     * Needs mHourlyView, which exists only after the hourly tab has been shown.
     */
    private void udpateHourlyTab() {
        if(DebugLog.isInDebugMode()) DebugLog.v("updateHourlyTab");

        if(mWeatherData.mHourlyWeatherFeed == null || mWeatherData.mHourlyWeatherFeed.getFeedItems().isEmpty()) {
            if(DebugLog.isInDebugMode()) DebugLog.v("updateHourlyTab null");
            return;
        }

        // Must run before the adapter is built, because the adapter's constructor reads
        // mSunriseDate and mSunsetDate to place the marker rows.
        getSunSetRise();

        ListView currentList = (ListView) mHourlyView.findViewById(R.id.weather_hourly_list);
        // A new adapter is built on every call, so marker rows are recomputed from the current
        // sunrise and sunset.
        WeatherHourlyAdapter adapter = new WeatherHourlyAdapter(mWeatherData.mHourlyWeatherFeed.getFeedItems());
        currentList.setAdapter(adapter);
    }

    /**
     * Parses sunrise and sunset from the first current-conditions item with the fixed pattern
     * "h:mm a", for example "6:42 AM"; if either string is empty, the dates from the previous call
     * are kept.
     */
    private void getSunSetRise() {
        if(DebugLog.isInDebugMode()) DebugLog.v("getSunSetRise");

        if(mWeatherData.mCurrentWeatherFeed == null || mWeatherData.mCurrentWeatherFeed.getFeedItems().isEmpty()) {
            if(DebugLog.isInDebugMode()) DebugLog.v("updateCurrentTab null");
            return;
        }

        try {
            mCurrentConditionsItem = (CurrentConditionsItem) mWeatherData.mCurrentWeatherFeed.getFeedItems().get(0);

            if (!TextUtils.isEmpty(mCurrentConditionsItem.sunrise) && !TextUtils.isEmpty(mCurrentConditionsItem.sunset)) {
                mSunriseDate = SharedUtilities.convertDate("h:mm a", mCurrentConditionsItem.sunrise);
                mSunsetDate = SharedUtilities.convertDate("h:mm a", mCurrentConditionsItem.sunset);

                // Equal times, such as both fields holding the same value, clear both dates, so
                // the current tab shows dashes and the hourly list gets no marker rows.
                if (mSunriseDate.equals(mSunsetDate)) {
                    mSunriseDate = null;
                    mSunsetDate = null;
                }
            }
        } catch (Exception ex) {
            // A parse failure is only logged, leaving whatever the fields held at that point.
            if(DebugLog.isInDebugMode()) DebugLog.ex("Error", ex);
        }
    }

    /**
     * Fills every field of the current tab from the first current-conditions item; it needs
     * mCurrentView, which exists only after the current tab has been shown.
     */
    private void udpateCurrentTab() {
        if(DebugLog.isInDebugMode()) DebugLog.v("updateCurrentTab");

        if(mWeatherData.mCurrentWeatherFeed == null || mWeatherData.mCurrentWeatherFeed.getFeedItems().isEmpty()) {
            if(DebugLog.isInDebugMode()) DebugLog.v("updateCurrentTab null");

            return;
        }

        mCurrentConditionsItem = (CurrentConditionsItem) mWeatherData.mCurrentWeatherFeed.getFeedItems().get(0);

        getSunSetRise();

        // A non-numeric icon code throws here, before any field is written, and the caller's catch
        // leaves the tab as it was.
        int resId = ResourceUtilities.getCurrentWeatherIcon(Integer.parseInt(mCurrentConditionsItem.icon), mCurrentConditionsItem.dayLight);

        TextView text = (TextView) mCurrentView.findViewById(R.id.current_condition);
        // Production builds hide the condition label; other builds show the icon's cleaned
        // resource entry name.
        if(SharedGlobals.sProdBuildValue) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(cleanupStringForUiTest(getResources().getResourceEntryName(resId)));
            text.setContentDescription(getString(R.string.wxc_current_conditions_icon));
        }

        text = (TextView) mCurrentView.findViewById(R.id.text_sunrise);
        // A missing sunrise, meaning never parsed or cleared as equal to sunset, shows "----".
        if(mSunriseDate == null) {
            text.setText(Html.fromHtml("----").toString());
        } else {
            text.setText(DataUtilities.getFormattedDate(mSunriseDate, mSupportedDateFormat));
        }

        text = (TextView) mCurrentView.findViewById(R.id.text_sunset);
        if(mSunsetDate == null) {
            text.setText(Html.fromHtml("----").toString());
        } else {
            text.setText(DataUtilities.getFormattedDate(mSunsetDate, mSupportedDateFormat));
        }

        text = (TextView) mCurrentView.findViewById(R.id.text_wind);
        // Wind is "direction speed" followed by the localized mph suffix, for example "NW 12" plus
        // the unit string.
        text.setText(mCurrentConditionsItem.windDirection + " " + mCurrentConditionsItem.windSpeed + getString(R.string.weather_mph));

        text = (TextView) mCurrentView.findViewById(R.id.text_dewpoint);
        text.setText(DataUtilities.getFormattedTemperature(mCurrentConditionsItem.dewPoint));

        text = (TextView) mCurrentView.findViewById(R.id.text_humidity);
        text.setText(DataUtilities.getFormatedPrecipitation(mCurrentConditionsItem.humidity));

        text = (TextView) mCurrentView.findViewById(R.id.text_hi_low);
        // Hi/low comes from the first daily item when a daily feed exists; with no daily feed this
        // label is not written and keeps its earlier text.
        if(mWeatherData.mDailyWeatherFeed != null && !mWeatherData.mDailyWeatherFeed.getFeedItems().isEmpty()) {
	        final DailyForecastItem dfi = (DailyForecastItem) mWeatherData.mDailyWeatherFeed.getFeedItems().get(0);

	        // A null first daily item falls back to the high and low carried on the
	        // current-conditions item.
	        if(dfi == null) {
		        text.setText(getString(R.string.weather_hi)  + DataUtilities.getFormattedTemperature(mCurrentConditionsItem.high) +
	                    getString(R.string.weather_low)  + DataUtilities.getFormattedTemperature(mCurrentConditionsItem.low));
	        } else {
		        text.setText(getString(R.string.weather_hi)  + DataUtilities.getFormattedTemperature(dfi.maxTemperature) +
	                    getString(R.string.weather_low)  + DataUtilities.getFormattedTemperature(dfi.minTemperature));
	        }
        }

        text = (TextView) mCurrentView.findViewById(R.id.text_heat_index);
        text.setText(DataUtilities.getFormattedTemperature(mCurrentConditionsItem.heatIndex));

        text = (TextView) mCurrentView.findViewById(R.id.text_pressure);
        text.setText(DataUtilities.getFormattedPressure(mCurrentConditionsItem.pressure));

        text = (TextView) mCurrentView.findViewById(R.id.text_visibility);
        text.setText(DataUtilities.getFormattedVisibility(mCurrentConditionsItem.visibility));

        // The trim image and the icon are set inside their own catch, so a failure here still lets
        // temperature, condition and feels-like be written.
        try {
            final NetworkImageView imageBackgroundActivity;

            imageBackgroundActivity = ((NetworkImageView) mCurrentView.findViewById(R.id.weather_bg_trim));
            imageBackgroundActivity.loadImage(ResourceUtilities.getWeatherTrim(Integer.parseInt(mCurrentConditionsItem.icon), mCurrentConditionsItem.dayLight), false);

            ImageView imageBackground = (ImageView) mCurrentView.findViewById(R.id.currentWeatherImageView);
            imageBackground.setImageResource(resId);
        } catch (Exception ex) {
            if(DebugLog.isInDebugMode()) DebugLog.ex("Error Setting Background", ex);
        }

        TextView currentTemp = (TextView) mCurrentView.findViewById(R.id.currentTempTextView);
        currentTemp.setText(DataUtilities.getFormattedTemperature(mCurrentConditionsItem.currentTemperature));

        TextView conditionTextView = (TextView) mCurrentView.findViewById(R.id.conditionTextView);
        conditionTextView.setText(mCurrentConditionsItem.skyCondition);

        final String feelsLike = getString(R.string.feels_like) + " " + DataUtilities.getFormattedTemperature(mCurrentConditionsItem.feelsLike);
        text = (TextView) mCurrentView.findViewById(R.id.feelsLikeTextView);
        text.setText(feelsLike);

        // One listener serves every block: a tap shows the tapped block's content description as a
        // cheat sheet, so the text shown comes from each block's description.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.showCheatSheet(v, v.getContentDescription());
            }

        };

        final LinearLayout weatherBlockWind = (LinearLayout) mCurrentView.findViewById(R.id.weather_block_wind);
        weatherBlockWind.setOnClickListener(listener);

        final LinearLayout weatherBlockPressure = (LinearLayout) mCurrentView.findViewById(R.id.weather_block_pressure);
        weatherBlockPressure.setOnClickListener(listener);

        final LinearLayout weatherBlockDewPoint = (LinearLayout) mCurrentView.findViewById(R.id.weather_block_dewpoint);
        weatherBlockDewPoint.setOnClickListener(listener);

        final LinearLayout weatherBlockHumidity = (LinearLayout) mCurrentView.findViewById(R.id.weather_block_humidity);
        weatherBlockHumidity.setOnClickListener(listener);

        final LinearLayout weatherBlockVisibility = (LinearLayout) mCurrentView.findViewById(R.id.weather_block_visibility);
        weatherBlockVisibility.setOnClickListener(listener);

        final LinearLayout weatherBlockHeatIndex = (LinearLayout) mCurrentView.findViewById(R.id.weather_block_heatindex);
        weatherBlockHeatIndex.setOnClickListener(listener);

        final LinearLayout weatherBlockSunrise = (LinearLayout) mCurrentView.findViewById(R.id.weather_block_sunrise);
        weatherBlockSunrise.setOnClickListener(listener);

        final LinearLayout weatherBlockSunset = (LinearLayout) mCurrentView.findViewById(R.id.weather_block_sunset);
        weatherBlockSunset.setOnClickListener(listener);
    }

    /**
     * Update the view.
     */
    protected void updateAllTabs() {
        // Reads the tab index from the TabHost, which is the tab just chosen when this runs from
        // the change listener.
        final int currentTab = mTabHost.getCurrentTab();
        DebugLog.v("updateAllTabs() currentTab: {0}, id: {1}", new Integer[]{Integer.valueOf(currentTab), Integer.valueOf(mCity.id)});

        // Only while bIsVisible is true does the chosen tab become the shared index and get pushed
        // to every attached ForecastFragment; setCurrentTab fires another page's listener only
        // when its index changes, and that page then runs its own updateAllTabs.
        if(bIsVisible) {
            ForecastSwiperUtilities.sCurrentForecastTab = currentTab;

            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            ForecastFragment f;
            for (Fragment i : fragments) {
                if (i instanceof ForecastFragment) {
                    f = (ForecastFragment) i;
                    if (f.isAdded()) {
                        try {
                            // A page whose mTabHost is already null throws here, and the catch
                            // moves on to the next page.
                            f.mTabHost.setCurrentTab(currentTab);
                        } catch (Exception ex) {
                            if (DebugLog.isInDebugMode()) DebugLog.ex("Error", ex);
                        }
                    }
                }
            }
        }

        // Dispatches on the shared index, not the local currentTab; an empty feed for the chosen
        // tab calls loadData and returns without drawing.
        switch (ForecastSwiperUtilities.sCurrentForecastTab) {
            case 0: {
                if (mWeatherData.mCurrentWeatherFeed == null || mWeatherData.mCurrentWeatherFeed.getFeedItems().isEmpty()) {
                    loadData();

                    return;
                }

                try {
                    udpateCurrentTab();
                } catch (Exception ex) {
                    if (DebugLog.isInDebugMode()) DebugLog.ex("UpdateCurrentTab Error", ex);
                }

                break;
            }
            case 1:{
                if (mWeatherData.mHourlyWeatherFeed == null || mWeatherData.mHourlyWeatherFeed.getFeedItems().isEmpty()) {
                    loadData();
                    return;
                }
                try {
                    udpateHourlyTab();
                } catch (Exception ex) {
                    if (DebugLog.isInDebugMode()) DebugLog.ex("UpdateHourlyTab Error", ex);
                }
                break;
            }
            case 2:{
                if (mWeatherData.mDailyWeatherFeed == null || mWeatherData.mDailyWeatherFeed.getFeedItems().isEmpty()) {
                    loadData();

                    return;
                }
                try {
                    udpateDailyTab();
                } catch (Exception ex) {
                    if (DebugLog.isInDebugMode()) DebugLog.ex("UpdateDailyTab Error", ex);
                }
                break;
            }
        }
    }

    /**
     * Adds a horizontally centred TextView with weight 1.0 to the given layout.
     */
    protected void setupDailyColumnLayoutText(LinearLayout linearLayout, int margin, int typeface, int color, String text) {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++ setupDailyColumnLayoutText() --- ");

        LinearLayout.LayoutParams params = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(0, margin, 0, 0);
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTypeface(null, typeface);
        textView.setTextColor(color);
        textView.setText(text);
        // addView with params replaces the layout params set on the view just above, so the top
        // margin in params is the one applied.
        linearLayout.addView(textView, params);
    }

    /**
     * Caches an hourly row's child views in the row's tag so a recycled row skips its findViewById
     * calls.
     */
    static class ViewHolder {
        TextView timeTextView;
        ImageView iconImageView;
        TextView windTextView;
        TextView temperatureTextView;
        TextView iconText;
        TextView precipTextView;
    }

    /**
     * Lists hourly forecast items, with sunrise and sunset marker rows added after the hour in
     * which each occurs.
     */
    @SuppressWarnings("unused")
    public class WeatherHourlyAdapter extends BaseAdapter {
        /**
         * Codes returned by getItemViewType; getViewTypeCount is not overridden, so the list
         * treats every row as one type and may pass any row back as convertView.
         */
        private static final int TYPE_HOUR      = 0;
        private static final int TYPE_SUNRISE   = 1;
        private static final int TYPE_SUNSET    = 2;

        /**
         * Markers are recognized in getItemViewType by comparing getTitle() with these constants
         * using ==, so only these same string instances, assigned by the constructor, mark a row.
         */
        private static final String SUNRISE = "sunrise";
        private static final String SUNSET = "sunset";

        private List<Asset> mItems  = new ArrayList<>();

        /**
         * Copies the feed items and records each one's feed index in listIndex before marker rows
         * are added. With hours 5, 6, 7 and sunrise at 6:42 the rows are 5, 6, sunrise, 7, and the
         * 7 o'clock row has listIndex 2 but position 3.
         */
        public WeatherHourlyAdapter(List<Asset> items) {
            for (int index = 0; index < items.size(); index++) {
                HourlyForecastItem item = (HourlyForecastItem)items.get(index);

                // Only the hour of day is compared, so in a feed covering more than one day a
                // marker follows each matching hour.
                Calendar currentHour = GregorianCalendar.getInstance(); // creates calendar
                currentHour.setTime(item.date);                         // sets calendar time/date

                item.listIndex = index;

                mItems.add(item);

                // Insert a sunrise/sunset row after the hour in which it happens
                if (mSunriseDate != null && mSunsetDate != null) {
                    Calendar sunsetriseHour = GregorianCalendar.getInstance();              // creates calendar
                    sunsetriseHour.setTime(mSunriseDate);                                   // sets calendar time/date

                    if (currentHour.get(Calendar.HOUR_OF_DAY) == sunsetriseHour.get(Calendar.HOUR_OF_DAY))
                    {
                        // The marker item carries only a title; getView takes its time from
                        // mSunriseDate.
                        HourlyForecastItem sunrise = new HourlyForecastItem();
                        sunrise.title = SUNRISE;
                        mItems.add(sunrise);
                    }

                    sunsetriseHour = GregorianCalendar.getInstance();             // creates calendar
                    sunsetriseHour.setTime(mSunsetDate);               // sets calendar time/date

                    if (currentHour.get(Calendar.HOUR_OF_DAY) == sunsetriseHour.get(Calendar.HOUR_OF_DAY))
                    {
                        HourlyForecastItem sunset = new HourlyForecastItem();
                        sunset.title = SUNSET;
                        mItems.add(sunset);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HourlyForecastItem item =  (HourlyForecastItem)getItem(position);
            int type = getItemViewType(position);
            View view = convertView;
            int resId;
            ViewHolder holder;

            switch (type) {
                case TYPE_SUNRISE:
                    // Marker rows are always freshly inflated and never tagged, which is how the
                    // hour branch tells them apart when they come back as convertView.
                    view = mInflater.inflate(R.layout.weather_item_sunrise, null);
                    TextView labelText = (TextView) view.findViewById(R.id.weather_label);
                    labelText.setText(getResources().getString(R.string.sunrise));

                    TextView timeText = (TextView) view.findViewById(R.id.weather_time_sunsetrise);
                    timeText.setText(DataUtilities.getFormattedDate(mSunriseDate, mSupportedDateFormat));
                    break;
                case TYPE_SUNSET:
                    view = mInflater.inflate(R.layout.weather_item_sunset, null);
                    labelText = (TextView) view.findViewById(R.id.weather_label);
                    labelText.setText(getResources().getString(R.string.sunset));

                    timeText = (TextView) view.findViewById(R.id.weather_time_sunsetrise);
                    timeText.setText(DataUtilities.getFormattedDate(mSunsetDate, mSupportedDateFormat));
                    break;
                case TYPE_HOUR:
                    // A convertView is reused only if it carries a ViewHolder tag, which only hour
                    // rows get.
                    if (view != null && view.getTag() != null) {
                        holder = (ViewHolder) view.getTag();
                    } else {
                        view = mInflater.inflate(R.layout.weather_hourly_item, null);

                        holder = new ViewHolder();
                        holder.timeTextView = (TextView) view.findViewById(R.id.weather_time);
                        holder.iconImageView = (ImageView) view.findViewById(R.id.weather_icon);
                        holder.precipTextView = (TextView) view.findViewById(R.id.weather_precipitation);
                        holder.temperatureTextView = (TextView) view.findViewById(R.id.weather_temp);
                        holder.windTextView = (TextView) view.findViewById(R.id.weather_wind);
                        holder.iconText = (TextView) view.findViewById(R.id.condition_icon);

                        view.setTag(holder);
                    }

                    // The row description uses listIndex, the feed index, while the child
                    // descriptions below use position, which also counts marker rows.
                    view.setContentDescription(getString(R.string.wxc_hourly_menu_item_x) + item.listIndex);

                    resId = ResourceUtilities.getWeatherIconResource(item.icon);

                    // Hour text uses the shorter hourly format, for example "2 PM" or "14:00".
                    holder.timeTextView.setText(DataUtilities.getFormattedDate(item.date, mSupportedDateHourlyFormat));
                    holder.timeTextView.setContentDescription(getString(R.string.wxc_hourly_menu_item_time_x) + position);

                    holder.iconImageView.setImageResource(resId);

                    holder.temperatureTextView.setText(DataUtilities.getFormattedTemperature(item.temperature));
                    holder.temperatureTextView.setContentDescription(getString(R.string.wxc_hourly_menu_item_temperature_x) + position);

                    holder.precipTextView.setText(DataUtilities.getFormatedPrecipitation(item.precipitation));
                    holder.precipTextView.setContentDescription(getString(R.string.wxc_hourly_menu_item_precipitation_x) + position);

                    holder.windTextView.setText(item.windDirection + " " + item.windSpeed + getString(R.string.weather_mph));
                    holder.windTextView.setContentDescription(getString(R.string.wxc_hourly_menu_item_wind_x) + position);

                    // Production builds hide the condition text; other builds show the icon's
                    // cleaned resource entry name.
                    if(SharedGlobals.sProdBuildValue) {
                        holder.iconText.setVisibility(View.GONE);
                    } else {
                        holder.iconText.setText(cleanupStringForUiTest(getResources().getResourceEntryName(resId)));
                        holder.iconText.setContentDescription(getString(R.string.wxc_hourly_menu_item_condition_x) + position);
                    }

                    // Shading alternates by list position, counting marker rows, so the stripe
                    // pattern shifts after each marker.
                    if(position % 2 == 0) {
                        view.setBackgroundColor(getResources().getColor(R.color.theme_list_even_bg));
                    } else {
                        view.setBackgroundColor(getResources().getColor(R.color.theme_base));
                    }
                    break;
            }

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            int type = TYPE_HOUR;
            HourlyForecastItem item =  (HourlyForecastItem)getItem(position);

            if(item.getTitle() == SUNRISE) {
                type = TYPE_SUNRISE;
            } else if(item.getTitle() == SUNSET) {
                type = TYPE_SUNSET;
            }
            return type;
        }
    }

    /**
     * Detaches every bitmap from its ImageView before recycling it, so no view draws a recycled
     * bitmap; both lists are then nulled, so a second call does nothing.
     */
    public void cleanupDailyBitmaps() {
        if(mDailyImageGraphs != null) {
            for (ImageView iv : mDailyImageGraphs) {
                iv.setImageBitmap(null);
            }

            mDailyImageGraphs.clear();
            mDailyImageGraphs = null;
        }

        if(mDailyBitmaps != null) {
            for (Bitmap bitmap : mDailyBitmaps) {
                bitmap.recycle();
            }

            mDailyBitmaps.clear();
            mDailyBitmaps = null;
        }

        // System.gc() only asks the VM to collect; it does not guarantee a collection.
        System.gc();
    }

    @NonNull
    public static String cleanupStringForUiTest(@Nullable final String entryName) {
        String returnValue = "";

        if(!TextUtils.isEmpty(entryName)) {
            returnValue = entryName.replace("wx_icon_", "").replace("_w_256x256", "");
        }
        return returnValue;
    }
}
