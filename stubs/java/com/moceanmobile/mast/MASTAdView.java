// Stand-in for the mOcean MAST SDK's ad view: a plain view. update() with a zone set and a positive
// "site" request parameter shows a placeholder child with "Ad" on it and reports onReceivedAd;
// without either it reports onFailedToReceiveAd. Results are posted to the main looper. No network, no creative.
package com.moceanmobile.mast;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MASTAdView extends FrameLayout
{
	public enum LogLevel
	{
		Debug
	}

	private final Map<String, String> adRequestParameters = new HashMap<String, String>();
	private MASTAdViewDelegate.RequestListener requestListener;
	private int zone = 0;

	public MASTAdView(Context context)
	{
		super(context);
	}

	public void setLogLevel(LogLevel logLevel)
	{
	}

	public void setLocationDetectionEnabled(boolean enabled)
	{
	}

	public void setZone(int zone)
	{
		this.zone = zone;
	}

	public Map<String, String> getAdRequestParameters()
	{
		return adRequestParameters;
	}

	public void setRequestListener(MASTAdViewDelegate.RequestListener listener)
	{
		requestListener = listener;
	}

	public void update()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				MASTAdViewDelegate.RequestListener listener = requestListener;
				if (zone > 0 && site() > 0)
				{
					removeAllViews();
					TextView placeholder = new TextView(getContext());
					placeholder.setText("Ad");
					placeholder.setGravity(Gravity.CENTER);
					placeholder.setBackgroundColor(Color.LTGRAY);
					addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					if (listener != null) listener.onReceivedAd(MASTAdView.this);
				}
				else if (listener != null)
				{
					listener.onFailedToReceiveAd(MASTAdView.this, new Exception("No zone or site set"));
				}
			}
		});
	}

	private int site()
	{
		try
		{
			return Integer.parseInt(adRequestParameters.get("site"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
