package com.valreren.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;

/**
 * Options screen that shows SettingsFragment and AboutFragment in two containers of
 * options_layout.
 */
public class OptionsFragment extends BaseFragment {

    /**
     * Returns a new instance of OptionsFragment
     *
     * @return OptionsFragment
     */
    public static OptionsFragment newInstance(Asset asset) {

        if(DebugLog.isInDebugMode()) {
            DebugLog.v(" +++ " + "newInstance(" + asset + ") --- ");
        }

        OptionsFragment fragment = new OptionsFragment();
        BaseFragment.setupFragment(fragment, asset);
        return fragment;
    }

    /**
     * Inflates the xml layout and returns the view
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(DebugLog.isInDebugMode()) {
            DebugLog.v("onCreateView()");
        }

        //Inflate the xml layout for the options screen
        mMainView = inflater.inflate(R.layout.options_layout, null);

        return mMainView;
    }

    /**
     * Adds the settings and about fragments
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Children are added only after onCreateView has inflated the layout holding
        // fragment_settings and fragment_about.
        super.onActivityCreated(savedInstanceState);

        if(DebugLog.isInDebugMode()) {
            DebugLog.v("onActivityCreated()");
        }

        FragmentManager manager = getChildFragmentManager();

        //The child fragments are restored by the manager when the screen is recreated
        if(manager.findFragmentByTag("settings") != null) {
            return;
        }

        //Start a fragment transaction
        FragmentTransaction transaction = manager.beginTransaction();

        {
            SettingsFragment fragment = SettingsFragment.newInstance(mAsset);
            // Flags are set before the fragments are added to the transaction.
            fragment.bHasHeader = false;
            fragment.bHasOptionsMenu = false;

            AboutFragment fragment2 = AboutFragment.newInstance(mAsset);
            fragment2.bHasHeader = false;
            fragment2.bHasOptionsMenu = false;

            // The tags "settings" and "about" let these fragments be looked up later with
            // findFragmentByTag. They are attached when the transaction is committed below.
            transaction.add(R.id.fragment_settings, fragment, "settings");
            transaction.add(R.id.fragment_about, fragment2, "about");
        }

        //Commit the transaction. This is when the fragment is added to the layout
        transaction.commit();
    }
}
