// Stand-in for the Google Maps client's projection: turns a point of the map view into the
// latitude and longitude shown there, by the Web Mercator projection (a world of 256 << zoom pixels)
// around the camera target, the target being at the centre of the view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection
{
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height)
	{
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point)
	{
		double world = 256.0 * Math.pow(2.0, camera.zoom);
		double centerX = (camera.target.longitude + 180.0) / 360.0 * world;
		double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
		double centerY = (0.5 - Math.log((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * Math.PI)) * world;
		double x = centerX + point.x - width / 2.0;
		double y = centerY + point.y - height / 2.0;
		double longitude = x / world * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / world))));
		return new LatLng(latitude, longitude);
	}
}
