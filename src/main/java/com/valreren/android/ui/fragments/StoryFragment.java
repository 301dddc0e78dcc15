/*
 * Shows one story: its headline, date, byline, body HTML in a WebView, a swipeable hero strip of
 * images and videos that can hold one ad slot, a list of related stories, and Taboola and Yieldmo
 * ad placements. loadData either rebinds a feed that has not expired or restarts the loader;
 * onLoadFinished stores the feed and calls bindView, which fills every widget and rebuilds the
 * swiper. onActivityCreated must run before bindView, because it looks up the widgets and creates
 * the pager that bindView fills. mediaAssets, mCurrentMediaAsset and mAdIndex are shared by the
 * slider adapter, the pager's touch handling, the tap listener and the ad callbacks. Ad placements
 * follow setUserVisibleHint: they are added while the page is visible to the user and torn down
 * when it is not.
 */
package com.valreren.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.moceanmobile.mast.MASTAdView;
import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.Feed;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.ImageAsset;
import com.valreren.android.library.uberfeed.assets.MediaCount;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.library.uberfeed.assets.VideoAsset;
import com.valreren.android.library.uberfeed.assets.adsystem.AdInterface;
import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;
import com.valreren.android.library.uberfeed.assets.adsystem.BaseAdAsset;
import com.valreren.android.library.uberfeed.feed.AssetFeed;
import com.valreren.android.library.uberfeed.feed.BaseFeed;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;
import com.valreren.android.library.uberfeed.utilities.ImageUrlFactory;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.widget.NetworkImageView;
import com.valreren.android.loaders.FeedLoader;
import com.valreren.android.modules.taboola.Taboola;
import com.valreren.android.modules.yieldmo.YieldMo;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.utilities.AdManager;
import com.valreren.android.utilities.GlobalUtilities;
import com.viewpagerindicator.PageIndicator;

import java.util.List;
import java.util.Map;

/**
 * Loads its Feed through the support LoaderManager callbacks and receives ad results through
 * AdInterface.
 */
@SuppressWarnings("deprecation")
public class StoryFragment extends BaseShareFragment implements LoaderManager.LoaderCallbacks<Feed>, AdInterface {
    /**
     * Matches the start of each HTML paragraph tag in the body, both to count paragraphs and to
     * find where the in-content ad goes.
     */
    private static final String SPLITTER = "<p";

    /**
     * Placement codes passed to addYieldmo to choose between the in-body ad and the footer ad.
     */
    private static final int YIELDMO_IN_CONTENT = 201;
    private static final int YIELDMO_FOOTER = 202;
    /**
     * Swipe directions as checkForAdLoading expects them: a finger moving right (positive dx)
     * heads toward the previous page, so it is DIRECTION_LEFT.
     */
    private static final int DIRECTION_RIGHT = 1;
    private static final int DIRECTION_LEFT = -1;
    private static final int ADS_SUPPORT_SDK = 14; // Minimum SDK for ads inside the media swiper

    private static final int STORY_ASSET_LOADER = 1;
    /**
     * Height for a 16:9 hero image, taken from the screen width when the class loads; a 1080 pixel
     * wide screen gives 1080 / 1.77777778, truncated to 607.
     */
    private static final int HERO_SIZE_HD = (int) ((float) SharedGlobals.sScreenWidth / 1.77777778f);

    // Touch Detectors
    public MotionEvent motionEventDown;
    /**
     * These and motionEventDown hold the most recent down, move and up events seen by
     * CustomViewPager.onTouchEvent.
     */
    public MotionEvent motionEventMove;
    public MotionEvent motionEventUp;
    // Ads
    private int mAdIndex = 0;
    /**
     * Set in onActivityCreated when the SDK level is at least ADS_SUPPORT_SDK; it gates both the
     * ad slot injected into the swiper and the larger minimum hero height.
     */
    private boolean isComplexAdEnabled = false;
    /**
     * Guards against asking AdManager to fill the same ad slot twice; cleared whenever the slider
     * instantiates the ad page.
     */
    private boolean isAdLoading = false;
    /**
     * Starts true, so the pager lets touches reach its children until adLoaded reports an ad whose
     * first child is not a WebView.
     */
    private boolean isWebviewAd = true;
    /**
     * True only while the fragment is visible to the user; bindView checks it so ads are added
     * when data arrives after the page was already shown.
     */
    private boolean loadInStoryAds = false;
    // Views
    protected LayoutInflater mInflater = null;
    /**
     * Parent scroll container that the pager's touch handling tells to stop or resume intercepting
     * touches.
     */
    private ScrollView mScrollView = null;
    /**
     * Built in code in onActivityCreated and added to mAssetHolder instead of being inflated from
     * the layout.
     */
    private CustomViewPager mViewPager = null;
    private FrameLayout mAssetHolder = null;
    private WebView mWebView = null;
    private TextView mHeadline = null;
    private TextView mDate = null;
    private TextView mImageCount = null;
    private TextView mVideoCount = null;
    private TextView mByline = null;

    private LinearLayout mRelatedStory = null;
    private LinearLayout mRelatedStoryContainer = null;

    private FrameLayout mTaboolaHolder = null;
    private FrameLayout mYieldmoFooterHolder = null;

