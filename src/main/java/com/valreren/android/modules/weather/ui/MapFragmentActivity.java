/*
 * An activity with no members of its own; all behaviour comes from BaseFragmentActivity.
 */
package com.valreren.android.modules.weather.ui;

import com.valreren.android.ui.BaseFragmentActivity;

public class MapFragmentActivity extends BaseFragmentActivity
{
}
