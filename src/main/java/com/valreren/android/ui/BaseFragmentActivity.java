/*
 * Builds the shared screen for the app's activities. It reads launch extras, inflates a layout
 * picked by the theme manager, wires an optional navigation drawer and toolbar fragment, and shows
 * one content fragment in the content frame. onCreate runs these steps in a fixed order: action
 * bar, preferences, message handler, extras, layout, header, then drawer and content. The current
 * content fragment is kept in mContent, is saved and restored under CONTENT_FRAGMENT, and receives
 * toolbar clicks. Navigation picks either open About or Settings or launch another activity. Each
 * alert dialog method first dismisses any dialog already shown under the shared tag.
 */
package com.valreren.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.StepLeaderApplication;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.feed.WxInfo;
import com.valreren.android.library.uberfeed.feed.navigation.NavigationFeed;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.apprating.AppRating;
import com.valreren.android.themes.ThemeTemplateManager;
import com.valreren.android.ui.dialogs.AlertDialogFragment;
import com.valreren.android.ui.fragments.BaseFragment;
import com.valreren.android.ui.fragments.FragmentFactory;
import com.valreren.android.ui.fragments.NavigationDrawerFragment;
import com.valreren.android.ui.fragments.ToolbarNavigationFragment;
import com.valreren.android.utilities.AdManager;
import com.valreren.android.utilities.AnalyticsManager;
import com.valreren.android.utilities.ResourceUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the drawer and toolbar callback interfaces so those fragments can report selections
 * and clicks to the activity that hosts them.
 */
