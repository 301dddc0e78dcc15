/*
 * Chooses, requests and displays ads in a FrameLayout. It tries the Mocean SDK first and falls
 * back to AdMarvel when no positive Mocean zone is configured or Mocean reports a failure. init
 * must run first: it marks the manager ready and fills the static app-store URL, device id and
 * advertising id that Mocean requests read. The advertising id is filled later by a background
 * thread. updateAdView builds both views, attaches listeners that report to the BaseAdAsset's
 * interface and put the winning view into the frame, then starts the Mocean call. Other helpers
 * insert ad placeholders into feed lists and merge targeting parameters.
 */
package com.valreren.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.moceanmobile.mast.MASTAdView;
import com.moceanmobile.mast.MASTAdViewDelegate;
import com.galrevex.kdfw.R;
import com.renreto.ble.NearcatConnect;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.adsystem.AdSystemData;
import com.valreren.android.library.uberfeed.assets.adsystem.BaseAdAsset;
import com.valreren.android.library.uberfeed.feed.WxInfo;
import com.valreren.android.library.uberfeed.feed.misc.AdSystems;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.library.utilities.SharedUtilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdManager
{
  private static final String INITIALIZATION_EXCEPTION_MESSAGE = "AdManager not initialized. Call AdManager.init() on application start up.";

  private AdManager()
  {
  }

  /**
   * Call on application start up.
   *
   * @param context - {@link android.content.Context}
   */
  public static void init(Context context)
  {
    DebugLog.v("init()");
    // Set before the setup steps. While it is false, updateAdView throws
    // ManagerNotInitializedException. Ads requested right after init may go out without an
    // advertising id, because that id arrives later from a thread.
    initialized = true;
    setupAppStoreDownloadUrl(context);
    setupAdvertisingId();
    setupDeviceId();
  }

  public static void updateAdView(Activity context, FrameLayout adFrame, Asset asset)
  {
    // Passing null makes the four-argument overload build a banner-placement BaseAdAsset bound to
    // adFrame.
    updateAdView(context, adFrame, asset, null);
  }

  public static void updateAdView(Activity context, FrameLayout adFrame, Asset asset, BaseAdAsset baseAdAsset)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d(" +++ ADS updateAdView --- ");
    }

    if(!initialized) throw new ManagerNotInitializedException(INITIALIZATION_EXCEPTION_MESSAGE);

    // If context, asset or adFrame is null, the call does nothing.
    if ((context != null) & (asset != null) && adFrame != null)
    {
      if (TextUtils.isEmpty(adFrame.getContentDescription())) adFrame.setContentDescription(context.getString(R.string.ad_banner_description));

      // Both SDK views are created on every call, and the listeners decide which one ends up
      // inside adFrame.
      MASTAdView adViewMocean = new MASTAdView(context);
      adViewMocean.setContentDescription(context.getString(R.string.ad_banner_mocean_description));
      AdMarvelView adViewAdmarvel = new AdMarvelView(context);
      adViewAdmarvel.setContentDescription(context.getString(R.string.ad_banner_admarvel_description));

      // A supplied asset keeps its own placement, size and frame; only the default asset is tied
      // to this adFrame.
      if (baseAdAsset == null)
      {
        baseAdAsset = new BaseAdAsset(context, BaseAdAsset.AD_PLACEMENT_BANNER);
        baseAdAsset.adFrame = adFrame;
      }

      // Listeners are attached before any request is issued, so the request started next reports
      // to them.
      setupAdListeners(context, asset, adViewMocean, adViewAdmarvel, adFrame, baseAdAsset);

      adCallMocean(context, asset, adViewMocean, adViewAdmarvel, adFrame, baseAdAsset);
    }
  }

  public static void injectAdSpace(Context context, List<Asset> assets, int type)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d(" +++ injectRectangleAd() --- ");
    }

    // The position depends only on the list size (see getLocationIndex). A list with fewer than
    // two items is left unchanged.
    int locationIndex = getLocationIndex(assets.size());
    if (locationIndex >= 0)
    {
      // The type is passed straight to the BaseAdAsset constructor as its placement.
      assets.add(locationIndex, new BaseAdAsset(context, type));

      if (DebugLog.isInDebugMode())
      {
        DebugLog.d("newAssets: " + assets);
      }
    }
  }

  public static int injectAsset(Context context, List<Asset> assets, Asset newAsset)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d(" +++ injectAsset() --- ");
    }

    int locationIndex = getLocationIndex(assets.size());

    // Any negative index becomes -1, so a return of -1 tells the caller nothing was inserted.
    if (locationIndex < 0) locationIndex = -1;
    else
    {
      assets.add(locationIndex, newAsset);

      if (DebugLog.isInDebugMode())
      {
        DebugLog.d("newAssets: " + assets);
      }
    }

    return locationIndex;
  }

  /**
   * Maps list size to an insert position. 0 or 1 items give -1, exactly 2 gives 1 (between them),
   * and 3 or more give 2. For example, in a list of 5 the new item becomes the third entry.
   */
  private static int getLocationIndex(int assetCount)
  {
    int locationIndex;

    if (assetCount < 2)
    {
      locationIndex = -1;                 // Not enough assets, don't inject any ad here
    } else if (assetCount == 2)
    {
      locationIndex = 1;
    } else
    {
      locationIndex = 2;
    }
    return locationIndex;
  }

  /**
   * Copies every source entry into target, overwriting equal keys, so the last call wins. target
   * is a raw Map so it can take both String and Object maps. If either side is null, nothing
   * happens.
   */
  public static void addCustomParams(Map<String, Object> source, Map target)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d("addCustomParams(source: " + source + ", target: " + target + ")");
    }
    if (source != null && target != null)
    {
      target.putAll(source);
    }
  }

  /**
   * Unlike addCustomParams, an existing key keeps its value and the new one is appended after a
   * comma: target {k=a} plus source {k=b} gives k="a,b". Values go through String.valueOf, so a
   * null value becomes the text "null".
   */
  public static void appendCustomParams(Map<String, Object> source, Map<String, String> target)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d("appendCustomParams(source: " + source + ", target: " + target + ")");
    }
    if (source != null && target != null)
    {
      for (Map.Entry<String, Object> entry : source.entrySet())
      {
        String key   = entry.getKey();
        String value = String.valueOf(entry.getValue());

        if (target.containsKey(key))
        {
          value = target.get(key) + "," + value;
        }

        target.put(key, value);
      }

      if (DebugLog.isInDebugMode())
      {
        DebugLog.d("appendCustomParams(final: " + target + ")");
      }
    }
  }

  /**
   * Builds the Mocean request from the shared ids, location, personas and weather. It hands off to
   * adCallAdmarvel when no positive zone id results.
   */
  private static void adCallMocean(Activity context, Asset asset, MASTAdView adViewMocean, AdMarvelView adViewAdmarvel, FrameLayout adFrame, BaseAdAsset adAsset)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d(" +++ ADS adCallMocean() +++ ");
    }

    if (StepLeaderApplication.sDebugMocean)
    {
      adViewMocean.setLogLevel(MASTAdView.LogLevel.Debug);
    }

    int       zoneId  = -1;
    int       siteId   = -1;
    AdSystemData adSystemData = asset.getAdSystemData();
    AdSystems     adSystems    = GlobalUtilities.getAdSystems();

    int bannerZoneId = -1;
    // The asset's banner zone; stays -1 when the asset carries no Mocean data.
    if ((adSystemData != null) && (adSystemData.mocean != null))
    {
      bannerZoneId = asset.getAdSystemData().mocean.zoneId;
    }

    int ccZoneId     = -1;
    // The app-wide site and CC zone come from the global ad-system settings; both stay -1 if those
    // are absent.
    if ((adSystems != null) && (adSystems.mocean != null))
    {
      siteId = adSystems.mocean.siteId;
      ccZoneId     = adSystems.mocean.zoneIdCC;
    }

    // Ad type 203 uses the app level CC zone, everything else the asset banner zone
    switch (adAsset.getAdType())
    {
      case BaseAdAsset.AD_TYPE_MEDRECTANGLE:
        zoneId = ccZoneId;
        break;
      default:
        zoneId = bannerZoneId;
        break;
    }

    if (DebugLog.isInDebugMode())
    {
      DebugLog.d("ADS zoneId: " + zoneId);
    }

    // A zone of zero or -1 is unusable, so AdMarvel is tried instead. For example, a medium
    // rectangle with no app CC zone falls back even if the asset has a banner zone.
    if (zoneId > 0)
    {
      adViewMocean.setLocationDetectionEnabled(false);
      adViewMocean.setZone(zoneId);

      // Create our ad tags
      Map<String, String> adParams = adViewMocean.getAdRequestParameters();

      adParams.put("site",   String.valueOf(siteId));
      adParams.put("zone",   String.valueOf(zoneId));

      adParams.put("url",    appStoreDownloadUrl);
      // udid is sent only when the device id is non-empty.
      if (!TextUtils.isEmpty(deviceId)) adParams.put("udid", deviceId);
      // androidaid is sent only when the id is known and tracking is not limited, and idte is the
      // inverse of the limit flag. So before the background lookup finishes, a request carries
      // idte "1" and no androidaid.
      if (!TextUtils.isEmpty(adId) && !adIdRestricted) {
        adParams.put("androidaid", adId);
      }
      adParams.put("idte", (adIdRestricted ? "0" : "1"));
      adParams.put("lat",     StepLeaderApplication.getLastLatitude());
      adParams.put("long",    StepLeaderApplication.getLastLongitude());
      adParams.put(GlobalUtilities.sInternalMoceanSDKParameter,    GlobalUtilities.sInternalMoceanSDKVersion);
      adParams.put(GlobalUtilities.sInternalMoceanLocaleParameter, Locale.getDefault().getLanguage().toLowerCase(Locale.US));

      adParams.put("size_x", String.valueOf(adAsset.getAdWidth()));
      adParams.put("size_y", String.valueOf(adAsset.getAdHeight()));

      String personas = getPersonas(context, ",");
      if (!TextUtils.isEmpty(personas)) adParams.put("keywords", personas);

      // putAll order sets precedence: app-level custom params first, then weather keys, then
      // asset-level params. Each step overwrites equal keys from earlier ones.
      if ((adSystems != null) && (adSystems.mocean != null)) addCustomParams(adSystems.mocean.customParams, adParams);
      adParams.putAll(weatherTargetingMap());

      if ((asset.getAdSystemData() != null) && (asset.getAdSystemData().mocean != null)) addCustomParams(asset.getAdSystemData().mocean.customParams, adParams); // Asset level custom parameters

      // Issue request
      adViewMocean.update();

      if (DebugLog.isInDebugMode())
      {
        DebugLog.d(" --- ADS adCallMocean() --- ");
      }
    }
    else
    {
      adCallAdmarvel(context, asset, adViewMocean, adViewAdmarvel, adFrame, adAsset);
    }
  }

  /**
   * Requests an AdMarvel ad only when both publisher and site ids are non-empty. Otherwise nothing
   * is requested and the frame is left as it is.
   */
  private static void adCallAdmarvel(Activity context, Asset asset, MASTAdView adViewMocean, AdMarvelView adViewAdmarvel, FrameLayout adFrame, BaseAdAsset adAsset)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d(" +++ ADS adCallAdmarvel() +++  ");
    }
    String    publisherId = "";
    String    siteId  = "";
    AdSystems adSystems = GlobalUtilities.getAdSystems();

    if ((adSystems != null) && (adSystems.admarvel != null)) publisherId = adSystems.admarvel.publisherId;
    if ((adSystems != null) && (adSystems.admarvel != null)) siteId = adSystems.admarvel.siteId;

    if (DebugLog.isInDebugMode())
    {
      DebugLog.d("AdMarvel publisherId: " + publisherId + ", siteId: " + siteId);
    }

    // Reaching this block implies adSystems.admarvel is non-null, because otherwise both ids stay
    // empty. The unguarded customParams access below relies on this.
    if (!TextUtils.isEmpty(publisherId) && !TextUtils.isEmpty(siteId))
    {
      adViewAdmarvel.setEnableClickRedirect(true);
      adViewAdmarvel.setDisableAnimation(true);
      adViewAdmarvel.setEnableAutoScaling(false);

      Map<String, Object> adParams = new HashMap<>();

      // GEOLOCATION carries "lat,long" as text, while LOCATION_OBJECT passes the current location
      // object itself.
      adParams.put("GEOLOCATION", StepLeaderApplication.getLastLatitude() + "," + StepLeaderApplication.getLastLongitude());
      adParams.put("LOCATION_OBJECT", StepLeaderApplication.sCurrentLocation);

      adParams.put("SIZE", adAsset.getAdWidth() + "x" + adAsset.getAdHeight());

      // AdMarvel keywords are joined with spaces, unlike the comma-joined Mocean keywords.
      String personas = getPersonas(context, " ");
      if (!TextUtils.isEmpty(personas)) adParams.put("KEYWORDS", personas);

      adParams.putAll(weatherTargetingMap());

      addCustomParams(adSystems.admarvel.customParams, adParams);
      if ((asset.getAdSystemData() != null) && (asset.getAdSystemData().admarvel != null)) addCustomParams(asset.getAdSystemData().admarvel.customParams, adParams); // Asset level custom parameters
      // Load the ad

      adViewAdmarvel.requestNewAd(adParams, publisherId, siteId);

      if (DebugLog.isInDebugMode())
      {
        DebugLog.d(" --- ADS adCallAdmarvel() --- ");
      }
    }
  }

  /**
   * Joins the personas from NearcatConnect with the delimiter, turning spaces inside each into
   * underscores so each persona stays one token. For example, ["Dog Lover", "Runner"] with ","
   * gives "Dog_Lover,Runner". An empty list gives an empty string, which callers skip.
   */
  private static String getPersonas(Context context, String delimitter)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d("getPersonas() delimitter: " + delimitter);
    }

    List<String>  personas = NearcatConnect.getPersonas(context);
    StringBuilder sb       = new StringBuilder();

    for (int i = 0, size = personas.size(); i < size; i++)
    {
      if (i > 0)
      {
        sb.append(delimitter);
      }
      sb.append(personas.get(i).replace(" ", "_"));
    }

    if (DebugLog.isInDebugMode())
    {
      DebugLog.d("getPersonas() personas: " + sb);
    }
    return sb.toString();
  }

  private static void setupAdListeners(final Activity context, final Asset asset, final MASTAdView adViewMocean, final AdMarvelView adViewAdmarvel, final FrameLayout adFrame, final BaseAdAsset adAsset)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d(" +++ ADS setupAdListeners() --- ");
    }

    adViewMocean.setRequestListener(new MASTAdViewDelegate.RequestListener()
    {
      @Override
      public void onReceivedAd(MASTAdView adView)
      {
        if (DebugLog.isInDebugMode())
        {
          DebugLog.d("mOcean onReceivedAd()");
        }
        // Reports success to the asset's interface, then replaces whatever the frame holds with
        // this view.
        if ((adAsset != null) && (adAsset.mAdInterface != null)) adAsset.mAdInterface.adLoaded(BaseAdAsset.SYSTEM_TYPE_MOCEAN, adView);
        showAdInView(context, adView, adFrame, adAsset);
      }

      @Override
      public void onFailedToReceiveAd(MASTAdView adView, Exception e)
      {
        if (DebugLog.isInDebugMode())
        {
          DebugLog.d("mOcean onFailedToReceiveAd()");
        }
        // The fallback is posted to the UI thread before it notifies the asset and configures and
        // requests the AdMarvel view.
        context.runOnUiThread(new Runnable()
        {
          public void run()
          {
            if ((adAsset != null) && (adAsset.mAdInterface != null)) adAsset.mAdInterface.adFailed(BaseAdAsset.SYSTEM_TYPE_MOCEAN);
            adCallAdmarvel(context, asset, adViewMocean, adViewAdmarvel, adFrame, adAsset);
          }
        });
      }

      @Override
      public void onReceivedThirdPartyRequest(MASTAdView adView, Map<String, String> stringStringMap, Map<String, String> stringStringMap1)
      {
        if (DebugLog.isInDebugMode())
        {
          DebugLog.d("mOcean onReceivedThirdPartyRequest()");
        }
        // A third-party request is handled the same way as a received ad.
        if ((adAsset != null) && (adAsset.mAdInterface != null)) adAsset.mAdInterface.adLoaded(BaseAdAsset.SYSTEM_TYPE_MOCEAN, adView);
        showAdInView(context, adView, adFrame, adAsset);
      }
    });

    adViewAdmarvel.setListener(new AdMarvelView.AdMarvelViewListener()
      {
      @Override
      public void onReceiveAd(AdMarvelView adView)
      {
        if (DebugLog.isInDebugMode())
        {
          DebugLog.d("AdMarvel onReceiveAd()");
        }
        // If the Mocean view already sits in adFrame, the AdMarvel result is ignored, so it cannot
        // replace a shown Mocean ad.
        if (adViewMocean.getParent() != adFrame)
        {
          if ((adAsset != null) && (adAsset.mAdInterface != null)) adAsset.mAdInterface.adLoaded(BaseAdAsset.SYSTEM_TYPE_ADMARVEL, adView);
          showAdInView(context, adView, adFrame, adAsset);
        }
      }

      @Override
      public void onRequestAd(AdMarvelView adMarvelView)
      {}

      @Override
      public void onFailedToReceiveAd(AdMarvelView adView, int errorCode, AdMarvelUtils.ErrorReason reason)
      {
        if (DebugLog.isInDebugMode())
        {
          DebugLog.d("AdMarvel onFailedToReceiveAd()");
        }
        // The same parent check keeps an AdMarvel failure from collapsing a frame that shows a
        // Mocean ad.
        if (adViewMocean.getParent() != adFrame)
        {
          if ((adAsset != null) && (adAsset.mAdInterface != null)) adAsset.mAdInterface.adFailed(BaseAdAsset.SYSTEM_TYPE_ADMARVEL);
          hideAdInView(adFrame);
        }
      }

      @Override
      public void onExpand()
      {}

      @Override
      public void onClose()
      {}

      @Override
      public void onClickAd(AdMarvelView adView, String clickUrl)
      {}
    });
  }

  private static void showAdInView(Activity context, View adView, FrameLayout adFrame, BaseAdAsset adAsset)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d(" +++ ADS showAdInView() --- ");
    }
    // The view takes the asset's view width and height and is centered in the frame.
    FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(adAsset.getViewWidth(), adAsset.getViewHeight(), Gravity.CENTER);
    adView.setLayoutParams(adLayoutParams);

    // A height of 0 is the collapsed state left by hideAdInView. Resetting it to WRAP_CONTENT lets
    // the frame show the ad again.
    if ((adFrame.getLayoutParams() != null) && (adFrame.getLayoutParams().height == 0)) adFrame.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
    // Clearing first keeps at most one ad view in the frame.
    adFrame.removeAllViews();
    adFrame.addView(adView);
  }

  private static void hideAdInView(FrameLayout adFrame)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.d(" +++ ADS hideAdView() --- ");
    }
    adFrame.removeAllViews();
    // Height 0 collapses the frame; showAdInView undoes this when a later ad arrives.
    adFrame.getLayoutParams().height = 0;
  }

  // this is for ad targeting
  private static Map<String, String> weatherTargetingMap()
  {
    // Only non-empty temperature and condition values are added, so the map may be empty. Both SDK
    // requests merge it.
    Map<String, String> weatherTargets = new HashMap<>();
    WxInfo              wxInfo         = GlobalUtilities.getWeatherBug();

    if (!TextUtils.isEmpty(wxInfo.tempF)) weatherTargets.put("sli_wx_temp", wxInfo.tempF);
    if (!TextUtils.isEmpty(wxInfo.condition)) weatherTargets.put("sli_wx_condition", wxInfo.condition);

    return weatherTargets;
  }

  /**
   * Written by the lookup thread and read by ad requests on other threads, hence volatile. It
   * stays empty if the lookup fails.
   */
  private static volatile String adId = "";
  /**
   * Stays false until a lookup succeeds, so any request sent earlier reports idte as "1".
   */
  private static volatile boolean adIdRestricted = false;

  private static void setupAdvertisingId() {
    DebugLog.v("setupAdvertisingId()");

    // getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on a new
    // thread. Each listed failure is only logged, and the defaults stay in place.
    new Thread(new Runnable() {
      @Override
      public void run() {
        AdvertisingIdClient.Info adInfo = null;
        try {
          adInfo = AdvertisingIdClient.getAdvertisingIdInfo(StepLeaderApplication.getAppContext());
        } catch (IllegalStateException e) {
          DebugLog.e("IllegalStateException", e);
        } catch (GooglePlayServicesRepairableException e) {
          DebugLog.e("GooglePlayServicesRepairableException", e);
        } catch (IOException e) {
          DebugLog.e("IOException", e);
        } catch (GooglePlayServicesNotAvailableException e) {
          DebugLog.e("GooglePlayServicesNotAvailableException", e);
        }

        if (adInfo != null) {
          adIdRestricted = adInfo.isLimitAdTrackingEnabled();
          adId = adInfo.getId();
        }

        DebugLog.v("setupAdvertisingId() advertisingId: {0}, restricted: {1}", adId, adIdRestricted);
      }
    }).start();
  }

  /**
   * Filled synchronously during init. While it is empty, Mocean requests omit udid.
   */
  public static String deviceId = "";

  private static void setupDeviceId() {
    DebugLog.v("setupDeviceId()");
    deviceId = SharedUtilities.getDeviceId();
    DebugLog.v("setupDeviceId() deviceId: {0}", deviceId);
  }

  public static String appStoreDownloadUrl = "";

  private static void setupAppStoreDownloadUrl(Context context)
  {
    String appStoreUrl = SharedGlobals.sIsKindle ? context.getString(R.string.amazon_app_store_url)
                                                 : context.getString(R.string.google_play_app_store_url);

    // The store base URL (Amazon on Kindle, Google Play otherwise) plus the package name. It is
    // sent as the url parameter of every Mocean request.
    appStoreDownloadUrl = appStoreUrl + context.getPackageName();
    DebugLog.v("configureAppStoreDownloadUrl() url:{0}", appStoreDownloadUrl);
  }

  private static boolean initialized = false;
}
