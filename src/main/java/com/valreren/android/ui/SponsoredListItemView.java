/*
 * A menu list cell that fills itself with one sponsored story, trying ad providers in the order
 * set by the configured in-menu priorities. loadStory starts the walk, and requestStory moves to
 * the next priority entry whenever one is skipped or fails; only an "outbrain" entry can supply a
 * story. On success the cell shows the first recommendation, records it on the sponsored asset and
 * attaches its view. When the list runs out, the cell is marked inactive. Callers check isActive
 * and call destroy to release the provider request.
 */
package com.valreren.android.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavo.library.dev.Debug;
import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.SponsoredContentAsset;
import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;
import com.valreren.android.library.widget.NetworkImageView;
import com.valreren.android.modules.outbrain.OutbrainAd;
import com.valreren.android.modules.outbrain.OutbrainItem;
import com.valreren.android.modules.outbrain.OutbrainRecommendations;
import com.valreren.android.utilities.GlobalUtilities;

import java.util.ArrayList;
import java.util.List;

public class SponsoredListItemView extends FrameLayout 
{
	private static final String BY_OUTBRAIN = "by " + "Outbrain";
	private static final String BY_NATIVO = "by " + "Nativo";

	private static final String TYPE_OUTBRAIN = "outbrain";
	private static final String TYPE_NATIVO = "nativo";

	/**
	 * Starts empty, so a cell with no priority configuration becomes inactive at its first
	 * request.
	 */
	private List<String> mPriorities = new ArrayList<String>();
	
	/**
	 * Starts before the first entry because requestStory increments before reading. It is never
	 * reset, so a second loadStory continues after the last entry tried.
	 */
	private int mIndex = -1;
	
	private Activity mActivity = null;
	
	private View mView = null;
	
	private Asset mAsset = null;
	
	private SponsoredContentAsset mSponsoredAsset = null; 
	
	private TextView mTitleView = null;
	private TextView mByline = null;
	private NetworkImageView mThumb = null;
	private ImageView mPrivacyPolicyIcon = null;
	
	private boolean isActive = false;
	
	private OutbrainAd mOutbrain = null;
	
	private String mOutbrainPrivacyPolicyUrl = null;
	private String mNativoPrivacyPolicyUrl = null;
	
	public SponsoredListItemView(Activity activity, SponsoredContentAsset asset, Asset parentAsset)
	{
		super(activity);
		
		mActivity = activity;
		mAsset = parentAsset;
		mSponsoredAsset = asset; 
		
		// Inflated without a parent; it becomes part of this cell only in updateView, after a
		// story has arrived.
		mView = LayoutInflater.from(mActivity).inflate(R.layout.list_menu_item_sponsored_content_layout, null);
		
		mTitleView = (TextView)mView.findViewById(R.id.sponsored_title);
		mByline = (TextView)mView.findViewById(R.id.sponsored_byline);
        mThumb = (NetworkImageView)mView.findViewById(R.id.thumbnail);
        mPrivacyPolicyIcon = (ImageView)mView.findViewById(R.id.icon_privacy_policy);
        
        AdSystems adSystems = GlobalUtilities.getAdSystems();
		
		if (null != adSystems && null != adSystems.priorities)
		{
			mPriorities = adSystems.priorities.inMenu;
		}
	}

	/**
	 * These constructors leave the asset and provider fields unset, so only the first constructor
	 * prepares the cell for loadStory.
	 */
	public SponsoredListItemView(Context context) 
	{
		super(context);
	}

