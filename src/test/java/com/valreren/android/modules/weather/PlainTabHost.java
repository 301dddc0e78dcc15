package com.valreren.android.modules.weather;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's own TabHost for the forecast tests. Robolectric's built-in tab host keeps each tab's
 * content out of the window and calls the tab-change listener on every setCurrentTab, even for the
 * tab already shown, which a real TabHost doesn't (ForecastFragment then turns its own tab forever).
 * This shadow implements nothing, so the framework's TabHost code runs.
 */
@Implements(TabHost.class)
public class PlainTabHost extends ShadowViewGroup {

	/** The framework's own tab specs, which the framework's TabHost reads. */
	@Implements(TabHost.TabSpec.class)
	public static class PlainTabSpec {
	}
}
