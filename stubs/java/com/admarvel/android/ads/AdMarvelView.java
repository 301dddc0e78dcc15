// Stand-in for the AdMarvel SDK's ad view: a plain view. requestNewAd with a publisher id and a site
// id shows a placeholder child with "Ad" on it and reports onReceiveAd; without them (blank counts as
// none) it reports onFailedToReceiveAd. Callbacks are posted to the main looper. No network, no creative.
package com.admarvel.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

public class AdMarvelView extends FrameLayout
{
	public interface AdMarvelViewListener
	{
		void onReceiveAd(AdMarvelView adView);

		void onRequestAd(AdMarvelView adView);

		void onFailedToReceiveAd(AdMarvelView adView, int errorCode, AdMarvelUtils.ErrorReason reason);

		void onExpand();

		void onClose();

		void onClickAd(AdMarvelView adView, String clickUrl);
	}

	private AdMarvelViewListener listener;

	public AdMarvelView(Context context)
	{
		super(context);
	}

	public void setListener(AdMarvelViewListener listener)
	{
		this.listener = listener;
	}

	public void setEnableClickRedirect(boolean enable)
	{
	}

	public void setDisableAnimation(boolean disable)
	{
	}

	public void setEnableAutoScaling(boolean enable)
	{
	}

	public void requestNewAd(Map<String, Object> targetParams, final String publisherId, final String siteId)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null) listener.onRequestAd(AdMarvelView.this);
				if (publisherId != null && siteId != null && !TextUtils.isEmpty(publisherId.trim()) && !TextUtils.isEmpty(siteId.trim()))
				{
					removeAllViews();
					TextView placeholder = new TextView(getContext());
					placeholder.setText("Ad");
					placeholder.setGravity(Gravity.CENTER);
					placeholder.setBackgroundColor(Color.LTGRAY);
					addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					if (listener != null) listener.onReceiveAd(AdMarvelView.this);
				}
				else if (listener != null)
				{
					listener.onFailedToReceiveAd(AdMarvelView.this, 1, AdMarvelUtils.ErrorReason.MISSING_IDS);
				}
			}
		});
	}
}
