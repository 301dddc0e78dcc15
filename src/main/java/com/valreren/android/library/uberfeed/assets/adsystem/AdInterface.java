package com.valreren.android.library.uberfeed.assets.adsystem;

import android.view.View;

/**
 * Callback reporting, per ad system, whether an ad view loaded or failed.
 */
public interface AdInterface {
    public void adLoaded(int adSystemType, View adView);

    public void adFailed(int adSystemType);
}
