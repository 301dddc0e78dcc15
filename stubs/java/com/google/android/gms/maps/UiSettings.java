// Stand-in for the Google Maps client's map controls settings. The stand-in map draws no controls,
// so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings
{
	UiSettings()
	{
	}

	public void setCompassEnabled(boolean enabled)
	{
	}

	public void setMyLocationButtonEnabled(boolean enabled)
	{
	}

	public void setRotateGesturesEnabled(boolean enabled)
	{
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
	}
}
