package com.valreren.android.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.loaders.IcatsLoader;
import com.valreren.android.ui.BaseFragmentActivity;
import com.valreren.android.utilities.GlobalUtilities;
import com.valreren.android.utilities.Messages;

/**
 * Progress dialog shown while the initial category feeds load. It dismisses itself when its
 * handler receives any message.
 */
public class BootLoaderDialog extends ProgressDialog {

    /**
     * Allows access to the progress dialog after the dialog has been started.
     */
    public BootLoaderDialog mInstance;

    /**
     * The Android activity that called this class
     */
    private BaseFragmentActivity mBaseFragmentActivity;

    /**
     * Allows handling of processing data messages.
     */
    public Handler mHandler;

    /**
     * Constructor
     * @param context - Android activity or equivalent
     */
    public BootLoaderDialog(Context context) {
        super(context);
        // The context must be a BaseFragmentActivity; any other Context throws ClassCastException
        // here.
        mBaseFragmentActivity = (BaseFragmentActivity) context;
    }

    /**
     * Sets the {@link android.app.ProgressDialog} to not show a title.
     * @param savedInstanceState - the instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set dialog to not have a title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before super.onCreate, because the window content is
        // installed there and features cannot be requested afterwards.
        super.onCreate(savedInstanceState);

        mInstance = this;

        // Set handler
        mHandler = createHandler();
    }

    /**
     * Passes to {@link com.valreren.android.loaders.IcatsLoader}
     * the required params to load initial feeds.
     */
    @Override
    public void onStart() {
        // Grab the app's context
        Context context = getContext();

        // If the bootstrap URL is empty, the globals are loaded from the context first and the URL
        // is read again.
        String newsUrl = GlobalUtilities.getGlobalValue("news_provider_bootstrap_url");
        if (TextUtils.isEmpty(newsUrl)) {
            GlobalUtilities.setGlobalValues(context);
            newsUrl = GlobalUtilities.getGlobalValue("news_provider_bootstrap_url");
        }

        // mHandler was created in onCreate, which runs before onStart, so the loader always
        // receives a handler.
        IcatsLoader.loadInitialCategories(context, newsUrl, mHandler);
    }

    /**
     * Use a handler to allow this instance of progress dialog to
     * be originated from another thread and still update the UI.
     * @return - A reference to the message Handler
     */
    protected Handler createHandler() {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ createHandler() --- ");

        // Built without an explicit Looper, so it binds to the thread calling createHandler, here
        // the UI thread. Messages posted from loader threads therefore run on the UI thread.
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (DebugLog.isInDebugMode()) DebugLog.v(" +++ handleMessage(" + msg + ") " + " +++ ");

                boolean success = false;

                // Only what 100 triggers a screen refresh and returns true; other codes return
                // false.
                switch (msg.what) {

                    // Start main activity message
                    case Messages.START_MAIN:
                        if (DebugLog.isInDebugMode())
                            DebugLog.v("Messages.START_MAIN_ACTIVITY [" + msg.obj + "]");

                        if (mBaseFragmentActivity != null) {
                            mBaseFragmentActivity.refreshScreen();
                        }

                        success = true;
                        break;
                }

                if (DebugLog.isInDebugMode())
                    DebugLog.v(" --- handleMessage() - " + success + " --- ");

                // Every message, known or not, ends up dismissing the dialog.
                msg.obj = null;

                try {
                    mInstance.dismiss();
                } catch (Exception ex) {
                    DebugLog.ex("Error", ex);
                }

                return success;
            }
        });
    }
}