public class BaseFragmentActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks,
		ToolbarNavigationFragment.ToolbarNavigationCallbacks
{
    /**
     * Key for the content fragment in the saved-state bundle; onSaveInstanceState and setupContent
     * must use the same key or the restored fragment is not found.
     */
    public static final String CONTENT_FRAGMENT = "mContent";
    /**
     * Tag shared by both show methods, so dismissAlertDialog finds whichever dialog was added most
     * recently.
     */
    public static final String ALERT_DIALOG = "Alert_Dialog";
    /**
     * Lets anonymous and inner classes reach the activity, where a plain this would mean the inner
     * object.
     */
    protected BaseFragmentActivity mInstance = this;
    protected Bundle mBundle;
    protected Fragment mContent;
    protected MenuItem mMenuRefresh;
    protected LayoutInflater mInflater;
	protected List<Asset> mMenuListItems = new ArrayList<Asset>();
    protected NavigationFeed mNavigationFeed;
    protected ImageView mWeatherImageView;
    protected TextView mWeatherTextView;
    protected SharedPreferences mPrefs;
    protected float mLastNetworkTime = 0;
    protected TextView mHeaderTextView = null;
    protected FrameLayout mAdFrame = null;
	protected ToolbarNavigationFragment mToolbarNavigationFragment = null;
	protected Asset mAsset;
    protected View mBaseView;
    protected ViewGroup mMainContentView = null;
    protected long mPerformanceTime = 0;
	public int mMenuPosition = 0;
	/**
	 * -1 means no position was passed in. 0 marks the main screen: onStart sets up push alerts
	 * only there, and startActivity skips relaunching main when it is already 0.
	 */
	public int mNavigationPosition = -1;
	/**
	 * Set from the NavigationItem extra; it selects the main layout and makes Home defer to the
	 * superclass instead of finishing.
	 */
	public boolean bNavigationItem = false;
	public boolean bLoadingData = false;
    protected NavigationDrawerFragment mNavigationDrawerFragment;
    private String mTitle;
	public Handler mHandler;

	public BaseFragmentActivity(String activityTitle)
	{
        mTitle = activityTitle;
	}
	
	public BaseFragmentActivity()
	{
        this("");
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.v(" +++ onCreate({0}) +++ ", savedInstanceState);
        super.onCreate(savedInstanceState);


        configureActionBar();

        // Opens the preferences file in private mode, so only this app can read it.
        mPrefs = this.getSharedPreferences("com.galrevex.kdfw", Context.MODE_PRIVATE);
        this.setTitle(mTitle);

        // The handler passes every message to handleMessage, which subclasses override.
        mHandler = createHandler();
        mInflater = LayoutInflater.from(this);

        // Extras must be read before setContentView, because bNavigationItem decides which layout
        // the theme manager returns.
        configureFromBundle();
        setContentView(ThemeTemplateManager.getMainContentLayout(bNavigationItem));

        // The header view can only be found after the layout is set; before that, findViewById
        // returns null.
        setupHeaderView();

        // Defaults to an empty set, so a missing intent or an intent with no categories simply
        // fails the home check.
        Set<String> categories = new HashSet<>();
        if (getIntent() != null && getIntent().getCategories() != null)
        {
            categories = getIntent().getCategories();
        }

        // App-rating launch tracking runs only when the launching intent carries the home
        // category.
        if (hasHomeCategory(categories))
        {
            AppRating.appLaunched(mInstance);
        }

        // setView adds views into mMainContentView, so any layout used here needs a content_frame.
        mMainContentView = (ViewGroup)findViewById(R.id.content_frame);
        mAdFrame = (FrameLayout)findViewById(R.id.ad_frame);

        // The drawer and the content go last because they depend on fragments and frames declared
        // in the inflated layout.
        setupSlidingMenu();
        setupContent(savedInstanceState);
    }

    protected void setupSlidingMenu()
    {
            // Both fragments come from the layout and stay null when the chosen layout does not
            // declare them; every later use checks for null.
            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mToolbarNavigationFragment = (ToolbarNavigationFragment)
                getSupportFragmentManager().findFragmentById(R.id.toolbar_navigation);

        // Set up the drawer.
        if (mNavigationDrawerFragment != null)
        {
            DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
        }

    }

    /**
     * Returns false for a null set, so callers can pass intent categories without checking them
     * first.
     */
    protected boolean hasHomeCategory(Set<String> categories)
    {
        return categories != null && categories.contains(Intent.CATEGORY_HOME);
    }

    protected void configureActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Enabling the home button and up arrow is what makes android.R.id.home reach
            // onOptionsItemSelected.
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            UiUtilities.loadLogo(this, actionBar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts as true; only the home branch for navigation items and the default branch take
        // the superclass result.
        boolean bHandled = true;

        switch (item.getItemId())
        {
        case android.R.id.home:
        {
    		// A screen that is not a navigation item just closes, returning to the previous
    		// activity.
    		if (!isNavigationItem())
    		{
    			this.finish();
    		}
    		else
    		{
    			bHandled = super.onOptionsItemSelected(item);
    		}
        }
            break;
        case R.id.menu_settings:
        {
        	UiUtilities.showSettings(this);
        }
        	break;
        
        case R.id.menu_about:
        {
        	UiUtilities.showAbout(this);
        }
        	break;

        case R.id.menu_weather:
        {
            UiUtilities.openWeatherBug(this);
        }
        	break;

        case R.id.menu_refresh:
        	refreshScreen();
        	break;

        default:
            bHandled = super.onOptionsItemSelected(item);
            break;
        }

        return bHandled;
    }

	protected void configureFromBundle()
    {
        // With no extras, every field keeps its default: not a navigation item, navigation
        // position -1 and menu position 0.
        mBundle = getIntent().getExtras();
        if (mBundle != null)
        {
            bNavigationItem = mBundle.getBoolean("NavigationItem");
            mNavigationPosition = mBundle.getInt("NavigationPosition", -1);
            // An asset that is already set is kept; only a null one is filled from the BaseAsset
            // extra.
            if (mAsset == null)
            {
                mAsset = mBundle.getParcelable("BaseAsset");
            }
            mMenuPosition = mBundle.getInt("MenuPosition", 0);
            // getParcelableArrayList returns null when the key is missing, so the field can become
            // null here despite its empty-list initializer.
            mMenuListItems = mBundle.getParcelableArrayList("MenuItems");
        }
        DebugLog.v("NAVIGATION POSITION = {0}", mNavigationPosition);
    }

	protected void setView(int resourceLayout)
	{
		// Inflated with no parent, so the root layout params are dropped; setView then applies
		// match-parent params.
		View view = mInflater.inflate(resourceLayout, null);
		setView(view);
	}
	
	protected void setView(View view)
	{
		// Adds instead of replacing, so repeated calls stack views inside the content frame.
		mMainContentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mContent != null)
        {
        	try
        	{
        		// putFragment throws when mContent is not attached to the fragment manager; the
        		// error is logged and the rest of the saved state is still kept.
        		getSupportFragmentManager().putFragment(outState, CONTENT_FRAGMENT, mContent);
        	}
        	catch (Exception ex)
        	{
        		DebugLog.ex("Error", ex);        		
        	}
        }
    }

    
    protected void setupContent(Bundle savedInstanceState)
    {
        DebugLog.v("BaseSlidingMenuFragmentActivity setupContent({0})", savedInstanceState);
        
        // On recreation the previous content fragment is recovered by key; a new one is built only
        // if none comes back.
        if (savedInstanceState != null)
        {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, CONTENT_FRAGMENT);
        }

        if (mContent == null)
        {
            mContent = onSetupNewInstance(savedInstanceState);
        }

        // switchContent ignores null, so if no fragment is produced the content frame stays empty.
        switchContent(mContent);
    }
	
    protected Fragment onSetupNewInstance(Bundle savedInstance)
    {
        // Subclasses override this to build their own content. The default builds from mAsset,
        // which is null when the extras had no BaseAsset.
        return FragmentFactory.getFragment(mAsset);
    }

    public void refreshVisibleFragments()
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        UiUtilities.refreshVisibleFragment(fragments);
    }

	public void updateAdViewAndStats()
	{
		BaseFragment fragment = null;
		// Only BaseFragment content exposes an asset; other content sends no stats and triggers no
		// ad update.
		if (mContent instanceof BaseFragment)
		{
			fragment = (BaseFragment)mContent;

            Asset asset = fragment.getAsset();
            updateAdViewAndStats(asset, true);
		}
	}

    public void updateAdViewAndStats(Asset asset, boolean bAd)
    {
        // A null asset does nothing. Otherwise the stats call always runs, and the ad refreshes
        // only when bAd is true.
        if (asset != null)
		{
            AnalyticsManager.statsCall(asset.getStatsUrl());

			if (bAd)
			{
                AdManager.updateAdView(mInstance, mAdFrame, asset);
			}
		}
    }

    public void setupHeaderView()
    {
        mHeaderTextView = (TextView)findViewById(R.id.header_text_view);
        if (mHeaderTextView != null)
        {
            mHeaderTextView.setText("");
            // The header starts blank and hidden until updateHeaderText receives non-empty text.
            mHeaderTextView.setVisibility(View.GONE);
        }
    }

    public void updateHeaderText(String headerText)
    {
        if (mHeaderTextView != null)
        {
            // Null or empty text hides the header but leaves its old text in place; the text is
            // replaced only when new text is shown.
            if (TextUtils.isEmpty(headerText))
            {
                mHeaderTextView.setVisibility(View.GONE);
            }
            else
            {
                mHeaderTextView.setText(headerText);
                mHeaderTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMenuItems(ArrayList<Asset> list)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v("MENULIST ++ setMenuItems(" + list + " ) --- ");
        }
        mMenuListItems = list;
    }

    public Asset getAsset()
    {
    	return mAsset;
    }

	@Override
	public void onStart()
	{
		// Push alerts are set up only on the main screen (position 0). Because onStart runs each
		// time the activity returns to the foreground, this repeats on every return.
		if (mNavigationPosition == 0)
        {
                UiUtilities.setupPushAlerts(mInstance);
        }

        // The app-running flag follows this activity's start and stop; onStop clears it.
        StepLeaderApplication.setAppRunning(true);
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
        StepLeaderApplication.setAppRunning(false);
		super.onStop();
	}
	
	@Override 
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// isFinishing is true only when the activity is being closed, not when another activity
		// merely covers it.
		if (this.isFinishing())
		{
			// Only clean up when the activity is finishing
			UiUtilities.cleanupActivity(mNavigationPosition);
		}
		
		super.onPause();
	}

    @Override
    public void onBackPressed()
    {
        // Cleanup runs before the default back handling, using this screen's navigation position.
        UiUtilities.cleanupActivity(mNavigationPosition);
        super.onBackPressed();
    }

	public void refreshScreen()
	{
		refreshVisibleFragments();
	}

    protected void setupWeatherBugMenuItem(Menu menu)
	{
        if (menu != null)
        {
            MenuItem item = menu.findItem(R.id.menu_weather);
            if (item != null)
            {
                // Replaces the item's action view with the weather layout; its icon and
                // temperature views are kept so finishedLoading can refresh them.
                MenuItemCompat.setActionView(item, R.layout.weather_bug_layout);

                View weatherView = MenuItemCompat.getActionView(item);
                mWeatherImageView = (ImageView) weatherView.findViewById(R.id.weatherIconImageView);
                mWeatherTextView = (TextView) weatherView.findViewById(R.id.weatherTemperatureTextView);

                // The weather widget is hidden unless this screen's asset is a WxInfo.
                boolean bGone = !(mAsset instanceof WxInfo);
                UiUtilities.setupWeatherBugMenuItem(mInstance, menu, weatherView, mWeatherImageView, mWeatherTextView, bGone);
            }
        }
	}

	public void startLoading()
	{
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v(" +++ startLoading() +++ ");
        }

        // Loading state is driven through mMenuRefresh, which stays null until setRefreshMenuItem
        // is called.
        bLoadingData = UiUtilities.startLoading(mMenuRefresh);

        if (DebugLog.isInDebugMode())
        {
            DebugLog.v(" --- startLoading() --- ");
        }
    }
	
	public void finishedLoading()
	{
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v(" +++ finishedLoading() +++ ");
        }

        bLoadingData = UiUtilities.finishedLoading(mMenuRefresh);

        // Each time loading ends, the weather widget is refreshed with null as the second
        // argument.
        UiUtilities.updateWeather(mInstance, null, mWeatherTextView, mWeatherImageView);

        if (DebugLog.isInDebugMode())
        {
            DebugLog.v(" --- finishedLoading() --- ");
        }
    }

	public void setRefreshMenuItem(MenuItem menu)
	{
		mMenuRefresh = menu;
	}

	public void setWeatherBugViews(ImageView imageView, TextView textView)
	{
		mWeatherImageView = imageView;
		mWeatherTextView = textView;
	}

	public void setNavigationPosition(int position)
	{
		mNavigationPosition = position;	
	}

    /**
     * Caches the icon and title views of a row so recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        ImageView iconImageView;
        TextView titleTextView;
    }

    public class NavigationAdapter extends ArrayAdapter<Asset>
    {
        public NavigationAdapter(Context context)
        {
            // Resource id 0 is passed because getView inflates its own row layout instead of
            // letting ArrayAdapter do it.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final View itemView;
            ViewHolder viewHolder;

            Asset item = getItem(position);

            // A new row is inflated and given a holder as its tag; a recycled row reads the holder
            // back from that tag.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                itemView = inflater.inflate(R.layout.navigation_list_item_layout, null);

                viewHolder = new ViewHolder();
                viewHolder.iconImageView = (ImageView)itemView.findViewById(R.id.row_icon);
                viewHolder.titleTextView = (TextView)itemView.findViewById(R.id.row_title);

                itemView.setTag(viewHolder);
            }
            else
            {
                itemView = convertView;
                viewHolder = (ViewHolder)itemView.getTag();
            }

            // Appends the position to each description, so row 3 gets the description text
            // followed by 3, which makes every row distinct. getString here is the outer
            // activity's method.
            viewHolder.iconImageView.setContentDescription(getString(R.string.navigation_list_item_icon_description)+position);
            viewHolder.titleTextView.setContentDescription(getString(R.string.navigation_list_item_title_description)+position);

            viewHolder.iconImageView.setImageDrawable(ResourceUtilities.getIconImageDrawable(getContext(), getItem(position).getIcon()));
            viewHolder.titleTextView.setText(item.getTitle());
            itemView.setContentDescription(getString(R.string.navigation_list_item_description)+position);

            return itemView;
        }
    }

    @SuppressLint("NewApi")
	public void switchContent(Fragment fragment)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v("BaseFragmentActivity switchContent(" + fragment + ")");
        }
        if (fragment != null)
        {
            mContent = fragment;
            // replace removes whatever is in content_frame. commitAllowingStateLoss lets this run
            // even after state is saved, but then the change can be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commitAllowingStateLoss();
            // invalidateOptionsMenu exists only from Honeycomb on, so it is guarded by SDK level;
            // it rebuilds the menu for the new content.
            if (Build.VERSION.SDK_INT >= SharedUtilities.HONEYCOMB_SDK)
            {
                invalidateOptionsMenu();
            }
        }
    }

    public void dismissAlertDialog()
    {
        // The cast assumes that whatever fragment carries this tag is an AlertDialogFragment.
        AlertDialogFragment alertDialog = (AlertDialogFragment)getSupportFragmentManager().findFragmentByTag(ALERT_DIALOG);
        if (alertDialog != null)
        {
            alertDialog.dismissAllowingStateLoss();
        }
    }

    public void showOkCancelAlertDialog(int dialogType, String title, String text, int positive, int negative)
    {
        // Any previous dialog is dismissed first, so the two dialogs never share the tag at the
        // same time.
        dismissAlertDialog();

        DialogFragment dialog = AlertDialogFragment.newInstance(dialogType, title, text, positive, negative);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(dialog, ALERT_DIALOG);
        // Unlike showOkAlertDialog, which uses show() and its ordinary commit, this commit is
        // allowed after state has been saved.
        ft.commitAllowingStateLoss();
    }

    public void showOkAlertDialog(int dialogType, String title, String text, int positive)
    {
        dismissAlertDialog();

        DialogFragment dialog = AlertDialogFragment.newInstance(dialogType, title, text, positive);

        dialog.show(getSupportFragmentManager(), ALERT_DIALOG);
    }

    /**
     * index is the dialog type passed to newInstance. The rating dialog opens the rating flow, a
     * network error retries by refreshing visible fragments, and any other type is ignored.
     */
    public void dialogPositiveClick(int index)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.d(" +++ dialogPositiveClick(" + index + ") --- ");
        }
        // 4: app rating dialog, 99: refresh dialog
        switch(index)
        {
            case AlertDialogFragment.APP_RATING:
            {
                AppRating.goAndRateIt(mInstance);
            }
            break;

            case AlertDialogFragment.NETWORK_ERROR:
            {
                refreshScreen();
            }
            break;

            default:
            break;
        }
    }

    /**
     * Declining the rating dialog stops future prompts; other dialog types do nothing.
     */
    public void dialogNegativeClick(int index)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.d(" +++ dialogNegativeClick("+index+") --- ");
        }
        // 4: app rating dialog
        switch(index)
        {
            case AlertDialogFragment.APP_RATING:
            {
                AppRating.dontShowAgain(mInstance);
            }
            break;

            default:
            break;
        }
    }


    public Handler getMessageHandler()
	{
		return mHandler;
	}

	public boolean isNavigationItem()
	{
		return bNavigationItem;
	}
	
	public int getNavigationPosition()
	{
		return mNavigationPosition;
	}

	/**
	 * Position 0 means the main screen. For example, from screen 2, choosing 0 starts the main
	 * intent and finishes this activity; choosing 2 does nothing; choosing 3 launches that screen.
	 * Any exception is logged and not rethrown.
	 */
	protected void startActivity(Asset asset, int itemPosition)
	{
		DebugLog.v(" +++ startActivity({0}, {1}) ---", asset, itemPosition);

        try
        {
            if (asset != null)
            {
                if (itemPosition == 0)
                {
                    boolean bCurrentActivity = (mInstance.getNavigationPosition() == 0);
                    if (!bCurrentActivity)
                    {
                        Intent intent = IntentFactory.getMainIntent(mInstance, asset);
                        startActivity(intent);
                        finish();
                    }
                }
                else
                {
                    if (mNavigationPosition != itemPosition)
                    {
                        UiUtilities.startActivity(mInstance, asset, itemPosition, true);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            DebugLog.ex("Error", ex);
        }
	}
	
	@Override 
	public void onNavigationDrawerItemSelected(Asset asset, int position)
	{
        DebugLog.v(" +++ NAVIGATION onListItemClick({0}) +++ ", position);

        if (asset != null)
        {
            // About and Settings open their screens and return without touching navigation
            // position or the activity stack.
            if (asset.getType().equals("About"))
            {
                UiUtilities.showAbout(mInstance);
                return;
            }
            else if (asset.getType().equals("Settings"))
            {
                UiUtilities.showSettings(mInstance);
                return;
            }
        }

        // A null asset still reaches startActivity, which ignores it.
        startActivity(asset, position);
        DebugLog.v(" --- NAVIGATION onListItemClick() --- ");
	}
	
	protected Handler createHandler()
	{
        DebugLog.v(" +++ createHandler() --- ");
	    // new Handler binds to the looper of the creating thread, which is the main thread when
	    // this is called from onCreate.
	    return new Handler(new Handler.Callback()
	    {
	      @Override
	      public boolean handleMessage(Message msg)
	      {
              DebugLog.v(" +++ handleMessage({0})  --- ", msg);
	    	  return mInstance.handleMessage(msg);
	      }
	    });
	}
	
	public boolean handleMessage(Message msg)
	{
        DebugLog.v(" +++ handleMessage({0})  +++ ", msg);
		boolean bHandled = false;
		// The switch has no cases, so the base class always reports false; subclasses override
		// handleMessage to handle their own message codes.
		switch(msg.what)
		{
		}

        DebugLog.v(" --- handleMessage() - {0} --- ", bHandled);
		return bHandled;
	}

    @Override
    public boolean onToolbarClick(int buttonIndex)
    {
        boolean result = false;

        // The target is found through the fragment manager rather than mContent. An empty frame or
        // a fragment that is not a BaseFragment returns false.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null)
        {
            if (fragment instanceof BaseFragment)
            {
                result = ((BaseFragment)fragment).onToolbarClick(buttonIndex);
            }
        }

        return result;
    }

    @Override
    public void onToolbarConfigured()
    {

    }

    public void setupToolbar(Asset asset)
    {
        // If the layout has no toolbar fragment, the call does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.toolbar_navigation);
        if (fragment != null && fragment instanceof ToolbarNavigationFragment)
        {
            ((ToolbarNavigationFragment)fragment).setupToolbar(asset);
        }
    }

    public void setToolbarButtonState(int buttonIndex, int state)
    {
        // The state is forwarded only when a toolbar fragment is present; otherwise the call does
        // nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.toolbar_navigation);
        if (fragment != null && fragment instanceof ToolbarNavigationFragment)
        {
            ((ToolbarNavigationFragment)fragment).setToolbarButtonState(buttonIndex, state);
        }
    }
}
