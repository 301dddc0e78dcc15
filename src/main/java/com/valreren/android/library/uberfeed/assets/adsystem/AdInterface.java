package com.valreren.android.library.uberfeed.assets.adsystem;

import android.view.View;

/**
 * Callback reporting, per placement, whether an ad view loaded or failed.
 */
public interface AdInterface {
    public void adLoaded(int placement, View adView);

    public void adFailed(int placement);
}
