/*
 * Specializes the story screen so that the toolbar's share button follows whether a share link
 * exists, and so that share and font taps run this fragment's own actions. Any other toolbar id
 * goes to the inherited handler.
 */
package com.valreren.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;

/**
 * Subclass of StoryFragment that enables/disables toolbar buttons for Blackbird
 */

public class StoryBlackbirdFragment extends StoryFragment implements ToolbarNavigationFragment.ToolbarNavigationCallbacks {

    public static StoryBlackbirdFragment newInstance(Asset asset) {
        DebugLog.v(" +++ STORY newInstance({0}) --- ", asset);
        StoryBlackbirdFragment fragment = new StoryBlackbirdFragment();
        BaseFragment.setupFragment(fragment, asset);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.v(" +++ STORY onCreateView() --- ");
        mInflater = inflater;
        // The layout is inflated with no parent, and the fragment framework attaches the returned
        // view. The inflater and the root view are kept in inherited fields for later use.
        mMainView = mInflater.inflate(R.layout.story_blackbird_layout, null);

        return mMainView;
    }

    /*
    * Shows the appropriate action bar buttons
    */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(DebugLog.isInDebugMode()) DebugLog.v(" +++ onCreateOptionsMenu(" + menu + ", " + inflater + ") --- ");
        super.onCreateOptionsMenu(menu, inflater);

        // The share button is only touched while bIsVisible is true. A null or empty mShareLink
        // disables it, and any other link enables it.
        if (bIsVisible) {
            if (TextUtils.isEmpty(mShareLink)) {
                setToolbarButtonState(ToolbarNavigationFragment.BUTTON_SHARE, ToolbarNavigationFragment.ButtonState.BUTTON_DISABLED);
            } else {
                setToolbarButtonState(ToolbarNavigationFragment.BUTTON_SHARE, ToolbarNavigationFragment.ButtonState.BUTTON_ENABLED);
            }
        }
    }

    /*
    * Responds to the toolbar clicks, overriding the base toolbar click handling
    * */
    @Override
    public boolean onToolbarClick(int id) {
        // Starts as true because share and font are always consumed here. For any other id, the
        // result comes from the inherited onToolbarClick.
        boolean handled = true;
        switch (id) {
            case ToolbarNavigationFragment.BUTTON_SHARE:
                share();
                break;

            case ToolbarNavigationFragment.BUTTON_FONT:
                changeFont();
                break;

            default:
                handled = super.onToolbarClick(id);
                break;
        }

        return handled;
    }

    @Override
    public void onToolbarConfigured() {

    }
}
