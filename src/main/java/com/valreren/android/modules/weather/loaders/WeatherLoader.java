/*
 * Loads weather feeds for a City in the background. Each feed URL from the City gets its latitude
 * and longitude appended as encoded query pairs and is parsed by the matching XML parser. The
 * result is stored in one WeatherData that the loader keeps and returns on every load. The loader
 * type chosen at construction decides which feeds load, and current and hourly also fetch another
 * feed when it is missing or empty. Errors are logged, and whatever was loaded before the error is
 * still returned.
 */
package com.valreren.android.modules.weather.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.external.BaseExternalFeed;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcCurrentConditionsXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcDailyForecastXmlFeedParser;
import com.valreren.android.library.uberfeed.feed.external.weather.parsers.wxc.WxcHourlyForecastXmlFeedParser;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.modules.weather.ui.ForecastSwiperUtilities;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WeatherLoader extends AsyncTaskLoader<WeatherData> {

	/**
	 * Values for the loaderType constructor argument; any other value loads nothing.
	 */
	public final static int CURRENT_CONDITIONS = 0;
	public final static int HOURLY_CONDITIONS = 1;
	public final static int DAILY_CONDITIONS = 2;
	
	private City mCity;
	private Map<String, String> mArguments;
    
    /**
     * Created once per loader and reused, so feeds from earlier loads remain until overwritten.
     */
    private WeatherData mWeatherData = new WeatherData();
    
    /** Loader type that defines the current items to load. */
    private int mLoaderType;
    
	/**
	 * If context is null or asset is not a City, mCity and mArguments stay null and
	 * loadInBackground returns the empty WeatherData.
	 */
	public WeatherLoader(Context context, Asset asset, int loaderType) {
		super(context);
		
		if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ WeatherLoader() constructor --- ");
        }
		
		this.mLoaderType = loaderType;
		
		// asset must be city in order to load weather
		if(context != null && asset instanceof City) {
			mCity = (City)asset;
			// Hashtable rejects null values, so a null latitude or longitude is left out.
			mArguments = new Hashtable<String, String>();
			if (mCity.latitude != null) {
				mArguments.put(context.getString(R.string.weather_lat), mCity.latitude);
			}
			if (mCity.longitude != null) {
				mArguments.put(context.getString(R.string.weather_lon), mCity.longitude);
			}
		}
	}

	@Override
	public WeatherData loadInBackground() {  
	    
	    if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ loadInBackground() - " + mCity + " --- ");
        }
	       
		if(mCity != null) {
			try {
			    if (DebugLog.isInDebugMode()) {
			        DebugLog.v("WeatherData mLoaderType: " + mLoaderType);
			    }
			    
				// All loads share one try, so an exception in the first load skips the second. For
				// example, if loadDaily fails under CURRENT_CONDITIONS, the current feed is not
				// refreshed.
				switch(mLoaderType) {
					case CURRENT_CONDITIONS:
					    // The daily feed loads only while it is null or has no items, so later
					    // current loads fetch just the current feed.
					    if(mWeatherData.mDailyWeatherFeed == null
					            || mWeatherData.mDailyWeatherFeed.getFeedItems().isEmpty()){
					        loadDaily();
					    }
						loadCurrent();
						break;
					case HOURLY_CONDITIONS:
					    // Likewise, the current feed is fetched here only when missing or empty,
					    // and hourly then always loads.
					    if(mWeatherData.mCurrentWeatherFeed == null
                                || mWeatherData.mCurrentWeatherFeed.getFeedItems().isEmpty()){
					        loadCurrent();
                        }
						loadHourly();
						break;
					case DAILY_CONDITIONS:
					    loadDaily();
						break;
					default:
						break;
				}
	
			} catch(Exception e) {
				DebugLog.ex("Load Error", e);
			}
		}
		
		if (DebugLog.isInDebugMode()) {
            DebugLog.v("WeatherData type: " + ForecastSwiperUtilities.sCurrentForecastTab + ",  mWeatherData:" + mWeatherData);
        }
		
		return mWeatherData;
	}

	/**
	 * Load the current conditions weather feed
	 * 
	 * @throws Exception
	 */
	private void loadCurrent() throws Exception {
	    
	    if (DebugLog.isInDebugMode()) {
            DebugLog.v("WeatherData loadCurrent()");
        }
	    
        StringBuilder urlStringBuilder = new StringBuilder();
        
        urlStringBuilder.append(mCity.conditionsUrl);
        appendArguments(urlStringBuilder, mArguments);
        
        BaseFeedParser baseFeedParser =  new WxcCurrentConditionsXmlFeedParser(urlStringBuilder.toString());
        // The parser result is cast to BaseExternalFeed and replaces any earlier current feed.
        mWeatherData.mCurrentWeatherFeed = (BaseExternalFeed) baseFeedParser.parse();
	}

	/**
	 * Load the hourly forecast weather feed
	 * 
	 * @throws Exception
	 */
	private void loadHourly() throws Exception {
	    if (DebugLog.isInDebugMode()) {
            DebugLog.v("WeatherData loadHourly()");
        }
        
        StringBuilder urlStringBuilder = new StringBuilder();
        
        urlStringBuilder.append(mCity.hourlyUrl);
        appendArguments(urlStringBuilder, mArguments);
        
        BaseFeedParser baseFeedParser =  new WxcHourlyForecastXmlFeedParser(urlStringBuilder.toString());
        mWeatherData.mHourlyWeatherFeed = (BaseExternalFeed) baseFeedParser.parse();
	}

	/**
	 * Load the daily forecast weather feed
	 * 
	 * @throws Exception
	 */
	private void loadDaily() throws Exception {
	    if (DebugLog.isInDebugMode()) {
            DebugLog.v("WeatherData loadDaily()");
        }
        
        StringBuilder urlStringBuilder = new StringBuilder();
        
        urlStringBuilder.append(mCity.forecastUrl);
        appendArguments(urlStringBuilder, mArguments);
        
        BaseFeedParser baseFeedParser =  new WxcDailyForecastXmlFeedParser(urlStringBuilder.toString());
        mWeatherData.mDailyWeatherFeed = (BaseExternalFeed) baseFeedParser.parse();
	}
	
    /**
     * Appends each non-null argument as an encoded "&name=value" pair.
     */
    private void appendArguments(StringBuilder stringBuilder,
            Map<String, String> arguments) {
        // Null arguments add nothing. Each pair starts with '&', never '?', and Hashtable order is
        // unspecified, so pair order may vary; for example, key k and value 40.7 add "&k=40.7".
        if (arguments != null) {
            Set<String> keys = arguments.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String param = it.next();
                String value = arguments.get(param);
                if (value != null) {
                    // The one-argument URLEncoder.encode uses the platform default charset.
                    stringBuilder.append("&" + URLEncoder.encode(param) + "=");
                    stringBuilder.append(URLEncoder.encode(value));
                }
            }
        }
    }
}
