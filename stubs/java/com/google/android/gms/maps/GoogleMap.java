// Stand-in for the Google Maps client's map: keeps the camera position, moves it on a camera update
// and then tells the camera change listener (posted to the main looper, as after an animation), and
// gives a projection from it over the map view's size. Map type and the my-location layer change
// nothing in the plain drawing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap
{
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraChangeListener;

	GoogleMap(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void setMapType(int type)
	{
	}

	public void setMyLocationEnabled(boolean enabled)
	{
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		cameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition()
	{
		return camera;
	}

	public void animateCamera(CameraUpdate update)
	{
		camera = update.position;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
			}
		});
	}

	public Projection getProjection()
	{
		return new Projection(camera, mapView.getWidth(), mapView.getHeight());
	}
}
