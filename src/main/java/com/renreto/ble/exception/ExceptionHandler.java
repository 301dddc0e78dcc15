package com.renreto.ble.exception;

import android.content.ContentValues;
import android.content.Context;

import com.renreto.ble.Debug;
import com.renreto.ble.provider.DatabaseContentProvider;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Records each uncaught exception as a row in the provider's crash table and then hands it on to
 * the handler that was installed before. setup builds one shared instance on its first call. Later
 * calls return that instance and ignore their arguments, so the first context and the first
 * previous handler serve every exception that follows.
 */
public class ExceptionHandler implements UncaughtExceptionHandler {
	// lets hold a reference to the old handler
	private UncaughtExceptionHandler exceptionHandler = null;
	
	// singleton
	private static ExceptionHandler instance = null;
	
	/**
	 * Only the first call's arguments take effect, so the previous handler must be passed on that
	 * first call.
	 */
	public static synchronized ExceptionHandler setup(Context context, UncaughtExceptionHandler exceptionHandler) {
		if (instance == null) {
			instance = new ExceptionHandler(context, exceptionHandler);
		}
		return instance;
	}
	
	private Context context;
	
	private ExceptionHandler(Context context, UncaughtExceptionHandler exceptionHandler) {
		// hold refs to context and old handler
		Debug.v();
		this.context = context;
		this.exceptionHandler = exceptionHandler;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Debug.v("thread: " + thread + ", throwable: " + throwable);
		// put the new exception in the database
		ContentValues values = new ContentValues();
		values.put("thread", thread.toString());
		// The stored text is throwable.toString() followed by each stack frame, each one prefixed
		// by three spaces, all on one line, e.g. "java.lang.IllegalStateException: boom
		// com.x.A.run(A.java:10)".
		StringBuilder sb = new StringBuilder();
		sb.append(throwable.toString());
		final StackTraceElement[] stackTrace = throwable.getStackTrace();
		for (StackTraceElement stackTraceElement : stackTrace) {
			sb.append("   ").append(stackTraceElement);
		}
		values.put("throwable", sb.toString());
		// The row is inserted before delegating because the previous handler may end the process,
		// after which nothing more could be written.
		this.context.getContentResolver().insert(
				DatabaseContentProvider.getUri(this.context, "crash"), values);
		
		// pass the exception on to the old handler
		this.exceptionHandler.uncaughtException(thread, throwable);
	}
}
