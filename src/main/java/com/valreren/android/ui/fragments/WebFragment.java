/*
 * Shows an asset's web page in an embedded WebView, with back, forward and open-in-browser
 * buttons. onCreateView inflates the layout, wires the three buttons, configures the WebView and
 * installs a chrome client and a view client. loadData then loads the asset's URL, or reloads the
 * page already shown. Button clicks, progress changes, intercepted links and finished pages all
 * call setupNavBar, so the arrows' enabled state and opacity follow the WebView history. Links
 * either load in place or go to an external browser, depending on the URL and a settings flag.
 */
package com.valreren.android.ui.fragments;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.utilities.AnalyticsManager;

public class WebFragment extends BaseFragment {

    /**
     * Alpha values for ImageView.setAlpha(int) on a 0-255 scale: 255 is fully opaque for an
     * enabled arrow, and 50 is about one fifth opaque so a disabled arrow looks dimmed.
     */
    private static final int BUTTON_NO_TRANSPARENCY = 255;
    private static final int BUTTON_TRANSPARENCY = 50;

    private WebView mWebView;
    private ImageView mBackImage;
    private ImageView mForwardImage;

    public static WebFragment newInstance(Asset asset) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ WEB newInstance(" + asset + ") --- ");
        }

        WebFragment fragment = new WebFragment();

        // The asset handed over here is the one whose URL loadData and the open-in-browser button
        // later use.
        setupFragment(fragment, asset);

        return fragment;
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mMainView = inflater.inflate(R.layout.web_layout, null);

        mBackImage = (ImageView) mMainView.findViewById(R.id.leftArrow);

        // Goes back only when the history allows it, then refreshes both arrows; with no WebView
        // yet the click does nothing.
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugLog.isInDebugMode())
                    DebugLog.v(" +++ onClick(" + view + ") +++ ");

                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }

                    setupNavBar();

                    if (DebugLog.isInDebugMode())
                        DebugLog.v(" --- onClick() --- ");
                }
            }
        });

        mForwardImage = (ImageView) mMainView.findViewById(R.id.rightArrow);

        // Mirrors the back button, using forward history.
        mForwardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugLog.isInDebugMode())
                    DebugLog.v(" +++ onClick(" + view + ") +++ ");

                if (mWebView != null) {
                    if (mWebView.canGoForward()) {
                        mWebView.goForward();
                    }

                    setupNavBar();

                    if (DebugLog.isInDebugMode())
                        DebugLog.v(" --- onClick() --- ");
                }
            }
        });

        ImageView openInBrowser = (ImageView) mMainView.findViewById(R.id.openInBrowser);

        openInBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugLog.isInDebugMode())
                    DebugLog.v(" +++ onClick(" + view + ") +++ ");

                // Prefers the page currently shown; if the WebView has no URL yet (null or empty,
                // both caught by TextUtils.isEmpty), it falls back to the asset's own URL.
                String url = mWebView.getUrl();

                if (TextUtils.isEmpty(url)) {
                    url = mAsset.getUrl();
                }

                SharedUtilities.launchBrowser(getActivity(), url);
            }
        });

        // Get the web view and configure it
        mWebView = (WebView) mMainView.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are on so scripted pages run; wide viewport plus overview
        // mode opens a page zoomed out to fit the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // setDisplayZoomControls only exists from Honeycomb on, so the call is guarded; pinch zoom
        // stays while the on-screen zoom buttons are hidden.
        if (SharedUtilities.getSdkInt() >= SharedUtilities.HONEYCOMB_SDK) {
            settings.setDisplayZoomControls(false);
        }

        // Passing true also clears disk files, so each newly created view fetches pages fresh.
        mWebView.clearCache(true);

        // Track loading progress and update the loading state
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100 and arrives repeatedly during a load; for example 40
                // keeps the loading state via startLoading, and 100 ends it via finishedLoading.
                if (progress >= 100) {
                    finishedLoading();
                } else {
                    startLoading();
                }

                setupNavBar();
            }
        });

        // Detect page loads
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                setupNavBar();
            }

            // Reject pages with invalid SSL certificates
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (DebugLog.isInDebugMode())
                    DebugLog.v(" +++ shouldOverrideUrlLoading(WebView, " + url + ") --- ");

                // URLs the helper treats as external-app links, or any URL when the device-browser
                // setting is on, leave the WebView. The stats call runs only if the launch did not
                // throw, and any exception is logged in debug mode and swallowed.
                if (SharedUtilities.isExternalAppURL(url) || SettingsFragment.useDeviceWebBrowser) {
                    if (DebugLog.isInDebugMode())
                        DebugLog.v("ending the URL to the platform");

                    try {
                        SharedUtilities.launchBrowser(getActivity(), url);

                        AnalyticsManager.statsCall(mAsset);
                    } catch (Exception e) {
                        if (DebugLog.isInDebugMode())
                            DebugLog.e("Error launching external browser", e);
                    }
                } else {
                    if (DebugLog.isInDebugMode())
                        DebugLog.d("Loading URL in the app");

                    view.loadUrl(url);
                }

                setupNavBar();

                // Returning true in both branches tells the WebView the app handled the URL, so it
                // does not load it again itself.
                return true;
            }
        });

        if (DebugLog.isInDebugMode())
            DebugLog.d("WebView User Agent -> " + mWebView.getSettings().getUserAgentString());

        if (DebugLog.isInDebugMode())
            DebugLog.v(" --- onCreate() --- ");

        setupNavBar();

        return mMainView;
    }

    /**
     * Enables an arrow and makes it opaque when that direction has history; otherwise it is
     * disabled and dimmed.
     */
    private void setupNavBar() {
        if (mWebView.canGoBack()) {
            mBackImage.setEnabled(true);
            mBackImage.setAlpha(BUTTON_NO_TRANSPARENCY);
        } else {
            mBackImage.setEnabled(false);
            mBackImage.setAlpha(BUTTON_TRANSPARENCY);
        }

        if (mWebView.canGoForward()) {
            mForwardImage.setEnabled(true);
            mForwardImage.setAlpha(BUTTON_NO_TRANSPARENCY);
        } else {
            mForwardImage.setEnabled(false);
            mForwardImage.setAlpha(BUTTON_TRANSPARENCY);
        }
    }

    /**
     * Answers false to the base class for header text.
     */
    @Override
    protected boolean supportsHeaderText() {
        return false;
    }

    @Override
    public void loadData() {
        // Enters the loading state first; the chrome client leaves it once progress reaches 100.
        startLoading();

        if (mAsset != null && mWebView != null) {
            // A page already shown is reloaded rather than replaced by the asset URL, so a user
            // who followed links stays on the current page.
            if (!TextUtils.isEmpty(mWebView.getUrl())) {
                mWebView.reload();
            } else {
                mWebView.loadUrl(mAsset.getUrl());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the WebView before the fragment's own teardown; the null check covers a
        // fragment whose view was never created.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected boolean showAd() {
        return false;
    }
}
