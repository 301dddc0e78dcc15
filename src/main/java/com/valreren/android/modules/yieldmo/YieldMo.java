/*
 * A ViewGroup that hosts one JavaScript-enabled WebView and fills it with an HTML snippet built
 * from mYeildMoJS. The constructor creates and adds the WebView, load writes the snippet with the
 * given placement key, and destroy releases the WebView when the view is finished. Links the page
 * tries to open go to the system as view intents and do not load inside the WebView. Measurement
 * sizes the group to its first child, which is the WebView added in the constructor.
 */
package com.valreren.android.modules.yieldmo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class YieldMo extends ViewGroup {

    /**
     * Format template with a single %s, which load fills with the placement key to become the id
     * of the div the script targets.
     */
    public static final String mYeildMoJS = "<div id='%s' class='ym'></div><script type='text/javascript'>(function (e, t) {if (t.ym === void 0) {t.ym = '';var m = e.createElement('script');m.type = 'text/javascript', m.async = !0, m.src = 'http://static.yieldmo.com/ym.min.js', (e.getElementsByTagName('head')[0] || e.getElementsByTagName('body')[0]).appendChild(m)} else t.ym instanceof String || void 0 === t.ym.chkPls || t.ym.chkPls()})(document, window);</script>";

    private WebView mWebView = null;

    public YieldMo(Context context) {
        super(context);

        mWebView = setupWebView(context);

        addView(mWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView setupWebView(final Context context) {
        WebView webView = new WebView(context);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true stops the WebView from loading the URL itself, so the intent
                // above is the only handling; if parsing or starting the activity throws, the
                // trace is printed and the link does nothing.
                return true;
            }
        });

        return webView;
    }

    public void load(String placementKey) {
        // A null or empty key loads nothing and leaves the WebView as it was.
        if (mWebView != null && !TextUtils.isEmpty(placementKey)) {
            // Older platforms load through loadDataWithBaseURL with a null base URL and newer ones
            // use loadData; both pass the same formatted HTML as UTF-8.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mWebView.loadDataWithBaseURL(null,
                        String.format(mYeildMoJS, placementKey), "text/html",
                        "UTF-8", null);
            } else {
                mWebView.loadData(String.format(mYeildMoJS, placementKey),
                        "text/html", "UTF-8");
            }
        }
    }

    public void destroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Do nothing since we don't need to layout anything
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int maxWidth = 0;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);

                // Only child index 0 sets the size: a visible WebView measured at 320 by 50 makes
                // the group 320 by 50, and if that child is GONE the group measures 0 by 0.
                if (i == 0) {
                    maxHeight = child.getMeasuredHeight();
                    maxWidth = child.getMeasuredWidth();
                }

                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());

            }
        }

        setMeasuredDimension(maxWidth, maxHeight);
    }
}
