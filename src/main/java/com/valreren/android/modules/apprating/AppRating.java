/*
 * Decides when to ask the user to rate the app and records the answer in a private preferences
 * file. appLaunched is called on each launch. It stops early when the app is rated or running on
 * Kindle or an emulator. It resets the counter and the opt-out flag when the version name changes.
 * Otherwise it counts the launch and shows the dialog from the fifth launch onward. dontShowAgain
 * and goAndRateIt store the two user answers as flags that later calls to appLaunched read.
 * isNewVersion also saves the current version name, so a change is reported only on the first call
 * after an upgrade.
 */
package com.valreren.android.modules.apprating;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.utilities.SharedGlobals;
import com.valreren.android.ui.dialogs.AlertDialogFragment;

public class AppRating
{
    private static final String PREFS_NAME = "AppRating";
    private static final String KEY_COUNTER = "apprating_counter";
    private static final String KEY_DONT_SHOW_AGAIN = "apprating_dontshowagain";
    private static final String KEY_APP_RATED = "apprating_rated";
    private static final String KEY_VERSION = "apprating_version";

    /**
     * The counter keeps growing past this value, so the dialog appears on the fifth launch and on
     * every later one until the user opts out or rates.
     */
    private static final int SHOW_DIALOG_LAUNCH_COUNT = 5;

    public static void appLaunched(Context context)
    {
        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ appLaunched() +++ ");

        // Only bother showing the rating stuff if the app hasn't been rated
        // yet.
        if (isAppRated(context) || SharedGlobals.sIsKindle || SharedGlobals.sIsEmulator)
            return;

        // Grab the shared preferences and check to see if the user
        // has indicated to not show the rating stuff again.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int counter = prefs.getInt(KEY_COUNTER, 0);
        boolean dontShowAgain = prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false);

        // If an upgrade has occurred, then reset the apprating info so we
        // can pester the user all over again if need be.
        if (isNewVersion(context))
        {
            counter = 0;
            dontShowAgain = false;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_DONT_SHOW_AGAIN, false);
            editor.putInt(KEY_COUNTER, 0);
            editor.commit();
        }

        if (DebugLog.isInDebugMode())
            DebugLog.v("dontShowAgain: " + dontShowAgain);

        // If the user hasn't turned off the showing of this dialog,
        // then increment the counter.
        if (!dontShowAgain)
        {
            // Increment the counter.
            counter++;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_COUNTER, counter);
            editor.commit();

            if (DebugLog.isInDebugMode())
                DebugLog.v("count: " + counter);

            // If we've hit a number of launches greater-than or equal-to the
            // value we've set for this dialog, then show the dialog.
            if (counter >= SHOW_DIALOG_LAUNCH_COUNT)
            {
                final Resources res = context.getResources();
                DialogFragment dialog = AlertDialogFragment
                        .newInstance(AlertDialogFragment.APP_RATING, res
                                .getString(R.string.apprating_title), res
                                .getString(R.string.apprating_body),
                                R.string.apprating_positive, R.string.apprating_negative);

                // The cast means appLaunched must be given a FragmentActivity when the dialog is
                // due; any other Context throws ClassCastException here.
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "Alert_Dialog");
            }

            if (DebugLog.isInDebugMode())
                DebugLog.v(" --- appLaunched() --- ");
        }
    }

    /**
     * The opt-out lasts only until the version name changes, because appLaunched then clears it.
     */
    public static void dontShowAgain(Context context)
    {
        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ dontShowAgain() --- ");

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_DONT_SHOW_AGAIN, true);
        editor.commit();
    }

    public static void goAndRateIt(Context context)
    {
        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ goAndRateIt() --- ");

        String packageName = context.getPackageName();

        if (DebugLog.isInDebugMode())
            DebugLog.v("packageName: " + packageName);

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved before the store is opened. isAppRated is checked before the version reset, so
        // this flag stops all later prompts, even after an upgrade.
        editor.putBoolean(KEY_APP_RATED, true);
        editor.commit();

        // The market: scheme asks an installed store app to open this package's details page.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        context.startActivity(i);
    }

    private static boolean isAppRated(Context context)
    {
        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ isAppRated() --- ");

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean rated = prefs.getBoolean(KEY_APP_RATED, false);

        if (DebugLog.isInDebugMode())
            DebugLog.v("rated: " + rated);

        return rated;
    }

    private static boolean isNewVersion(Context context)
    {
        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ isNewVersion() --- ");

        boolean newVersion = false;
        String version = "";
        PackageInfo info = null;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        try
        {
            // If the lookup fails, the version stays empty, so no change is reported and nothing
            // is stored.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            DebugLog.ex("Error getting package info", e);
        }

        if (info != null)
            version = info.versionName;

        if (!TextUtils.isEmpty(version))
        {
            // For example, stored "2.1" and current "2.2" returns true and saves "2.2", and the
            // next call returns false.
            if (!prefs.getString(KEY_VERSION, "").equals(version))
            {
                newVersion = true;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_VERSION, version);
                editor.commit();
            }
        }

        if (DebugLog.isInDebugMode())
            DebugLog.v("newVersion: " + newVersion + ", version: " + version);

        return newVersion;
    }
}
