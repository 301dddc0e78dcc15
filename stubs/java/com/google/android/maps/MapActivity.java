// Stand-in for the device's Google Maps library (com.google.android.maps), which the app only probes
// for by name (StepLeaderApplication.initMaps, AssetFactory.isGoogleMapsSupported): its presence
// turns radar and futurecast on.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
}
