package com.renreto.ble.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.renreto.ble.Debug;
import com.renreto.ble.Utils;
import com.renreto.ble.network.NetworkClient;
import com.renreto.ble.provider.DatabaseContentProvider;
import com.renreto.ble.provider.DatabaseHelper;

/**
 * Sends locally stored crash reports to the server and deletes the stored
 * reports afterwards.
 */
public class ExceptionHandlerService extends Service  {

	@Override
	public IBinder onBind(Intent intent) {
	    // This can be left null, because no bindings are allowed
		return null;
	}
	
	/**
	 * ----------------------------------------------------------------------
	 */
	
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	
	// ----------------------------------------------------------------------

	@Override
	public void onCreate() {
		Debug.v();
		
		// We create a HandlerThread here, which will pass the intent of
		// any service call through a handler, so the service currently
		// processes one intent after another.
		HandlerThread thread = new HandlerThread("ExceptionServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		
		// Get the HandlerThread's Looper and use it for our Handler 
		mServiceLooper 	= thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		
	} // onCreate()
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.v();

		// By calling obtainMessage() we allow the framework to re-use messages for us.
		Message msg = mServiceHandler.obtainMessage();
		// Set the ID of the request, so the handler can stop the service for this request
		msg.arg1 = startId;
		
		// Go call handleMessage() in the ServiceHandler
		mServiceHandler.sendMessage(msg);

		return START_STICKY;
        
	} // onStartCommand()
	
	
	@Override
	public void onDestroy() {
		Debug.v();
		mServiceLooper.quit();
		
	} // onDestroy()
	
	// ----------------------------------------------------------------------
	
	private final class ServiceHandler extends Handler {
		
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ContentResolver contentResolver = getContentResolver();
			
			Cursor c = contentResolver.query(DatabaseContentProvider.getUri(ExceptionHandlerService.this, "crash"), null, null, null, "_id LIMIT 8");
			
			if (c != null) {
				String lastId = null;
				if (c.moveToFirst()) {
					
					do {
						String payload = Utils.getJsonCrash(ExceptionHandlerService.this, c.getString(DatabaseHelper.INDEX_CRASH_THREAD), c.getString(DatabaseHelper.INDEX_CRASH_THROWABLE));
						NetworkClient.getInstance(ExceptionHandlerService.this).execute("/api/event/crash", payload, null);
						lastId = c.getString(c.getColumnIndex("_id"));
					} while (c.moveToNext());
				}
				c.close();
				
				// Delete the stored crash reports
				if (lastId != null) {
					contentResolver.delete(DatabaseContentProvider.getUri(ExceptionHandlerService.this, "crash"), "_id <= ?", new String[] { lastId });
				}
			}
			
			// Stop this service gracefully
			stopSelf(msg.arg1);
			
		}
		
	} // ServiceHandler
	
	// ----------------------------------------------------------------------

} // class ExceptionHandlerService