    private PageIndicator mViewPagerIndicator;

    /**
     * Starts as the fragment's argument asset in onCreate and is replaced by the feed's story in
     * bindView.
     */
    private StoryAsset mStoryAsset = null;
    /**
     * The ad slot in the swiper and its page index mAdIndex are both recorded when the slider
     * instantiates the ad page.
     */
    private BaseAdAsset mAdAsset = null;

    /**
     * Images and videos from the story, plus any ad slot injected by AdManager; the slider, the
     * tap listener and the pager's edge check all index into this list.
     */
    private List<Asset> mediaAssets = null;
    /**
     * Related items of type story; RelatedStoryAdapter reads rows from it and the row click hands
     * the whole list on.
     */
    private List<Asset> relatedAssets = null;

    protected String mFontMenuTitle;

    /**
     * Number of pieces the body splits into on SPLITTER; it stays 0 until bindView runs, which
     * keeps the in-content ad out until then.
     */
    private int mParagraphCount = 0;
    /**
     * Page the swiper is on, updated by the indicator's listener and restored when
     * setupMediaSwiper rebuilds the adapter.
     */
    private int mCurrentMediaAsset = 0;

    // Ad Systems
    private Taboola mTaboola = null;
    /**
     * Footer ad view kept so removeYieldmo can destroy it when the page is hidden.
     */
    private YieldMo mYieldmoFooter = null;

    // GestureDetectors
    private GestureDetector mTapGestureDetector = new GestureDetector(getActivity(), new TapGestureListener());

    /**
     * Creates the fragment and hands the asset to setupFragment, which the onCreate code later
     * reads back as mAsset.
     */
    public static StoryFragment newInstance(Asset asset) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ STORY newInstance(" + asset + ") --- ");

        StoryFragment f = new StoryFragment();

        setupFragment(f, asset);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Share data is only filled when the argument is a story; other asset types leave the
        // inherited share fields unchanged.
        if (mAsset instanceof StoryAsset) {
            mStoryAsset = (StoryAsset) mAsset;
            mShareTitle = mStoryAsset.title;

            if (mStoryAsset.share != null) {
                if (DebugLog.isInDebugMode()) DebugLog.v("mStoryAsset.share = " + mStoryAsset.share.toString());
                mShareLink = mStoryAsset.share.url;
            }

            // Shared content is sent as plain text.
            mShareContentType = "text/plain";
        }

        // Title for the font menu item
        mFontMenuTitle = getString(R.string.font_size);

        // Check for font changes
        SettingsFragment.setupFonts(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ STORY onCreateView() --- ");

        mInflater = inflater;
        // Inflated with no parent, so the layout's root parameters are not applied until the
        // fragment manager attaches it.
        mMainView = mInflater.inflate(R.layout.story_layout, null);
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ads inside the media swiper are only turned on for SDK level ADS_SUPPORT_SDK and above.
        if (Build.VERSION.SDK_INT >= ADS_SUPPORT_SDK) {
            isComplexAdEnabled = true;
        }

        // Hero height is at least 250dp when ads may be shown in the swiper
        float _density = getResources().getDisplayMetrics().density;
        int cvsize = HERO_SIZE_HD;
        // When swiper ads are enabled, the hero is raised to at least the medium-rectangle height
        // in pixels (MEDRECTANGLE_HEIGHT times density), so a short 16:9 hero on a narrow screen
        // still fits the ad.
        if (isComplexAdEnabled && cvsize < (BaseAdAsset.MEDRECTANGLE_HEIGHT * _density)) {
            cvsize = (int) (_density * BaseAdAsset.MEDRECTANGLE_HEIGHT);
        }

        // Widgets
        mScrollView = (ScrollView) mMainView.findViewById(R.id.scrollView);

        mAssetHolder = (FrameLayout) mMainView.findViewById(R.id.assets);
        // Passes the activity as context; the pager is the only child added to the asset holder
        // here.
        mViewPager = new CustomViewPager(getActivity());
        mAssetHolder.addView(mViewPager);

        // Set hero size
        mViewPager.getLayoutParams().height = cvsize;

        // Kept hidden until setupMediaSwiper finds at least one media item.
        mViewPager.setVisibility(View.GONE);

        if (DebugLog.isInDebugMode()) DebugLog.v("StoryFragment onActivityCreated() mViewPager: " + mViewPager);

        // Page indicator keeps track of the current media asset
        mViewPagerIndicator = (PageIndicator) mMainView.findViewById(R.id.indicator);
        // The listener is set on the indicator, so page changes only reach mCurrentMediaAsset
        // after setupMediaSwiper calls setViewPager, which happens when there are two or more
        // items.
        mViewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentMediaAsset = position;
                if (DebugLog.isInDebugMode()) DebugLog.v("SWIPER onPageSelected() mCurrentMediaAsset: " + mCurrentMediaAsset);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Related stories
        mRelatedStory = (LinearLayout) mMainView.findViewById(R.id.related_stories);
        mRelatedStoryContainer = (LinearLayout) mMainView.findViewById(R.id.related_stories_container);
        // Hidden until bindView adds at least one related story.
        mRelatedStory.setVisibility(View.GONE);

        // Webview
        mWebView = (WebView) mMainView.findViewById(R.id.webview_story_body);
        // The WebView gets the theme's background instead of its default white.
        mWebView.setBackgroundColor(getResources().getColor(R.color.theme_webview));

        // Header
        mImageCount = (TextView) mMainView.findViewById(R.id.list_menu_item_gallery_text_view);
        // Count badges are hidden by hiding their parent views; bindView shows them only for
        // counts above zero.
        mImageCount.setText("");
        ((View) mImageCount.getParent()).setVisibility(View.GONE);
        mVideoCount = (TextView) mMainView.findViewById(R.id.list_menu_item_video_text_view);
        ((View) mVideoCount.getParent()).setVisibility(View.GONE);
        mVideoCount.setText("");
        mByline = (TextView) mMainView.findViewById(R.id.byline);
        mByline.setText("");
        mByline.setVisibility(View.GONE);

        mHeadline = (TextView) mMainView.findViewById(R.id.title);
        mHeadline.setText("");
        mDate = (TextView) mMainView.findViewById(R.id.date);
        mDate.setText("");

        // AdSystem setup
        mTaboolaHolder = (FrameLayout) mMainView.findViewById(R.id.taboola);
        // Ad holders are only looked up here; addTaboola and addYieldmo fill them later.
        mYieldmoFooterHolder = (FrameLayout) mMainView.findViewById(R.id.yieldmo_footer);
    }

