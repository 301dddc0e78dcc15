/*
 * Shows weather map frames on top of BaseMapFragment, starting with the radar source and letting
 * the user switch to the satellite source. layoutRadar does its work only once both the main view
 * and mWeatherSources exist. It loads the radar legend through getLegendUrl, stores the radar data
 * URL in mRadarMapLink, and wires the info button to a chooser dialog that hands the chosen source
 * to changeMapDisplay. getCurrentTime turns the newest entry of mTimestampInventory into a local
 * time label. The weather-bug feature and the settings menu item are turned off here.
 */
package com.valreren.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.weather.WeatherSources;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.weather.ui.BaseMapFragment;

/**
 * Map fragment that shows radar or satellite weather data.
 */
public class RadarMapFragment extends BaseMapFragment
{

    /**
     * Names passed to getSourceData to pick an entry out of mWeatherSources. RADAR_SOURCE is used
     * for the first layout; SATELLITE_SOURCE is used only when the user asks for it.
     */
    private static final String RADAR_SOURCE = "Radar";
    private static final String SATELLITE_SOURCE = "Satellite";
    /**
     * Frame window copied into mRadarFrameStartIndex and mRadarFrameEndIndex when the fragment is
     * created.
     */
    private static final int START_INDEX = -10;
    private static final int END_INDEX = 0;

    /**
     * Creates the fragment and attaches the asset through setupFragment.
     */
    public static RadarMapFragment newInstance(final Asset asset)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ newInstance(" + asset + ") --- ");

        RadarMapFragment radarMapFragment = new RadarMapFragment();
        setupFragment(radarMapFragment, asset);

        return radarMapFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The frame window is set before super.onCreate so that anything the base class does
        // during its own onCreate already sees these values.
        mRadarFrameStartIndex = START_INDEX;
        mRadarFrameEndIndex = END_INDEX;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean supportsWeatherBug()
    {
        return false;
    }

    @Override
    protected void setupSettingsMenuItem(Menu menu, MenuItem settingsMenuItem)
    {
        // Hides the settings item instead of removing it, so the item stays in the menu but cannot
        // be chosen.
        settingsMenuItem.setVisible(false);
    }

    @Override
    protected void layoutRadar()
    {
        if ((DebugLog.isInDebugMode())) DebugLog.v(" +++ layoutRadar() +++ ");

        // Both the inflated view and the source list are needed. If either is null, nothing is
        // wired and only the two values are logged.
        if ( (mMainView != null) && (mWeatherSources != null) )
        {
            // If no radar source exists, the legend and mRadarMapLink are left as they were, but
            // the info button is still wired.
            final WeatherSources weatherSources = getSourceData(RADAR_SOURCE);
            if ( weatherSources != null )
            {
                // The legend URL gets size parameters for the screen class before it is loaded.
                loadLegend( getLegendUrl(weatherSources.legendUrl) );
                mRadarMapLink = weatherSources.dataUrl;
            }

            // Dialog for controlling what type of map to display.
            mInfoButton = (ImageButton) mMainView.findViewById(R.id.radarinfo);
            mInfoButton.setOnClickListener(new View.OnClickListener()
            {
                // A fresh dialog and fresh button references are made on every click. These fields
                // only keep them reachable from the inner listeners.
                Dialog castDialog;
                Button radar;
                Button satellite;
                Button cancel;

                @Override
                public void onClick(View v)
                {
                    castDialog = new Dialog(getActivity());
                    castDialog.setContentView(R.layout.radar_dialog);
                    castDialog.setCanceledOnTouchOutside(true); // allows for clicking outside of dialog boundaries
                    castDialog.setTitle(getString(R.string.map_display));

                    radar = (Button) castDialog.findViewById(R.id.radar_button);
                    radar.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            // Uses the radar source captured when layoutRadar ran, not a fresh
                            // lookup.
                            changeMapDisplay(weatherSources);
                            castDialog.cancel();
                        }
                    });

                    // Satellite
                    satellite = (Button) castDialog.findViewById(R.id.satellite_button);
                    satellite.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v2)
                        {
                            // The satellite source is looked up only when this button is pressed,
                            // so it reflects mWeatherSources at that moment.
                            final WeatherSources satelliteSource = getSourceData(SATELLITE_SOURCE);

                            changeMapDisplay(satelliteSource);
                            castDialog.cancel();
                        }
                    });

                    // Cancel
                    cancel = (Button) castDialog.findViewById(R.id.cancel_button);
                    cancel.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v2)
                        {
                            castDialog.cancel();
                        }
                    });

                    // Clears the button's selected state before the dialog appears.
                    mInfoButton.setSelected(false);
                    castDialog.show();
                }
            });

            if ((DebugLog.isInDebugMode())) DebugLog.v(" --- layoutRadar() --- ");
        }
        else
        {
            if ((DebugLog.isInDebugMode())) DebugLog.v(" --- layoutRadar() - " + mMainView + " - " + mWeatherSources + " --- ");
        }
    }

    @Override
    protected String getCurrentTime()
    {
        if ((DebugLog.isInDebugMode())) DebugLog.v( " +++ getCurrentTime() +++ ");

        String currentTime = "";
        try
        {
            // Takes the last timestamp in the inventory and parses it with the first pattern as
            // GMT. It then formats it in local time with the second pattern: month/day/year, a
            // 12-hour clock with an AM/PM marker, and the zone.
            currentTime = SharedUtilities.convertGmtToLocal(mTimestampInventory.get(mTimestampInventory.size() - 1),"yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy hh:mm a z");
        }
        catch (Exception ex)
        {
            DebugLog.ex("Error", ex);
        }

        if ((DebugLog.isInDebugMode())) DebugLog.v( " --- getCurrentTime() - " + currentTime + " --- ");
        return currentTime;
    }

    @Override
    protected String getLegendUrl(String baseUrl)
    {
        if ((DebugLog.isInDebugMode())) DebugLog.v( " +++ getLegendUrl(" + baseUrl + ") +++ ");

        // The base URL must already hold a query string, because the size parameters are appended
        // starting with an ampersand.
        StringBuilder strBuilder = new StringBuilder(baseUrl);

        // Extra-large screens get a bigger legend. For example, base?x=1 becomes
        // base?x=1&fontsize=10&height=30&width=500 there, and
        // base?x=1&fontsize=8&height=20&width=220 elsewhere.
        if (SharedUtilities.isScreenConfigXlarge(getActivity()) ){
            strBuilder.append("&fontsize=10&height=30&width=500");
        } else {
            strBuilder.append("&fontsize=8&height=20&width=220");
        }

        if ((DebugLog.isInDebugMode())) DebugLog.v( " --- getLegendUrl() - " + strBuilder.toString() + " --- ");
        return strBuilder.toString();
    }
}
