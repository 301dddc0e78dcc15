/*
 * Shows a futurecast weather map whose layer the user picks from a dialog, on top of the shared
 * map fragment base. Layout starts on the clouds-and-radar source, and the info button opens a
 * dialog with one button per layer. Each layer button looks its source up by display name, points
 * mRadarMapLink at that source's data URL and reloads the legend. A legend URL is built in two
 * steps: a per-layer query extension is appended to the source's legend URL, then getLegendUrl
 * appends a size extension picked by screen class. The radar frame range is set to indices 0
 * through 10 before the base class's onCreate runs.
 */
package com.valreren.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.weather.WeatherSources;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.weather.ui.BaseMapFragment;

public class FuturecastMapFragment extends BaseMapFragment
{

    // Private Constants
    private static final int START_INDEX = 0;
    /**
     * Frame bounds copied into mRadarFrameStartIndex and mRadarFrameEndIndex on every onCreate,
     * before the base class gets control.
     */
    private static final int END_INDEX = 10;
    /**
     * Legend query extensions, one per layer. Each is appended to that layer's legend URL when the
     * layer is shown; the source itself keeps its URL. "%22"
     * is a URL-encoded double quote, so a label such as "1%22" is sent as 1 followed by a quote
     * mark.
     */
    private static final String RAINFALL_EXT = "&range=0.1,10.0&labels=1%22,2%22,3%22,4%22,5%22,6%22,7%22,8%22,9%22&values=1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0,9.0&format=blended";
    /**
     * Snow uses explicit bins from 0 to 40 whose five labels name ranges, so the first label reads
     * 0-5 followed by a quote mark.
     */
    private static final String SNOW_EXT = "&values=5,10,20,30,40&labels=0-5%22,5-10%22,10-20%22,20-30%22,30-40%22&format=explicit&range=0,40";
    private static final String ICE_EXT = "&range=0.0,2.0&format=explicit&values=0.1,0.5,1.0,1.5,2.0&labels=0.1%22,0.5%22,1.0%22,1.5%22,2.0%22";
	private static final String WIND_EXT = "&format=blended&range=5,65&values=10,20,30,40,50&labels=10mph,20mph,30mph,40mph,50mph";
	/**
	 * Unlike the other layer extensions this one gives a range and labels but no values list; its
	 * labels run from -15 to 100 inside the -20 to 115 range.
	 */
	private static final String FEELS_EXT = "&range=-20,115&labels=-15,-5,10,25,40,55,70,85,100&format=blended";
	/**
	 * Size extensions that getLegendUrl appends after any layer extension: fontsize 8 at 220 by 20
	 * normally, fontsize 10 at 500 by 30 on xlarge screens.
	 */
	private static final String WEATHER_EXT = "&fontsize=8&height=20&width=220";
	private static final String WEATHER_EXT_LARGE = "&fontsize=10&height=30&width=500";

	/**
	 * Lookup keys for getSourceData. The feels-like, rain, snow, ice and wind handlers skip the
	 * switch when the lookup returns null and only close the dialog.
	 */
	private static final String TEMPERATURE_SOURCE = "Temperature";
	private static final String FEELS_LIKE_SOURCE = "Feels Like";
	private static final String CLOUDS_SOURCE = "Clouds and Radar";
	private static final String RAIN_SOURCE = "Rainfall Accumulation";
	private static final String SNOW_SOURCE = "Snow Accumulation";
	private static final String ICE_SOURCE = "Ice Accumulation";
	private static final String WIND_SOURCE = "Wind";

	/**
	 * Creates the fragment and passes it with the asset to the shared setupFragment helper before
	 * returning it.
	 */
	public static FuturecastMapFragment newInstance( Asset asset )
	{
		if ( DebugLog.isInDebugMode() ) DebugLog.v ( " +++ newInstance(" + asset + ") --- ");

		FuturecastMapFragment futurecastMapFragment = new FuturecastMapFragment();
		setupFragment ( futurecastMapFragment , asset );

		return futurecastMapFragment;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any use of these fields inside the base onCreate
		// already sees the 0 to 10 range.
		mRadarFrameStartIndex = START_INDEX;
		mRadarFrameEndIndex = END_INDEX;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void layoutRadar() {
		if ( DebugLog.isInDebugMode() ) DebugLog.v(" +++ layoutRadar() +++ ");

		// Both the inflated view and the loaded sources are required. If either is null the method
		// only logs, so no legend is loaded and the info button gets no listener.
		if ( ( mMainView != null ) && ( mWeatherSources != null ) ) {
			// Clouds and radar is the initial map display
        	final WeatherSources futurecastSource = getSourceData ( CLOUDS_SOURCE );

        	// The clouds legend gets only the size extension and no layer extension. If the source
        	// is missing, neither the legend nor mRadarMapLink is set here.
        	if ( futurecastSource != null )
        	{
        		loadLegend ( getLegendUrl(futurecastSource.legendUrl) );
        		mRadarMapLink = futurecastSource.dataUrl;
        	}

        	mInfoButton = (ImageButton) mMainView.findViewById(R.id.radarinfo);
            // Each tap builds a new dialog. The clouds handler reuses the source found at layout
            // time, while every other layer is looked up again on each click.
            mInfoButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    final Dialog dialog = new Dialog( getActivity());
                    dialog.setContentView(R.layout.radar_futurecast_dialog); //xml layout for dialog
                    // Touching outside closes the dialog without changing the layer, the same as
                    // the cancel button.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitle( getString ( R.string.map_display ) );
                    
                    Button cloudsradar = (Button) dialog.findViewById(R.id.clouds_button); //clouds button
                    cloudsradar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                    		// Calls the one-argument overload, so this path appends no layer
                    		// extension of its own.
                    		changeMapDisplay ( futurecastSource );
                            dialog.cancel();
                        }
                    });
                    