    /**
     * Add the Android Option Menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onCreateOptionsMenu(" + menu + ", " + inflater + ") --- ");

        super.onCreateOptionsMenu(menu, inflater);
        // The font item is only added while the inherited bIsVisible flag is set, so only the
        // visible story in a pager offers it.
        if (bIsVisible) {
            MenuItem chfont = menu.add(mFontMenuTitle);
            chfont.setIcon(R.drawable.font);
            // Show-as-action 0 keeps the item in the overflow menu instead of the action bar.
            MenuItemCompat.setShowAsAction(chfont, 0);
        }
    }

    @Override
    public void onResume() {
        // Resets the one-shot pass-through set by the tap listener, so the pager again intercepts
        // touches on non-WebView ads.
        mViewPager.enableClick = false;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed here, before the superclass tears the fragment down.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Handles the font menu item, the rest goes to the superclass
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onOptionsItemSelected(" + item + ") --- ");

        // The item was added without an id, so it is matched by its title; the event still goes on
        // to the superclass either way.
        if (item.getTitle().equals(mFontMenuTitle) && bIsVisible) {
            changeFont();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean supportsHeaderText() {
        return false;
    }

    protected void changeFont() {
        try {
            final Context context = getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(getString(R.string.change_font_size));

            // The index the user picks in SettingsFragment.sFontStrings is the value saved as the
            // font preference.
            builder.setItems(SettingsFragment.sFontStrings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    SettingsFragment.saveFontPreference(context, item);

                    dialog.dismiss();

                    // The activity is fetched again when the item is clicked, so a dialog that
                    // outlives its fragment does not refresh a null activity.
                    BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getActivity();
                    if (fragmentActivity != null) {
                        fragmentActivity.refreshScreen();
                    }
                }
            });

            builder.create().show();
        } catch (Exception ex) {
            DebugLog.ex("Error", ex);
        }
    }

    /**
     * Creates the feed loader for the story asset
     */
    public Loader<Feed> onCreateLoader(int id, Bundle args) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onCreateLoader(" + id + ", " + args + ") --- ");

        // Appends the image size request to the asset's URL; with no asset the loader gets an
        // empty URL.
        String url = (mAsset != null ? mAsset.getUrl() + ImageUrlFactory.sREQUESTSIZES : "");