	public SponsoredListItemView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public SponsoredListItemView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}


	public void loadStory()
	{
		DebugLog.v("loadStory()");
		
		requestStory();
	}
	
	private void requestStory()
	{
		mIndex++;
		
		DebugLog.v("requestStory() index: {0}, priorities: {1}", mIndex, mPriorities);

		// Example: with priorities ["nativo", "outbrain"], index 0 is an unknown entry and is
		// skipped, the recursion reaches index 1 and calls Outbrain. If both are skipped, the
		// index reaches 2 and the cell goes inactive.
		if (mPriorities.size() > mIndex)
		{
			AdSystemData adSystemData = mAsset.getAdSystemData();
			
			String method = mPriorities.get(mIndex);
			
			if (method.equals(TYPE_OUTBRAIN))
			{
				DebugLog.v("outbrain");
				
				// Outbrain is skipped only when the parent asset's ad data explicitly disables it;
				// missing ad data leaves it enabled.
				if (null != adSystemData && null != adSystemData.outbrain && adSystemData.outbrain.disabled)
				{
					DebugLog.v("outbrain disabled");
					requestStory();
				}
				else
				{
					callOutbrain(); 
				}
			}
			else
			{
				DebugLog.v("unknown");
				requestStory();
			}
		}
		else
		{
			setState(false);
		}
	}
	
	private void callOutbrain()
	{
		DebugLog.v("callOutbrain()");

		String partnerKey = null;
		String inMenuWidgetId = null;
		String placementUrl = null;

		AdSystems adSystems = GlobalUtilities.getAdSystems();

		if (null != adSystems && null != adSystems.outbrain)
		{
			partnerKey = adSystems.outbrain.partnerKey;
			inMenuWidgetId = adSystems.outbrain.inMenuWidgetId;
			placementUrl = adSystems.outbrain.placementUrl;
			// Kept in a field so the success callback can show it and store it on the sponsored
			// asset.
			mOutbrainPrivacyPolicyUrl = adSystems.outbrain.privacyPolicyUrl;
		}

		// All three settings are required; if any one is missing, the walk moves to the next
		// priority without a network request.
		if (TextUtils.isEmpty(inMenuWidgetId) || TextUtils.isEmpty(partnerKey) || TextUtils.isEmpty(placementUrl))
		{
			requestStory();
		}
		else
		{
			mOutbrain = new OutbrainAd(mActivity, partnerKey, inMenuWidgetId, placementUrl);

			mOutbrain.setListener(new OutbrainAd.OutbrainListener()
			{
				@Override
				public void success()
				{
					DebugLog.v("outbrain success");

					OutbrainRecommendations rx = mOutbrain.getRecommendations();

					// Only the first recommendation is used; an empty result counts as a failure
					// and moves on.
					if (0 < rx.items.size())
					{
						OutbrainItem item = rx.items.get(0);

						String byline = item.source_name;

						// The shown byline falls back to the provider name, while the asset always
						// stores the provider name whatever source_name holds.
						if (TextUtils.isEmpty(byline))
						{
							byline = BY_OUTBRAIN;
						}

						updateAdViewCellWithData(item.content, byline, item.thumbnail, mOutbrainPrivacyPolicyUrl);

						mSponsoredAsset.sponsoredType = SponsoredContentAsset.TYPE_OUTBRAIN;
						mSponsoredAsset.outbrainUrl = item.url;
						mSponsoredAsset.privacyPolicyUrl = mOutbrainPrivacyPolicyUrl;
						mSponsoredAsset.byLine = BY_OUTBRAIN;
						
						// The cell is marked active before its view is attached, so isActive
						// already reports true when the inflated view appears.
						setState(true);
						
						updateView();
					}
					else
					{
						requestStory();
					}
				}

				@Override
				public void faild()
				{
					DebugLog.v("outbrain faild");
					// A failed load moves on to the next priority entry, just like a skipped one.
					requestStory();
				}
			});

			mOutbrain.load();
		}
	}
	
	private void updateAdViewCellWithData(String title, String byline, String thumb, final String privacyPolicyUrl) 
	{ 
		DebugLog.v("updateAdViewCellWithData()");

		mTitleView.setText(title);
		mByline.setText(byline);
		
		if (!TextUtils.isEmpty(thumb))
		{
			mThumb.setVisibility(View.VISIBLE);
			mThumb.loadImage(thumb);
		}
		else
		{
			mThumb.setVisibility(View.GONE);
		}

		// Without a privacy URL the icon is hidden and no click listener is set on it here.
		if (TextUtils.isEmpty(privacyPolicyUrl))
		{
			mPrivacyPolicyIcon.setVisibility(View.GONE);
		}
		else
		{
			mPrivacyPolicyIcon.setVisibility(View.VISIBLE);
			mPrivacyPolicyIcon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UiUtilities.openUrlInExternalBrowser(mActivity, privacyPolicyUrl);
				}
			});
		}
	}
	
	private void setState(boolean state)
	{
		isActive = state;
	}
	
	public boolean isActive()
	{
		return isActive;
	}
	
	public void updateView()
	{
		Debug.v("updateView()");
		
		// Clears earlier children so that repeated updates leave exactly one inflated view.
		removeAllViews();
		
		addView(mView);
	}
	
	public void destroy()
	{
		Debug.v("destroy()");
		
		if (null != mOutbrain)
		{
			mOutbrain.destroy();
		}
	}
}