                    Button temperature = (Button) dialog.findViewById(R.id.temperature_button); //temperature button
                    temperature.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	WeatherSources temperatureSource = getSourceData ( TEMPERATURE_SOURCE );
                    		changeMapDisplay( temperatureSource );
                            dialog.cancel();
                        }
                    });
                    
                    Button feelslike = (Button) dialog.findViewById(R.id.feels_like_button); //feels like button
                    feelslike.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	WeatherSources feelsLikeSource = getSourceData ( FEELS_LIKE_SOURCE );

                        	if ( feelsLikeSource != null )
                        	{
	                        	// changeMapDisplay loads the source's legend with the feels-like
	                        	// range and labels appended.
	                    		changeMapDisplay(feelsLikeSource, FEELS_EXT);
                        	}
                            // The dialog closes whether or not the layer was found.
                            dialog.cancel();
                        }
                    });
                    
                    Button rain = (Button) dialog.findViewById(R.id.rain_button); //rain button
                    rain.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	WeatherSources rainSource = getSourceData ( RAIN_SOURCE );
                        	
                        	if (rainSource != null) {
	                            changeMapDisplay(rainSource, RAINFALL_EXT);
                        	}
                            dialog.cancel();
                        }
                    });
                    
                    Button snow = (Button) dialog.findViewById(R.id.snow_button); //snow button
                    snow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	WeatherSources snowSource = getSourceData ( SNOW_SOURCE );
                        	
                        	if (snowSource != null) {
	                        	changeMapDisplay(snowSource, SNOW_EXT);
                        	}
                            dialog.cancel();
                        }
                    });
                    
                    Button ice = (Button) dialog.findViewById(R.id.ice_button); //ice button
                    ice.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	WeatherSources iceSource = getSourceData ( ICE_SOURCE );
                        	if (iceSource != null) {
                        		changeMapDisplay(iceSource, ICE_EXT);
                        	}
                            dialog.cancel();
                        }
                    });
                    
                    Button wind = (Button) dialog.findViewById(R.id.wind_button); //wind button
                    wind.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	WeatherSources windSource = getSourceData ( WIND_SOURCE );
                        	
                        	if (windSource != null) {
	                            changeMapDisplay(windSource, WIND_EXT);
                        	}
                            dialog.cancel();
                        }
                    });
                    
                    Button cancel = (Button) dialog.findViewById(R.id.cancel_button); //cancel button
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    
                    // Clears the info button's selected state before the dialog appears.
                    mInfoButton.setSelected(false);

                    dialog.show();
                }
            });
        } else {
        	if ( DebugLog.isInDebugMode() ) DebugLog.v(" --- layoutRadar() - " + mMainView + " - " + mWeatherSources + " --- ");
        }
	}

	@Override
	protected String getCurrentTime() {
		if ( DebugLog.isInDebugMode() ) DebugLog.v(" +++ getCurrentTime() +++ ");

		String localTime = "";
		
		try {
				// Reads the first inventory timestamp with the year-month-day T hour:minute:second
				// pattern as GMT and formats it as local month/day/year, 12-hour time and zone.
				// Any exception, such as an empty inventory, is logged and the empty string is
				// returned.
				localTime = SharedUtilities.convertGmtToLocal(mTimestampInventory.get(0),  "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy hh:mm a z");
				
		} catch (Exception ex) {
			DebugLog.ex ( "Error" , ex );
		}
		
		if ( DebugLog.isInDebugMode() ) DebugLog.v(" --- getCurrentTime() - " + localTime + " --- ");
		
		return localTime;
	}

	/**
	 * Shows a layer with the legend extension appended to its legend URL, leaving the source as
	 * it is.
	 */
	private void changeMapDisplay(WeatherSources weatherSource, String legendExt)
	{
		mRadarMapLink = weatherSource.dataUrl;
		// For wind on a normal screen the legend URL becomes the source's legendUrl, then
		// WIND_EXT, then WEATHER_EXT, so it ends in
		// labels=10mph,20mph,30mph,40mph,50mph&fontsize=8&height=20&width=220.
		loadLegend(getLegendUrl(weatherSource.legendUrl + legendExt));
		loadRadarImage();
	}

	@Override
	protected String getLegendUrl(String legendUrl) 
	{
		if ( DebugLog.isInDebugMode() ) DebugLog.v ( " +++ getLegendUrl(" + legendUrl + ") +++ " );

		// Appends the size extension to whatever URL it is given. Callers pass either a bare
		// legend URL or one that already carries a layer extension, so the size parameters always
		// come last.
		StringBuilder strBuilder = new StringBuilder ( legendUrl );
		strBuilder.append( getWeatherExtension() );
				
		if ( DebugLog.isInDebugMode() ) DebugLog.v ( " --- getLegendUrl() - " + strBuilder.toString() + " --- " );

		return strBuilder.toString();
	}

    private String getWeatherExtension()
    {
    	// Chooses the larger font and legend dimensions only when the activity reports an xlarge
    	// screen configuration.
    	return ( SharedUtilities.isScreenConfigXlarge(getActivity()) ) ? WEATHER_EXT_LARGE : WEATHER_EXT;
    }
}
