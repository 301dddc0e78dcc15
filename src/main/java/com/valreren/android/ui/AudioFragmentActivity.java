/*
 * Activity that shows the standard options menu plus the weather item set up by the inherited
 * helper, and swaps in the fragment FragmentFactory picks for the current asset.
 */
package com.valreren.android.ui;

import android.view.Menu;
import android.view.MenuInflater;

import com.galrevex.kdfw.R;
import com.valreren.android.ui.fragments.FragmentFactory;

public class AudioFragmentActivity extends MediaFragmentActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.standard_menu, menu);

        setupWeatherBugMenuItem(menu);

        return true;
    }

    @Override
    public void changeContent() {
        switchContent(FragmentFactory.getFragment(mAsset));
    }
}
