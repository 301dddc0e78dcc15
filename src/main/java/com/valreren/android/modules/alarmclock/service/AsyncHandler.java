package com.valreren.android.modules.alarmclock.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * An AsyncHandler allows you to handle serial requests on a background thread without managing
 * your own thread and Handler.
 */
final class AsyncHandler {
    private static final HandlerThread HANDLER_THREAD = new HandlerThread("AsyncHandler");
    private static final Handler HANDLER;

    /**
     * Execute a {@link Runnable} on a background thread.
     *
     * @param runnable to be executed.
     */
    public static void post(final Runnable runnable) {
        HANDLER.post(runnable);
    }

    static {
        HANDLER_THREAD.start();
        HANDLER = new Handler(HANDLER_THREAD.getLooper());
    }

    private AsyncHandler() {}
}
