// Stand-in for the VPAID (MisaVo) SDK's base of third-party ad adapters, as AdColonyAdapter extends
// it: initAd keeps the third-party parameters and calls initialize(); the adapter's events go to
// the listeners added for their names; an error is dispatched as "AdError".
package com.misavo.library.adapters;

import android.content.Context;

import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAdapter
{
	private final Context context;
	private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();
	private Map<String, String> thirdPartyParameters = new HashMap<String, String>();

	public AbstractAdapter(Context context)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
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
		thirdPartyParameters = parameters != null ? parameters : new HashMap<String, String>();
		initialize();
	}

	protected String getThirdPartyParameter(String name)
	{
		return thirdPartyParameters.get(name);
	}

	/** Milliseconds an adapter may take to get an ad ready. */
	protected int getTimeoutInit()
	{
		return 10000;
	}

	protected void dispatchEvent(VPAIDEvent event)
	{
		List<VPAIDEventListener> list = listeners.get(event.getType());
		if (list != null)
		{
			for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(list))
			{
				listener.onEvent(event);
			}
		}
	}

	protected void dispatchErrorEvent(int code, String message)
	{
		Debug.e(getTAG() + " error " + code + ": " + message);
		dispatchEvent(new VPAIDEvent("AdError"));
	}

	public abstract String getTAG();

	protected abstract void initialize();

	public abstract void startAd();

	public abstract void pauseAd();

	public abstract void resumeAd();

	public abstract void stopAd();

	public abstract void skipAd();

	public abstract void destroy();

	public abstract float getAdDuration();

	public abstract float getAdRemainingTime();

	public abstract float getAdSkippableRemainingTime();

	public abstract boolean getAdSkippableState();

	public abstract boolean supportsFeature(AdapterFeature feature);
}
