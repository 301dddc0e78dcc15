/*
 * Shows one sponsored item described by a SponsoredContentAsset: a header with its byline, an
 * optional privacy-policy icon and, for the TYPE_OUTBRAIN type only, a WebView with JavaScript
 * enabled. onCreate casts the attached asset, and onCreateView builds the views and calls
 * setupOutbrainView for that type. onResume loads the page each time the fragment resumes. The
 * options menu offers opening getExternalUrl in the external browser while the fragment is visible
 * and that URL is non-empty. forceReloadData reloads the page, and onDestroy releases the WebView.
 */
package com.valreren.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.SponsoredContentAsset;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.ui.UiUtilities;

/**
 * The fragment used to display sponsored content.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SponsoredContentFragment extends BaseFragment
{
    /**
     * Captured in onCreate and used as the context for opening URLs in the external browser.
     */
    private Activity mActivity = null;			// Activity that houses this fragment
    private WebView mWebView = null;            // WebView for displaying the outbrain page
    private TextView mLoading = null;
    private ImageView mPrivacyPolicyIcon = null;
    private TextView mSponsoredHeader = null;
    private FrameLayout mNativoLayout = null;   // Frame layout for showing Nativo overlay
    private FrameLayout mOutbrainLayout = null; // Frame layout for showing Outbrain webview

    /**
     * The asset seen as its sponsored type, set in onCreate; the view, menu, resume and reload
     * code all read it.
     */
    private SponsoredContentAsset mSponsoredAsset = null;

    /***********************************************************************************************
     * Creates a new instance of this fragment.
     ***********************************************************************************************/
    public static SponsoredContentFragment newInstance(final Asset asset)
    {
        DebugLog.v(" +++ newInstance({0}) --- ", asset);

        /**
         * Create a new instance of SponsoredContentFragment, providing asset as an argument.
         */
        SponsoredContentFragment sponsoredContentFragment = new SponsoredContentFragment();
        // Attaches the asset through setupFragment.
        setupFragment(sponsoredContentFragment, asset);

        return sponsoredContentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The cast throws ClassCastException if the attached asset is of another type. A null
        // asset passes here but fails in onCreateView when byLine is read.
        mSponsoredAsset = (SponsoredContentAsset)mAsset;
    }

    /***********************************************************************************************
     * Inflates the layout and sets up the sponsored content views.
     ***********************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DebugLog.v(" +++ onCreateView() --- ");
        mMainView = inflater.inflate(R.layout.sponsored_content_layout, null);
        mSponsoredHeader = (TextView)mMainView.findViewById(R.id.sponsored_header);
        // The header joins the fixed label and the asset's byline with one space.
        mSponsoredHeader.setText(getString(R.string.sponsored_content_header) + " " + mSponsoredAsset.byLine);
        mNativoLayout = (FrameLayout)mMainView.findViewById(R.id.content_nativo);
        // Both content frames start hidden and only a matching setup method makes one visible, so
        // other types show just the header and icon.
        mNativoLayout.setVisibility(View.GONE);
        mOutbrainLayout = (FrameLayout)mMainView.findViewById(R.id.content_outbrain);
        mOutbrainLayout.setVisibility(View.GONE);
        mPrivacyPolicyIcon = (ImageView)mMainView.findViewById(R.id.icon_privacy_policy);

        // The icon appears only with a non-empty privacy-policy URL; the click handler reads that
        // URL when tapped.
        if (TextUtils.isEmpty(mSponsoredAsset.privacyPolicyUrl))
        {
            mPrivacyPolicyIcon.setVisibility(View.GONE);
        }
        else
        {
            mPrivacyPolicyIcon.setVisibility(View.VISIBLE);
            mPrivacyPolicyIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UiUtilities.openUrlInExternalBrowser(mActivity, mSponsoredAsset.privacyPolicyUrl);
                }
            });
        }

        // Only TYPE_OUTBRAIN has a setup. Other types leave mWebView null, which makes onResume,
        // forceReloadData and onDestroy skip the WebView.
        switch (mSponsoredAsset.sponsoredType)
        {
            case SponsoredContentAsset.TYPE_OUTBRAIN:
                setupOutbrainView();
                break;
            default:
                break;
        }

        return mMainView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Add our menu item
        if (bIsVisible && !TextUtils.isEmpty(getExternalUrl()))
        {
            // The open-in-browser item is added only while bIsVisible is set and getExternalUrl is
            // non-empty, so types without a URL never show it.
            inflater.inflate(R.menu.sponsored_content_menu, menu);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        // Handles only the open-in-browser item; all other items go to the base class.
        if (item.getItemId() == R.id.menu_open_in_brower)
        {
            handled = true;
            UiUtilities.openUrlInExternalBrowser(mActivity, getExternalUrl());
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * @return The external URL for this content
     */
    public String getExternalUrl()
    {
        // Empty unless the type is TYPE_OUTBRAIN, in which case the asset's outbrainUrl is
        // returned as it is.
        String url = "";

        switch (mSponsoredAsset.sponsoredType)
        {
            case SponsoredContentAsset.TYPE_OUTBRAIN:
                url = mSponsoredAsset.outbrainUrl;
                break;
            default:
                break;
        }

        return url;
    }

    private void setupOutbrainView()
    {
        mOutbrainLayout.setVisibility(View.VISIBLE);
        mWebView = (WebView) mMainView.findViewById(R.id.web_view);
        mLoading = (TextView)mMainView.findViewById(R.id.loading);
        // Pushes the loading text down by a third of the screen height with integer division; for
        // example, a height of 1000 gives 333.
        mLoading.setPadding(0, SharedGlobals.sScreenHeight/3, 0, 0);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is turned on for the page; the class-level SuppressLint covers this call.
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                if ( mLoading != null )
                {
                    // The loading text shows below half progress and hides from 50 on; for
                    // example, 49 shows it and 50 hides it.
                    if ( newProgress < 50 )
                    {
                        mLoading.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mLoading.setVisibility(View.GONE);
                    }
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient()
        {
            // Load errors are received without any action here.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false; // Let the WebView load links itself
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view,url,favicon);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Loads the page on every resume, so returning to the fragment starts the page again from
        // its URL.
        if (mSponsoredAsset.sponsoredType == SponsoredContentAsset.TYPE_OUTBRAIN && mAsset != null && mWebView != null)
        {
            mWebView.loadUrl(mSponsoredAsset.outbrainUrl);
        }

    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Destroying the WebView releases it, and nulling the field keeps later calls from
        // touching a destroyed view.
        if (mWebView != null)
        {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void forceReloadData()
    {
        super.forceReloadData();

        // Reload repeats the current page rather than loading outbrainUrl again.
        if (mSponsoredAsset.sponsoredType == SponsoredContentAsset.TYPE_OUTBRAIN && mWebView != null)
        {
            mWebView.reload();
        }
    }

    @Override
    protected boolean showAd()
    {
        return false;
    }
}