        return new FeedLoader<Feed>(getActivity(), url, Feed.class);
    }

    public void onLoadFinished(Loader<Feed> loader, Feed assetFeed) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onLoadFinished(" + loader + ", " + assetFeed + ") --- ");
        // A null feed or one that reports an error goes to loadingError and leaves the current
        // mFeed in place.
        if (assetFeed == null || assetFeed.hasError()) {
            loadingError(assetFeed);
        } else {
            mFeed = assetFeed;

            // Only AssetFeed results are bound to the views; any BaseFeed still passes its weather
            // info on.
            if (assetFeed instanceof AssetFeed) {
                bindView((AssetFeed) assetFeed);
            }

            if (mFeed instanceof BaseFeed) {
                GlobalUtilities.updateWeatherBug(((BaseFeed) mFeed).wxInfo);
            }

            // All done!
            finishedLoading();
        }
    }

    /**
     * Takes all data from the feed and populates the view
     */
    private void bindView(AssetFeed assetFeed) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ bindView(" + assetFeed + ") --- ");
        // Nothing is bound unless the feed's item is a story, so other item types leave the views
        // as they were.
        if (assetFeed != null && assetFeed.assetItem instanceof StoryAsset) {
            mStoryAsset = (StoryAsset) assetFeed.assetItem;

            if (DebugLog.isInDebugMode()) DebugLog.v("mStoryAsset = " + mStoryAsset);

            // Adds the placements now if the page became visible before the data arrived;
            // otherwise setUserVisibleHint adds them later.
            if (loadInStoryAds) {
                addTaboola(mTaboolaHolder, mStoryAsset);
                addYieldmo(YIELDMO_FOOTER, mStoryAsset);
            }

            // mediaAssets is built from the story's related assets filtered by the image and video
            // types, starting at 0.
            mediaAssets = filterAssetsByType(mStoryAsset.relatedAssets, 0, "image", "video");
            if (isComplexAdEnabled) {
                // AdManager adds an ad slot to the media list only when swiper ads are enabled;
                // that slot later becomes the ad page in StoryAssetSlider.
                AdManager.injectAdSpace(getActivity(), mediaAssets, BaseAdAsset.AD_PLACEMENT_RECTANGLE);
            }

            if (DebugLog.isInDebugMode()) DebugLog.v("mediaAssets = " + mediaAssets);

            // Must run after mediaAssets is rebuilt, since the new adapter reads the list.
            setupMediaSwiper();

            // bindView can run more than once, for example when loadData rebinds a cached feed, so
            // old related rows are cleared first.
            mRelatedStoryContainer.removeAllViews();

            // The delimiter to split the body paragraphs by ---
            String[] paragraphs = mStoryAsset.body.split(SPLITTER);
            // split cuts around each "<p", so a body "<p>A</p><p>B</p>" gives three pieces (an
            // empty one, then one per paragraph).
            mParagraphCount = paragraphs.length;
            updateWebViewSettings(mWebView.getSettings());
            // Settings go on before the data is loaded, so the text size and JavaScript apply to
            // the first render.
            updateWebViewData(mWebView, getFormattedStoryText());

            // With the count rule above, four or more pieces means a body that starts with "<p"
            // has at least three paragraphs.
            if (loadInStoryAds && mParagraphCount >= 4) addYieldmo(YIELDMO_IN_CONTENT, mStoryAsset);

            mHeadline.setText(mStoryAsset.title);
            mDate.setText(mStoryAsset.publishDate);

            // The byline stays hidden when empty; it is shown only when there is text.
            if (!TextUtils.isEmpty(mStoryAsset.byline)) {
                mByline.setVisibility(View.VISIBLE);
                mByline.setText(mStoryAsset.byline);
            }

            MediaCount mediaCount = mStoryAsset.mediaCount;

            // With no media count, the badges keep the hidden state set in onActivityCreated.
            if (mediaCount != null) {
                if (mediaCount.image > 0) {
                    ((View) mImageCount.getParent()).setVisibility(View.VISIBLE);
                    mImageCount.setText("" + mediaCount.image);
                } else {
                    ((View) mImageCount.getParent()).setVisibility(View.GONE);
                }

                if (mediaCount.video > 0) {
                    ((View) mVideoCount.getParent()).setVisibility(View.VISIBLE);
                    mVideoCount.setText("" + mediaCount.video);
                } else {
                    ((View) mVideoCount.getParent()).setVisibility(View.GONE);
                }
            }

            RelatedStoryAdapter rAdapter = new RelatedStoryAdapter();
            // Each divider is a full-width row one pixel high.
            LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            int rSize;

            relatedAssets = filterAssetsByType(mStoryAsset.relatedAssets, 0, "story");
            rSize = relatedAssets.size();
            for (int i = 0; i < rSize; ++i) {
                // The section is made visible inside the loop, so it only appears when there is at
                // least one related story.
                mRelatedStory.setVisibility(View.VISIBLE);
                // Rows come straight from the adapter's getView with no view to reuse, so each
                // call inflates a new row.
                mRelatedStoryContainer.addView(rAdapter.getView(i, null, null));

                LinearLayout div = new LinearLayout(getActivity().getApplicationContext());
                div.setBackgroundColor(getResources().getColor(R.color.theme_subbase));
                mRelatedStoryContainer.addView(div, divParams);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void updateWebViewSettings(WebSettings settings) {
        if (settings != null) {
            if (DebugLog.isInDebugMode()) DebugLog.v("FONT SettingsActivity.webviewTextSize = " + SettingsFragment.webviewTextSize);
            // The text size comes from SettingsFragment.webviewTextSize, the value the font
            // dialog's choice feeds into.
            settings.setTextSize(SettingsFragment.webviewTextSize);
            // JavaScript is needed for the Yieldmo script that addYieldmo inserts into the body.
            settings.setJavaScriptEnabled(true);
        }
    }

    private void updateWebViewData(WebView webView, String data) {
        // A null base URL loads the HTML with no origin for relative links.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    private String getFormattedStoryText() {
        final String textColor = getResources().getString(R.color.theme_text);
        // A 9 character color string such as "#ff333333" loses its first three characters, leaving
        // "333333"; any other length is used as it is.
        final String textColorStripped = (textColor.length() == 9 ? textColor.substring(3, textColor.length()) : textColor);

        String formatting = "<style type='text/css'> body {margin:0; padding:0; line-height:1.4em; color:" + textColorStripped
                + "; word-wrap:break-word; } p {padding-top:0.5em; padding-bottom:0.5em; margin:0;}</style>";
        final StringBuilder sb = new StringBuilder();
        sb.append(formatting);

        if (!TextUtils.isEmpty(mStoryAsset.dateline)) {
            // A non-empty dateline is put in bold before the body and followed by an em dash.
            sb.append("<strong>").append(mStoryAsset.dateline).append(" &mdash;").append("</strong> ");
        }

        sb.append(mStoryAsset.body);

        return sb.toString();
    }

    private void addYieldmo(int placement, StoryAsset storyAsset) {
        if (DebugLog.isInDebugMode()) DebugLog.v("addYieldmo()");

        String adId;
        AdSystemData adSystemData = null;

        if (storyAsset != null) {
            adSystemData = storyAsset.getAdSystemData();
        }

        // The story's own ad data must enable Yieldmo, and the startup ad configuration must hold
        // Yieldmo ids, before any placement is built.
        if (adSystemData != null && adSystemData.yieldmo != null && adSystemData.yieldmo.enabled) {
            AdSystems adSystems = GlobalUtilities.getAdSystems();
            if (adSystems != null && adSystems.yieldmo != null) {

                switch (placement) {
                    case YIELDMO_IN_CONTENT:
                        adId = adSystems.yieldmo.content_id;
                        // The in-content ad needs a content id and the WebView; otherwise the body
                        // is left as it is.
                        if (!TextUtils.isEmpty(adId) && mWebView != null) {

                            // The page is rebuilt from the story text each time, so a repeat call
                            // replaces an earlier insertion instead of adding a second ad.
                            String body = getFormattedStoryText();

                            String yieldmoDiv = String
                                    .format("<div id='%s' class='ym'></div><script type='text/javascript'>(function (e, t) {if (t.ym === void 0) {t.ym = '';var m = e.createElement('script');m.type = 'text/javascript', m.async = !0, m.src = 'https://static.yieldmo.com/ym.min.js', (e.getElementsByTagName('head')[0] || e.getElementsByTagName('body')[0]).appendChild(m)} else t.ym instanceof String || void 0 === t.ym.chkPls || t.ym.chkPls()})(document, window);</script>",
                                            adId);

                            // The ad goes in front of the second paragraph
                            int firstIndex = body.indexOf(SPLITTER, 0) + SPLITTER.length();
                            // firstIndex points just past the first "<p", so secondIndex is the
                            // start of the second paragraph; if the body has no "<p" at all,
                            // firstIndex becomes -1 + 2 = 1 and the search simply starts at index
                            // 1.
                            int secondIndex = body.indexOf(SPLITTER, firstIndex);

                            StringBuilder sb = new StringBuilder();
                            // With fewer than two paragraph tags there is no insertion point, and
                            // the body is reloaded without the ad.
                            if (secondIndex != -1) {
                                sb.append(body.substring(0, secondIndex)).append(yieldmoDiv).append(body.substring(secondIndex, body.length()));
                            } else {
                                sb.append(body);
                            }

                            updateWebViewData(mWebView, sb.toString());
                        }
                        break;
                    case YIELDMO_FOOTER:
                        adId = adSystems.yieldmo.footer_id;

                        // A new footer view is built on each call, and the holder is cleared so
                        // only the latest one is shown.
                        if (mYieldmoFooterHolder != null && !TextUtils.isEmpty(adId)) {
                            mYieldmoFooter = new YieldMo(getActivity());
                            mYieldmoFooter.load(adId);
                            mYieldmoFooter.setContentDescription(getResources().getString(R.string.ad_yieldmo_footer));
                            mYieldmoFooterHolder.removeAllViews();
                            mYieldmoFooterHolder.addView(mYieldmoFooter);
                        }
                        break;
                }

            }
        }
    }

    private void removeYieldmo(FrameLayout frameLayout, YieldMo yieldmo) {
        if (DebugLog.isInDebugMode()) DebugLog.v("removeYieldmo()");

        // Destroys the given view first and then clears the holder; either argument may be null.
        if (yieldmo != null) {
            yieldmo.destroy();
        }

        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    private void removeTaboola(FrameLayout frameLayout) {
        if (DebugLog.isInDebugMode()) DebugLog.v("removeTaboola(frameLayout: " + frameLayout + ")");

        // Taboola uses the field rather than a parameter, so it always destroys the most recently
        // created view.
        if (mTaboola != null) {
            mTaboola.destroy();
        }

        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    private void addTaboola(FrameLayout frameLayout, StoryAsset storyAsset) {
        if (DebugLog.isInDebugMode()) DebugLog.v("addTaboola(frameLayout: " + frameLayout + ", storyAsset: " + storyAsset + ")");

        // Needs both a holder and a story; without them the holder is left untouched.
        if (frameLayout != null && storyAsset != null) {

            // The holder is cleared before the config checks, so a call that finds no valid config
            // still removes the old view.
            frameLayout.removeAllViews();

            AdSystemData adSystemData = storyAsset.getAdSystemData();
            AdSystems adSystems = GlobalUtilities.getAdSystems();

            // Check for values from startup
            if (adSystems != null && adSystems.taboola != null) {
                String apikey = adSystems.taboola.apiKey;
                String publisherid = adSystems.taboola.publisherId;
                String header = adSystems.taboola.header;
                int count = adSystems.taboola.count;
                Map<String, Object> customParams = adSystems.taboola.customParams;

                // The startup values are required: an API key, a publisher id and a count above
                // zero.
                if (!TextUtils.isEmpty(apikey) && !TextUtils.isEmpty(publisherid) && count > 0) {
                    // Values set in the feed override the startup values
                    if (adSystemData != null && adSystemData.taboola != null) {
                        if (!TextUtils.isEmpty(adSystemData.taboola.header)) {
                            header = adSystemData.taboola.header;
                        }

                        // A feed count of -1 means keep the startup count; any other value,
                        // including zero, replaces it.
                        if (adSystemData.taboola.count != -1) {
                            count = adSystemData.taboola.count;
                        }

                        // The feed's custom parameters are put into the startup map, replacing
                        // entries with the same keys.
                        if (adSystemData.taboola.customParams != null) {
                            customParams.putAll(adSystemData.taboola.customParams);
                        }
                    }

                    // The view is added to the holder before it is configured and load is called
                    // last, after size, parameters, user id and header are set.
                    mTaboola = new Taboola(getActivity(), apikey, publisherid, count, storyAsset.webUrl);
                    frameLayout.addView(mTaboola);
                    mTaboola.setThumbnailSize(getResources().getDimensionPixelSize(R.dimen.list_menu_item_thumbnail_width),
                            getResources().getDimensionPixelSize(R.dimen.list_menu_item_thumbnail_height));
                    mTaboola.setCustomParams(customParams);
                    mTaboola.setUserId(SharedGlobals.sCLIENTID);
                    mTaboola.setHeaderText(header);
                    mTaboola.load();
                }
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ setMenuVisibility(" + menuVisible + ") --- ");

        super.setMenuVisibility(menuVisible);
        // Becoming visible makes the pager adapter refresh its pages, if an adapter exists yet.
        if (menuVisible == true && mViewPager != null) {
            if (mViewPager.getAdapter() != null) {
                mViewPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This flag lets a later bindView add the ads itself if the data was not bound yet.
            loadInStoryAds = true;
            addTaboola(mTaboolaHolder, mStoryAsset);
            addYieldmo(YIELDMO_FOOTER, mStoryAsset);

            // mParagraphCount is still 0 before bindView, so the in-content ad waits for bindView
            // in that case.
            if (mParagraphCount >= 4) addYieldmo(YIELDMO_IN_CONTENT, mStoryAsset);

        } else {
            // Hiding removes the Taboola and footer views; the in-content ad stays in the
            // WebView's HTML.
            loadInStoryAds = false;
            removeTaboola(mTaboolaHolder);
            removeYieldmo(mYieldmoFooterHolder, mYieldmoFooter);
        }
    }

    private void setupMediaSwiper() {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ SWIPER setupMediaSwiper() --- ");

        try {
            // Throws if mediaAssets was never built; the catch below only logs it.
            int count = mediaAssets.size();

            if (count > 0) {
                if (DebugLog.isInDebugMode()) DebugLog.v("SWIPER mCurrentMediaAsset = " + mCurrentMediaAsset);
                mViewPager.setVisibility(View.VISIBLE);
                // Clearing the adapter first makes the pager drop every old page before the new
                // adapter instantiates them again.
                mViewPager.setAdapter(null);
                mViewPager.setAdapter(new StoryAssetSlider());
                // Restores the page the user was on, for example after adFailed rebuilds the
                // swiper without the ad.
                mViewPager.setCurrentItem(mCurrentMediaAsset);

                // The indicator is only attached when there are two or more items to page through.
                if (count > 1) {
                    mViewPagerIndicator.setViewPager(mViewPager);
                    mViewPagerIndicator.setCurrentItem(mCurrentMediaAsset);
                }
            } else {
                mViewPager.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            DebugLog.ex("Error", ex);
        }
    }

    public void onLoaderReset(Loader<Feed> loader) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onLoaderReset(" + loader + ") --- ");
        // A reset loader only ends the loading state; the views keep what they last showed.
        finishedLoading();
    }

    public void loadData() {
        startLoading();

        // First check if it's already bound, if so, we can skip the load
        if (!hasDataExpired() && mFeed instanceof AssetFeed) {
            finishedLoading();
            bindView((AssetFeed) mFeed);
        } else {
            // restartLoader drops any earlier load for this id, so a new request is always made.
            getLoaderManager().restartLoader(STORY_ASSET_LOADER, null, this);
        }
    }

    public void checkForAdLoading(int direction) {
        // Loads the ad when a swipe is heading to its page: with the ad at index 3 and the user on
        // page 2, a rightward swipe (direction +1) gives 3 and the ad is requested once.
        if (mCurrentMediaAsset + direction == mAdIndex && mAdAsset != null && !isAdLoading) {
            isAdLoading = true;
            AdManager.updateAdView(getActivity(), mAdAsset.adFrame, mAsset, mAdAsset);
        }
    }

    /** START AdInterface Methods **/

    @Override
    public void adLoaded(int adSystemType, View adView) {
        if (DebugLog.isInDebugMode()) DebugLog.d("adLoaded(type: " + adSystemType + ") --- ");

        // Only MASTAdView results change touch handling: a WebView as first child keeps touches
        // passing through to the ad.
        if (adView instanceof MASTAdView) {
            if (((MASTAdView) adView).getChildAt(0) != null && ((MASTAdView) adView).getChildAt(0) instanceof WebView) {
                isWebviewAd = true;
            } else {
                isWebviewAd = false;
            }
        }
    }

    @Override
    public void adFailed(int adSystemType) {
        if (DebugLog.isInDebugMode()) DebugLog.d("adFailedToLoad(type: " + adSystemType + ") --- ");
        // Only AdMarvel failures remove the slot, and only if the item at mAdIndex is still an ad,
        // so a shifted list is not cut wrongly.
        if (adSystemType == BaseAdAsset.SYSTEM_TYPE_ADMARVEL && mediaAssets.size() > mAdIndex && mediaAssets.get(mAdIndex) instanceof BaseAdAsset) {
            mediaAssets.remove(mAdIndex);
            // The pager is told about the removal and then rebuilt from the shorter list.
            mViewPager.getAdapter().notifyDataSetChanged();
            setupMediaSwiper();
        }
    }

    /** END AdInterface Methods **/

    /** START ViewPager Class and Slider **/

    public class CustomViewPager extends ViewPager {
        /**
         * Media count, refreshed on each intercept, so onTouchEvent can tell when the last page is
         * showing.
         */
        int size = 0;
        float x1 = 0, x2 = 0, y1 = 0, y2 = 0, dx = 0, dy = 0;
        /**
         * When true the pager intercepts normally; the tap listener sets it to pass one tap
         * through to a non-WebView ad.
         */
        public boolean enableClick = false;

        public CustomViewPager(Context context) {
            super(context);
        }

        public CustomViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            size = mediaAssets.size();
            // Returning true keeps every touch on the pager itself, so a non-WebView ad gets no
            // touches unless enableClick is set.
            return (enableClick || isWebviewAd) ? super.onInterceptTouchEvent(ev) : true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The tap detector sees every event first, so taps are detected while the pager still
            // handles swipes.
            mTapGestureDetector.onTouchEvent(ev);

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On touch down the scroll view may not steal the gesture until the direction
                    // is known.
                    motionEventDown = ev;
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                    x1 = ev.getX();
                    y1 = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    motionEventUp = ev;
                    // Lifting the finger hands touch control back to the scroll view.
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    motionEventMove = ev;
                    x2 = ev.getX();
                    y2 = ev.getY();
                    dx = x2 - x1;
                    dy = y2 - y1;
                    // A mostly horizontal move stays with the pager; a mostly vertical one goes
                    // back to the scroll view.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        mScrollView.requestDisallowInterceptTouchEvent(true);

                        int direction;
                        if (dx > 0) {
                            // Swiping toward the previous page on the first page lets the scroll
                            // view take the touch, since there is nothing to page to.
                            direction = DIRECTION_LEFT;
                            if (mCurrentMediaAsset == 0) {
                                mScrollView.requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            direction = DIRECTION_RIGHT;
                            // Likewise, swiping forward on the last page lets the scroll view take
                            // the touch.
                            if ((size - 1) == mCurrentMediaAsset) {
                                mScrollView.requestDisallowInterceptTouchEvent(false);
                            }
                        }

                        // Every horizontal move checks whether the next page in that direction is
                        // the ad and starts loading it early.
                        checkForAdLoading(direction);
                    } else {
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                    }

                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
            }

            return super.onTouchEvent(ev);
        }
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (DebugLog.isInDebugMode()) DebugLog.d("onSingleTapConfirmed(MotionEvent: " + e + ") --- ");
            // Uses the pager's own current item, which is kept even when the indicator is not
            // attached.
            Asset mediaAsset = mediaAssets.get(mViewPager.getCurrentItem());

            if (!(mediaAsset instanceof BaseAdAsset)) {
                // Media pages open through the inherited startActivity.
                startActivity(mediaAsset, 0, null);
            } else {
                // A tap on a WebView ad already reaches it; for other ads the pager allows
                // intercepting once and sends the tap again.
                if (!isWebviewAd) {
                    mViewPager.enableClick = true;
                    mViewPager.dispatchTouchEvent(e);
                }
            }

            return true;
        }
    }

    /**
     * Adapter for the image slider
     */
    class StoryAssetSlider extends PagerAdapter {
        public StoryAssetSlider() {
            if (DebugLog.isInDebugMode()) DebugLog.v(" +++ SWIPER StoryAssetSlider +++ ");
        }

        @Override
        public int getCount() {
            // Before bindView builds the list the slider shows no pages.
            return mediaAssets != null ? mediaAssets.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page's root view itself.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (DebugLog.isInDebugMode()) DebugLog.v("SWIPER StoryFragment instantiateItem(position: " + position + ") --- ");
            View view = null;

            // Pages can be built after onCreateView's inflater is gone, so one is taken from the
            // activity when needed.
            if (mInflater == null) {
                mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            if (DebugLog.isInDebugMode()) DebugLog.v("SWIPER StoryFragment instantiateItem() mediaAsset: " + mediaAssets.get(position) + " --- ");
            ImageView imageView = null;
            Asset mediaAsset = mediaAssets.get(position);

            // Images and videos share the thumbnail look but use different layouts; ad pages get
            // no image view.
            if (mediaAsset instanceof ImageAsset) {
                view = mInflater.inflate(R.layout.image_thumbnail_layout, null);
                view.setContentDescription(getString(R.string.story_media_asset_item_dynamic_description) + position);
                imageView = (ImageView) view.findViewById(R.id.thumbnailImageView);
            } else if (mediaAsset instanceof VideoAsset) {
                view = mInflater.inflate(R.layout.video_thumbnail_layout, null);
                view.setContentDescription(getString(R.string.story_media_asset_item_dynamic_description) + position);
                imageView = (ImageView) view.findViewById(R.id.thumbnailImageView);
            } else if (mediaAsset instanceof BaseAdAsset) {
                view = mInflater.inflate(R.layout.ad_rectangle_layout, null);
                view.setContentDescription(getString(R.string.ad_banner_cc_description));
                // Records where the ad sits and marks it not loading, so it can be requested again
                // for this new page view.
                mAdIndex = position;
                isAdLoading = false;
                mAdAsset = (BaseAdAsset) mediaAsset;
                mAdAsset.mAdInterface = StoryFragment.this;
                mAdAsset.adFrame = (FrameLayout) view;
                // The ad is filled at once only if the user is already on its page; otherwise
                // checkForAdLoading fills it when a swipe heads there.
                if (mCurrentMediaAsset == mAdIndex && !isAdLoading) {
                    isAdLoading = true;
                    AdManager.updateAdView(getActivity(), mAdAsset.adFrame, mAsset, mAdAsset);
                }
            }

            // Thumbnails are requested in the "large" size; for ad pages imageView is still null.
            showImage(imageView, mediaAssets.get(position), "large");

            ((ViewPager) container).addView(view);

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (DebugLog.isInDebugMode()) DebugLog.d("+++ SWIPER StoryFragment destroyItem(" + position + ") --- ");

            try {
                View view = (View) object;
                // Any image load still running for the page is cancelled before the page is
                // removed.
                ImageView imageView = (ImageView) view.findViewById(R.id.thumbnailImageView);
                cancelImage(imageView);

                ((ViewPager) container).removeView(view);
            } catch (Exception ex) {
                DebugLog.ex("Error", ex);
            }
        }
    }

    /**
     * Slide item layout for RelatedStories
     */
    public class RelatedStoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // These methods give back fixed values; bindView calls getView directly for each
            // position rather than attaching the adapter to a list.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (DebugLog.isInDebugMode()) DebugLog.v(" +++ getView(position: " + position + ") --- ");

            View view = convertView;

            // Inflate a new view when none is passed in
            if (view == null) {
                // With no view to reuse, a row is inflated with padding removed and the selector
                // set on its first child.
                view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_menu_item_sidekick_layout, null);
                view.setPadding(0, 0, 0, 0);
                ((ViewGroup) view).getChildAt(0).setBackgroundResource(R.drawable.custom_selector);
            }

            // Non-story items come back as the bare inflated row with nothing filled in.
            Asset tempAsset = relatedAssets.get(position);
            if (tempAsset instanceof StoryAsset) {
                StoryAsset asset = (StoryAsset) tempAsset;

                // Thumbnails
                NetworkImageView image = (NetworkImageView) view.findViewById(R.id.list_menu_item_thumbnail);
                // The old drawable is cleared before the "small" thumbnail loads.
                image.setImageDrawable(null);
                showImage(image, asset, "small");

                // Text
                final TextView headline = (TextView) view.findViewById(R.id.list_menu_item_title);
                headline.setMinLines(1);
                headline.setPadding(0, 0, 0, (int) getActivity().getResources().getDimension(R.dimen.global_layout_padding));
                headline.setText(asset.title);
                headline.setContentDescription(getString(R.string.story_related_stories_item_title_dynamic_description) + position);

                final TextView date = (TextView) view.findViewById(R.id.list_menu_item_date);
                date.setText("" + asset.publishDate);
                date.setContentDescription(getString(R.string.story_related_stories_item_date_dynamic_description) + position);

                final TextView imageCount = (TextView) view.findViewById(R.id.list_menu_item_gallery_text_view);
                ((View) imageCount.getParent()).setVisibility(View.GONE);
                final TextView videoCount = (TextView) view.findViewById(R.id.list_menu_item_video_text_view);
                ((View) videoCount.getParent()).setVisibility(View.GONE);

                MediaCount mediaCounts = asset.mediaCount;

                if (mediaCounts != null) {
                    if (mediaCounts.image > 0) {
                        ((View) imageCount.getParent()).setVisibility(View.VISIBLE);
                        imageCount.setText("" + mediaCounts.image);
                    } else {
                        ((View) imageCount.getParent()).setVisibility(View.GONE);
                    }

                    if (mediaCounts.video > 0) {
                        ((View) videoCount.getParent()).setVisibility(View.VISIBLE);
                        videoCount.setText("" + mediaCounts.video);
                    } else {
                        ((View) videoCount.getParent()).setVisibility(View.GONE);
                    }
                }

                // A click opens the pager activity over the whole related list, starting at this
                // row's position.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startViewPagerActivity(relatedAssets, position);
                    }
                });
                view.setClickable(true);
                view.setContentDescription(getString(R.string.story_related_stories_item_dynamic_description) + position);
            }

            return view;
        }
    }

    /** END related story ListView and Adapter **/

}
