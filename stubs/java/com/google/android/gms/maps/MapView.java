// Stand-in for the Google Maps client's map view: a plain view with a plain background (no tiles;
// the real client needs the Play services app). Its map keeps the camera and answers projections
// over this view's size. It takes the lifecycle calls the fragment forwards.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View
{
	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(170, 200, 220));
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.rgb(170, 200, 220));
	}

	public GoogleMap getMap()
	{
		return map;
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}
}
