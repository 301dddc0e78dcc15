// Stand-in for the VPAID (MisaVo) SDK's ad view: a plain view. initAd with a publisher id
// ("LR_PUBLISHER_ID") shows a placeholder with "Ad" on it and dispatches "AdLoaded"; without one it
// dispatches "AdError". startAd dispatches "AdStarted", "AdImpression", then "AdStopped". Events go
// to the listeners added for their names, posted to the main looper. No network, no video.
package com.misavo.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends FrameLayout
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();
	private boolean debug;
	private boolean loaded;

	public AdView(Context context)
	{
		super(context);
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public void addEventListener(String type, VPAIDEventListener listener)
	{
		List<VPAIDEventListener> list = listeners.get(type);
		if (list == null)
		{
			list = new ArrayList<VPAIDEventListener>();
			listeners.put(type, list);
		}
		list.add(listener);
	}

	public void initAd(Map<String, String> parameters)
	{
		if (parameters == null || TextUtils.isEmpty(parameters.get("LR_PUBLISHER_ID")))
		{
			dispatch("AdError");
			return;
		}
		removeAllViews();
		TextView placeholder = new TextView(getContext());
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.BLACK);
		placeholder.setTextColor(Color.WHITE);
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loaded = true;
		dispatch("AdLoaded");
	}

	public void startAd()
	{
		if (!loaded)
		{
			dispatch("AdError");
			return;
		}
		dispatch("AdStarted");
		dispatch("AdImpression");
		dispatch("AdStopped");
	}

	private void dispatch(final String type)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				if (debug) Debug.v("VPAID event " + type);
				List<VPAIDEventListener> list = listeners.get(type);
				if (list != null)
				{
					for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(list))
					{
						listener.onEvent(new VPAIDEvent(type));
					}
				}
			}
		});
	}
}
