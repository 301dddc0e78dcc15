/*
 * Hosts a toolbar whose button layout depends on the class of the Asset on screen. onAttach stores
 * the activity as the callback target, and onCreateView creates the empty container. setupToolbar
 * then fills that container with the layout mapped to the asset's class, wires clicks on tagged
 * buttons and notifies the activity. Alarm and settings taps open their screens directly, while
 * every other tap is relayed through ToolbarNavigationCallbacks. setToolbarButtonState finds
 * buttons inside whatever setupToolbar last inflated, so it has to come after it.
 */
package com.valreren.android.ui.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.AlarmClockAsset;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.BlackbirdHomeAsset;
import com.valreren.android.library.uberfeed.assets.MenuAsset;
import com.valreren.android.library.uberfeed.assets.OptionsAsset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.ui.UiUtilities;
import com.valreren.android.utilities.GlobalUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolbarNavigationFragment extends Fragment implements View.OnClickListener {

    /**
     * Lookup uses the asset's exact runtime class, so a subclass of a mapped asset gets no entry
     * and no toolbar layout. For example, StoryAsset maps to toolbar_story.
     */
    protected static final Map<Class<? extends Asset>, Integer> toolbarMap = new HashMap<Class<? extends Asset>, Integer>();

    static {
        // Map the layout resource with the Asset type
        toolbarMap.put(BlackbirdHomeAsset.class, R.layout.toolbar_default);
        toolbarMap.put(MenuAsset.class, R.layout.toolbar_default);
        toolbarMap.put(StoryAsset.class, R.layout.toolbar_story);
    }

    /**
     * Only BUTTON_ENABLED and BUTTON_DISABLED change anything in setToolbarButtonState. The other
     * two values pass through it with no effect.
     */
    public final class ButtonState {
        public static final int BUTTON_ENABLED = 100;
        public static final int BUTTON_DISABLED = 101;
        public static final int BUTTON_ACTIVE = 103;
        public static final int BUTTON_INACTIVE = 104;
    }

    // Button resource IDs
    public static final int BUTTON_REFRESH = R.id.button_refresh;
    /**
     * These constants are the view ids themselves, so onClick compares v.getId() against them and
     * setButtonEnabled looks views up with them directly.
     */
    public static final int BUTTON_FONT = R.id.button_font;
    public static final int BUTTON_SHARE = R.id.button_share;
    public static final int BUTTON_ALARM = R.id.button_alarm;
    public static final int BUTTON_SETTINGS = R.id.button_settings;
    public static final int BUTTON_NEXT = R.id.button_next;
    public static final int BUTTON_PREVIOUS = R.id.button_previous;

    /**
     * Implemented by the parent Activity to receive toolbar events
     */
    public interface ToolbarNavigationCallbacks {
        /**
         * onClick ignores the returned value, but implementations such as the story fragment use
         * it to fall back to a parent handler.
         */
        boolean onToolbarClick(int id);
        /**
         * Fired at the end of every setupToolbar call that had a container and a non-null asset,
         * even when no layout was mapped for that asset.
         */
        void onToolbarConfigured();
    }

    /**
     * Set in onAttach only if the activity implements the interface, and cleared in onDetach.
     * While it is null, unhandled clicks and configuration events go nowhere.
     */
    ToolbarNavigationCallbacks mCallbacks = null;
    Activity mActivity = null;
    ViewGroup mToolbarView = null;
    LayoutInflater mLayoutInflater = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for launching the alarm and settings screens from onClick.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // The root is not attached to container here. It stays an empty holder that setupToolbar
        // refills for each asset.
        mToolbarView = (ViewGroup) mLayoutInflater.inflate(R.layout.toolbar_base_layout, container, false);

        return mToolbarView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the cast fails and is only logged,
            // leaving mCallbacks null. Alarm and settings buttons still work in that case.
            mCallbacks = (ToolbarNavigationCallbacks)activity;
        } catch (ClassCastException e) {
            DebugLog.v("Implement ToolbarNavigationCallbacks in your Activity.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach are not relayed to the old activity.
        mCallbacks = null;
    }

    /*
     * Relays toolbar button clicks back to parent
     */
    @Override
    public void onClick(View v) {
        DebugLog.v("onClick({0})", v);
        int id = v.getId();

        switch (id) {
            case BUTTON_ALARM:
                // The navigation feed's own alarm asset, so that its tones stay downloaded.
                AlarmClockAsset clockAsset = findAlarmClockAsset(GlobalUtilities.getNavigationFeed() != null
                        ? GlobalUtilities.getNavigationFeed().getFeedItems() : null);
                // Falls back to a fresh asset when the navigation feed is null or contains no
                // alarm clock asset at any depth.
                if (clockAsset == null) {
                    clockAsset = new AlarmClockAsset();
                }
                UiUtilities.startActivity(mActivity, clockAsset, 0, false);
                break;
            case BUTTON_SETTINGS:
                OptionsAsset settingsAsset = new OptionsAsset();
                UiUtilities.startActivity(mActivity, settingsAsset, 0, false);
                break;
            default:
                // Every id other than alarm and settings is relayed, but only when a callback is
                // attached.
                if (mCallbacks != null) {
                    mCallbacks.onToolbarClick(id);
                }
                break;
        }
    }

    /**
     * The first alarm clock asset in the list or among its items' related assets, else null.
     */
    private static AlarmClockAsset findAlarmClockAsset(List<Asset> assets) {
        // Depth-first search: each item is tested itself, then its related assets are searched
        // recursively before moving to the next item. The loop stops as soon as one is found. For
        // example, with [A, B], where A's related list holds clock C and B is a clock, C is
        // returned. A null list returns null.
        AlarmClockAsset found = null;
        for (int i = 0; assets != null && found == null && i < assets.size(); i++) {
            Asset asset = assets.get(i);
            found = asset instanceof AlarmClockAsset ? (AlarmClockAsset)asset : findAlarmClockAsset(asset.getRelatedAssets());
        }
        return found;
    }

    /**
     * Sets up the toolbar for an Asset.
     */
    public void setupToolbar(Asset asset) {
        DebugLog.v("setupToolbar({0})", asset);

        // Does nothing before onCreateView has run or when the asset is null, and then no callback
        // fires either.
        if (mToolbarView != null && asset != null) {
            // The previous toolbar is always removed, so an asset with no mapped layout leaves the
            // toolbar empty. Button states set earlier are lost with the old views.
            mToolbarView.removeAllViews();

            // Add in the toolbar layout
            int layout = getToolbarLayout(asset);
            if (layout > 0) {
                // Inflated with no parent before being added to the container.
                ViewGroup toolbarLayout = (ViewGroup)mLayoutInflater.inflate(layout, null);
                mToolbarView.addView(toolbarLayout);
                // A swiper's pages set the toolbar up while the pager is measured, when the layout
                // request of addView is dropped: request it again once that pass is over.
                mToolbarView.post(new Runnable() {
                    @Override
                    public void run() {
                        mToolbarView.requestLayout();
                    }
                });

                // Go through each of the visible toolbar buttons that carry the button tag
                ViewGroup buttonLayout = (ViewGroup)toolbarLayout.findViewById(R.id.toolbar_buttons);
                // Only direct children of the toolbar_buttons group are checked. Buttons that are
                // GONE at setup time, or that lack the toolbar_button tag, get no click listener.
                int count = buttonLayout.getChildCount();
                String tag = getString(R.string.toolbar_button);
                for (int i = 0; i < count; i++)  {
                    View v = buttonLayout.getChildAt(i);
                    int visibility = v.getVisibility();
                    if (visibility != View.GONE) {
                        Object o = v.getTag();
                        // String.valueOf lets a tag of any type match as long as its text equals
                        // the resource string.
                        if (o != null && String.valueOf(o).equals(tag)) {

                            // Add the listener
                            v.setOnClickListener(this);
                        }
                    }
                }
            }

            // Notify anyone who cares
            if (mCallbacks != null) {
                mCallbacks.onToolbarConfigured();
            }
        }
    }

    /**
     * Returns the toolbar layout resource/id
     */
    private int getToolbarLayout(Asset asset) {
        int layoutId = 0;
        if (asset != null) {
            // A missing mapping yields 0, which setupToolbar treats as "no layout".
            Integer id = toolbarMap.get(asset.getClass());
            layoutId = (id != null) ? id : 0;
        }

        return layoutId;
    }

    /**
     * You need to call setupToolbar() before you call this
     * */
    public void setToolbarButtonState(int id, int state) {
        // Unknown state values and ids not present in the current toolbar leave everything
        // unchanged.
        switch (state) {
            case ButtonState.BUTTON_ENABLED:
                setButtonEnabled(id, true);
                break;
            case ButtonState.BUTTON_DISABLED:
                setButtonEnabled(id, false);
                break;
        }
    }

    /**
     * Enables/Disable a ViewGroup and its icon(s) Views.
     */
    private void setButtonEnabled(int id, boolean enable) {
        if (mToolbarView != null) {
            // Each button id is expected to be a ViewGroup that holds its icon views. Only the
            // toolbar inflated by the latest setupToolbar is searched.
            ViewGroup v = (ViewGroup)mToolbarView.findViewById(id);
            if (v != null) {
                // Enable/disable the button
                v.setEnabled(enable);

                // Find all the ImageViews and change their [grayed/colored] state
                int count = v.getChildCount();
                // Only direct children that are ImageViews tagged with toolbar_icon, and are not
                // GONE, are tinted.
                String tag = getString(R.string.toolbar_icon);
                for (int i = 0; i < count; i++)  {
                    View iv = v.getChildAt(i);
                    int visibility = iv.getVisibility();
                    if (visibility != View.GONE) {
                        Object o = iv.getTag();
                        if (o != null && String.valueOf(o).equals(tag) && iv instanceof ImageView) {
                            // Black out the icon
                            Drawable d = ((ImageView) iv).getDrawable();
                            if (d != null) {
                                // mutate gives this view its own drawable state, so the tint does
                                // not spread to other views that show the same drawable resource.
                                d = d.mutate();
                                // Enabling clears the filter. Disabling applies SRC_IN with the
                                // disabled color, which repaints the icon in that color while
                                // keeping its alpha shape.
                                if (enable) {
                                    // Normal
                                    d.setColorFilter(null);
                                } else {
                                    // Dimmed
                                    d.setColorFilter(getResources().getColor(R.color.theme_blackbird_toolbar_disabled), PorterDuff.Mode.SRC_IN);
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
