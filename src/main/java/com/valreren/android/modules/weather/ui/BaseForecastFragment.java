/*
 * Base for weather forecast screens for a single city. onCreate reads the City from the fragment's
 * bundle and makes it the asset. loadData then starts a WeatherLoader keyed by the current
 * forecast tab and forces it to run. Each result is merged into the shared mWeatherData, keeping
 * an earlier feed whenever the new one is null or empty, and subclasses then draw it through
 * bindDataToView. The loading state starts in loadData and is cleared on finish or reset.
 */
package com.valreren.android.modules.weather.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;
import com.valreren.android.modules.weather.loaders.WeatherData;
import com.valreren.android.modules.weather.loaders.WeatherLoader;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.ui.fragments.BaseFragment;

import java.util.List;

public abstract class BaseForecastFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<WeatherData> {
	public static final String CITY_PARCEL_TYPE = "CityItem";
    protected City mCity;
    protected List<BaseFeedItem> mFeedItems;
    protected WeatherData mWeatherData = new WeatherData();

    @Override
    protected boolean supportsWeatherBug() {
        return false;
    }

    @Override
    public void loadData() {
        super.loadData();

        startLoading();
        // initLoader hands back an existing loader when one already has this id, so forceLoad is
        // what makes it fetch again; using the tab index as the id gives each tab its own loader.
        Loader<WeatherData> loader = getLoaderManager().initLoader(ForecastSwiperUtilities.sCurrentForecastTab, null, this);
        loader.forceLoad();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
            // If reading the bundle throws, the error is only logged, and mCity and mAsset keep
            // whatever values they already had.
            mCity = mBundle.getParcelable(CITY_PARCEL_TYPE);
			if (DebugLog.isInDebugMode()) DebugLog.d("CITYITEM PARCEL " + mCity);
            mAsset = mCity;
		} catch (Exception ex) {
			DebugLog.ex("Bundle Error", ex);
		}
    }

    @Override
    protected int getMenuLayout() {
        return R.menu.weather_forecast_menu;
    }

    @Override
    public Loader<WeatherData> onCreateLoader(int id, Bundle args) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onCreateLoader(" + id + ", " + args + ") --- ");

        // Built from mAsset, which onCreate set to the parcelled city.
        return new WeatherLoader(getActivity(), mAsset, id);
    }

    @Override
    public void onLoadFinished(Loader<WeatherData> loader, WeatherData weatherData) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onLoadFinished(" + loader + ", " + weatherData + ") --- ");

        // Only replace a feed when the new result actually has items, otherwise keep the previous one
        if (weatherData.mCurrentWeatherFeed != null && !weatherData.mCurrentWeatherFeed.getFeedItems().isEmpty()) mWeatherData.mCurrentWeatherFeed = weatherData.mCurrentWeatherFeed;
        if (weatherData.mHourlyWeatherFeed != null && !weatherData.mHourlyWeatherFeed.getFeedItems().isEmpty()) mWeatherData.mHourlyWeatherFeed = weatherData.mHourlyWeatherFeed;
        if (weatherData.mDailyWeatherFeed != null && !weatherData.mDailyWeatherFeed.getFeedItems().isEmpty()) mWeatherData.mDailyWeatherFeed = weatherData.mDailyWeatherFeed;

        finishedLoading();
        bindDataToView();
    }

    /**
     * Called after every finished load, when mWeatherData holds the merged feeds.
     */
    protected abstract void bindDataToView();

    @Override
    public void onLoaderReset(Loader<WeatherData> loader) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onLoaderReset(" + loader + ") --- ");
        // A reset only ends the loading state; mWeatherData keeps the last feeds it merged.
        finishedLoading();
    }

    @Override
    protected void updateHeaderText() {
        updateHeaderText("");
    }

    @Override
    protected void setupSettingsMenuItem(Menu menu, MenuItem settings) {
        settings.setVisible(false);
    }
}
