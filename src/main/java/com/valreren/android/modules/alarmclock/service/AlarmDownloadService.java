/*
 * Downloads the audio tracks listed in an AlarmClockAsset into app storage and records each one as
 * an Alert row so it can be used as an alarm tone. onStartCommand stores the asset on the
 * ServiceHandler and queues a message carrying the start id. handleMessage runs on a dedicated
 * HandlerThread. It wipes the custom files and rows when the row count no longer matches the list,
 * then downloads each audio asset whose row is missing or sits at another position and writes a
 * fresh row. Each handled message ends with stopSelf(startId).
 */
package com.valreren.android.modules.alarmclock.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.assets.AlarmClockAsset;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.AudioAsset;
import com.valreren.android.library.uberfeed.assets.BaseAsset;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.alarmclock.model.Alert;
import com.valreren.android.modules.alarmclock.model.Alerts;
import com.valreren.android.utilities.GlobalUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Suppresses the lint warning for the MODE_WORLD_READABLE flag that downloadFile passes to
 * openFileOutput.
 */
@SuppressLint("WorldReadableFiles")
public class AlarmDownloadService extends Service {
    public static final int KILOBYTE = 1024;
    /**
     * 1024 * 1024 = 1,048,576 bytes; downloadFile divides both free space and content length by it
     * to compare whole megabytes.
     */
    public static final int FILE_SYSTEM_MB = KILOBYTE * KILOBYTE;
    /**
     * Names are built as FILE_NAME_START + position + FILE_EXTENSION, e.g. alarm_tone_0.dat, so
     * each list position always reuses the same file and a new download overwrites it.
     */
    public static final String FILE_NAME_START = "alarm_tone_";
    public static final String FILE_EXTENSION = ".dat";
    /**
     * downloadFile prefixes this to the saved path to form the stored URI, and deleteAllFiles
     * strips it again to get back a plain file path.
     */
    public static final String FILE_START = "file://";
    public static boolean bServiceStarted = false;
    protected ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    public String mContentUriRoot = GlobalUtilities.DEFAULT_CONTENT_URI_ROOT;

    @Override
    public void onCreate() {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onCreate() --- "); }

        // Grab Root for Local Storage
        mContentUriRoot = getFilesDir().getPath();

        // Create worker thread
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 1);
        // Running downloads on their own looper keeps network and disk work off the main thread,
        // and start requests are handled one at a time in arrival order.
        thread.start();

        // Create the Service Looper & Handler
        mServiceLooper = thread.getLooper();
        // onCreate runs before any onStartCommand, so the handler is ready before the first
        // message is posted.
        mServiceHandler = new ServiceHandler(this, mServiceLooper, mContentUriRoot);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onCreate(" + intent + ", flags, " + startId + ") --- "); }

        try {
            // For each start request, send a message to start a job and deliver the
            // start ID so we know which request we're stopping when we finish the job
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (DebugLog.isInDebugMode()) { DebugLog.d("bundle = " + bundle); }
                BaseAsset baseAsset = bundle.getParcelable("BaseAsset");
                if (DebugLog.isInDebugMode()) { DebugLog.d("BaseAsset = " + baseAsset); }

                // Other asset types are ignored and the handler keeps whatever asset it already
                // had, so the queued message works on that earlier asset.
                if (baseAsset instanceof AlarmClockAsset) {
                    mServiceHandler.setAlarmClockAsset((AlarmClockAsset) baseAsset);
                }
            }
        } catch (Exception ex) {
            DebugLog.e("Error Starting Service", ex);
        }
        // The message carries only the start id; the asset is read from the handler field when the
        // message is handled, so two quick starts both process the latest asset.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ onDestroy() --- "); }
        // Quitting the looper ends the worker thread, and messages still queued are not handled.
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * True only when a row exists for this asset id and its stored position equals position + 1,
     * because rows hold one-based positions (counter 0 is stored as 1). Any lookup failure returns
     * false, which makes the caller download again.
     */
    private static boolean inDatabase(Context context, String id, int position) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ checkInDatabase(" + id + ") +++ "); }

        boolean retVal = false;
        int realPosition = position + 1;

        try {
            Alert alert = Alerts.getAlert(context.getContentResolver(), id);

            if (alert != null && alert.position == realPosition) {
                retVal = true;
            }
        } catch (Exception ex) {
            DebugLog.ex("Error", ex);
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(" --- checkInDatabase() - " + retVal + " --- "); }
        return retVal;
    }

    /**
     * Stores the one-based position (counter 2 becomes 3). Nothing is written when fileUri is null
     * or empty, which is what downloadFile returns on failure, so no row points at a file that was
     * never saved.
     */
    private static void addToDatabase(Context context, AudioAsset audioAsset, String fileUri, final int position) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ addToDatabase(" + audioAsset + ", " + fileUri + ", " + position + ") +++ "); }

        int realPosition = position + 1;

        if (context != null && audioAsset != null) {
            try {
                if (!TextUtils.isEmpty(fileUri)) {
                    Alert alert = new Alert(context);
                    alert.assetId = audioAsset.id;
                    alert.name = audioAsset.title;
                    if (!TextUtils.isEmpty(audioAsset.url)) {
                        alert.webUri = Uri.parse(audioAsset.url);
                    }
                    alert.alertUri = Uri.parse(fileUri);
                    alert.position = realPosition;
                    Alerts.addAlert(context, alert);
                }
            } catch (Exception ex) {
                DebugLog.ex("Error", ex);
            }
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(" --- addToDatabase() --- "); }
    }

    /**
     * Called before each insert because a position always reuses the same file name; removing any
     * row for that URI first keeps one row per file, e.g. when alarm_tone_2.dat is replaced.
     */
    private static void deleteFromDatabase(Context context, String fileUri) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ deleteFromDatabase(" + fileUri + ") +++ "); }

        try {
            if (context != null && !TextUtils.isEmpty(fileUri)) {
                Alerts.deleteAlert(context, fileUri);
            }
        } catch (Exception ex) {
            DebugLog.ex("Error", ex);
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(" --- deleteFromDatabase() --- "); }
    }

    private static void deleteAlertsFromDatabase(Context context) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ deleteAlertsFromDatabase(context) +++ "); }

        if (context != null) {
            try {
                Alerts.deleteAllCustomAlerts(context);
            } catch (Exception ex) {
                DebugLog.ex("Error", ex);
            }
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(" --- deleteAlertsFromDatabase() --- "); }
    }

    /**
     * Reads each file path from the custom alert rows, so it must run before
     * deleteAlertsFromDatabase removes them. Rows with no URI give an empty path and are skipped.
     * A failed delete is logged and the loop moves on to the next row.
     */
    private static void deleteAllFiles(Context context) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ deleteAllFiles(context) +++ "); }
        Cursor cursor = Alerts.getCustomAlertsCursor(context.getContentResolver());
        if (cursor != null) {
            cursor.moveToFirst();
            final int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                Alert alert = new Alert(cursor);
                String fileLocation = (alert.alertUri != null) ? alert.alertUri.toString() : "";
                fileLocation = fileLocation.replace(FILE_START, "");
                if (DebugLog.isInDebugMode()) { DebugLog.v("Deleting " + fileLocation); }
                if (!TextUtils.isEmpty(fileLocation)) {
                    try {
                        File file = new File(fileLocation);
                        if (file != null) {
                            boolean deleted = file.delete();
                            if (DebugLog.isInDebugMode()) { DebugLog.v(fileLocation + " deleted? " + deleted); }
                        }
                    } catch (Exception ex) {
                        DebugLog.ex("Error", ex);
                    }
                }

                cursor.moveToNext();
            }
            cursor.close();
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(" --- deleteAllFiles() --- "); }
    }

    /**
     * Returns true when the row count differs from size + 5; e.g. 3 related assets expect 8 rows.
     * A null cursor also returns true, which makes the caller wipe and rebuild everything.
     */
    private static boolean listSizeChanged(Context context, final int size) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ listChanged(context) +++ "); }
        boolean retVal = true;

        Cursor cursor = Alerts.getAlertsByPositionCursor(context.getContentResolver());
        if (cursor != null) {
            int dbCount = cursor.getCount();
            // The database holds 5 alerts besides the downloaded ones
            int listSize = size + 5;
            if (DebugLog.isInDebugMode()) { DebugLog.d("dbCount = " + dbCount); }
            if (DebugLog.isInDebugMode()) { DebugLog.d("listSize = " + listSize); }
            retVal = (dbCount != listSize);
            cursor.close();
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(" --- listSizeChanged() - " + retVal + " --- "); }
        return retVal;
    }

    /**
     * Posts the toast to the given handler's thread; nothing happens when either the handler or
     * the context is null.
     */
    protected static void showToast(final Context context, Handler handler, final String message, final boolean shortToast) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ showToast(" + message + ", " + shortToast  + ") --- "); }
        if (handler != null && context != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (shortToast) {
                        SharedUtilities.makeShortToast(context.getApplicationContext(), message, false);
                    } else {
                        SharedUtilities.makeLongToast(context.getApplicationContext(), message, false);
                    }
                }
            });
        }
    }

    public static String downloadFile(Context context, String fileURL, String path, String fileName) {
        if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ downloadFile(" + fileURL + ", " + path + ", " + fileName + ") +++ "); }
        String downloadUri = null;
        try {
            File root = new File(path);

            // Check for existence of root
            if (root.exists() && root.isDirectory()) {
                if (DebugLog.isInDebugMode()) { DebugLog.d("PATH", root.getPath()); }
            } else {
                // mkdir creates only the last directory level, and its result is not checked; a
                // failure shows up later as an exception that makes the method return null.
                root.mkdir();
                if (DebugLog.isInDebugMode()) { DebugLog.d("MADE PATH", root.getPath()); }
            }

            // Open & Connect
            URL url = new URL(fileURL);
            if (DebugLog.isInDebugMode()) { DebugLog.d("FILE URL", url); }
            URLConnection httpConnection = url.openConnection();
            httpConnection.connect();

            // Check for Size
            try {
                StatFs statFs = new StatFs(path);
                // Casting to double before multiplying avoids int overflow of blocks times block
                // size on large volumes.
                double availableSdSpace = (double) statFs.getAvailableBlocks() *statFs.getBlockSize();
                double megaBytesAvailable = availableSdSpace / FILE_SYSTEM_MB;
                // Integer division truncates: a 3,000,000-byte file counts as 2 MB, and an unknown
                // length of -1 counts as 0.
                int fileSize = httpConnection.getContentLength() / FILE_SYSTEM_MB;
                if (DebugLog.isInDebugMode()) { DebugLog.v("Available SD Space = " + availableSdSpace + " Blocks"); }
                if (DebugLog.isInDebugMode()) { DebugLog.v("MB Available = " + megaBytesAvailable); }
                if (DebugLog.isInDebugMode()) { DebugLog.d("FILESIZE", fileSize); }
                // The comparison includes equality, so with 2.0 MB free and a 2 MB file the
                // download is abandoned and null is returned.
                if (megaBytesAvailable <= fileSize) {
                    SharedUtilities.makeLongToast(context.getApplicationContext(), context.getResources().getString(R.string.notification_no_memory), false);
                    if (DebugLog.isInDebugMode()) { DebugLog.d("Not enough space available. File size = " + fileSize + " MB Available = " + megaBytesAvailable); }
                    if (DebugLog.isInDebugMode()) { DebugLog.v(" --- downloadFile() - " + downloadUri + "  --- "); }
                    return downloadUri;
                }
            } catch (Exception ex) {
                // If the space check itself throws, the error is logged and the download goes
                // ahead anyway.
                DebugLog.ex("Error", ex);
            }

            // Download & Stream
            File file = new File(root.getPath(), fileName);
            // openFileOutput uses only the file name and writes into the app files directory,
            // whatever path was passed in.
            FileOutputStream fileOutputStream = context.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
            InputStream inputStream = null;
            try {
                inputStream = httpConnection.getInputStream();
                byte[] buffer = new byte[KILOBYTE];
                int length;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((length = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
            } finally {
                // The nested finally closes the output stream even when closing the input stream
                // throws.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } finally {
                    fileOutputStream.close();
                }
            }

            // Generate return Uri
            downloadUri = FILE_START + file.getPath();
        } catch (Exception ex) {
            DebugLog.ex("Downloader Error", ex);
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(" --- downloadFile() - " + downloadUri + "  --- "); }
        return downloadUri;
    }

    /**
     * Runs on the worker looper and carries out one full sync of the asset list per message.
     */
    protected static final class ServiceHandler extends Handler {
        private AlarmDownloadService mService;
        private String mContentUriRoot;
        /**
         * Volatile because onStartCommand writes it on the main thread while handleMessage reads
         * it on the worker thread.
         */
        private volatile AlarmClockAsset mAlarmClockAsset;

        public ServiceHandler(AlarmDownloadService service, Looper looper, String contentUriRoot) {
            super(looper);
            if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ ServiceHandler(" + service + ", " + looper + ", " + contentUriRoot + ") --- "); }
            mService = service;
            mContentUriRoot = contentUriRoot;
        }

        public void setAlarmClockAsset(final AlarmClockAsset alarmClockAsset) {
            if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ setAlarmBean(" + alarmClockAsset + ") --- "); }
            mAlarmClockAsset = alarmClockAsset;
        }

        @Override
        public void handleMessage(Message msg) {
            if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ handleMessage(" + msg + ") +++ "); }

            // *** Menu Checker

            final AlarmClockAsset alarmClockAsset = mAlarmClockAsset;
            if (alarmClockAsset != null) {
                // The size counts every related asset, not only audio ones, and that count is what
                // listSizeChanged compares.
                final int size = (alarmClockAsset.relatedAssets != null) ? alarmClockAsset.relatedAssets.size() : 0;

                // Wiping before the loop means every asset then fails the inDatabase check and is
                // downloaded again.
                if (listSizeChanged(mService, size)) {
                    deleteAllFiles(mService);
                    deleteAlertsFromDatabase(mService);
                }

                // *** Asset Checkers

                int counter = 0;
                if (alarmClockAsset.relatedAssets != null) {
                    for (Asset baseAsset: alarmClockAsset.relatedAssets) {
                        if (baseAsset instanceof AudioAsset) {
                            final AudioAsset audioAsset = (AudioAsset) baseAsset;
                            if (DebugLog.isInDebugMode()) { DebugLog.v("AudioAsset = " + audioAsset); }

                            // *** Create File Name ***

                            final String fileName = FILE_NAME_START + counter + FILE_EXTENSION;
                            if (audioAsset != null) {
                                // Assets already stored at the same position are skipped, so a
                                // pass with an unchanged list does no downloads.
                                if (!inDatabase(mService, audioAsset.id, counter)) {
                                    if (DebugLog.isInDebugMode()) { DebugLog.v("Filename = " + fileName); }

                                    // *** Download File ***

                                    String contentUri = downloadFile(mService, audioAsset.url, mContentUriRoot, fileName);
                                    if (DebugLog.isInDebugMode()) { DebugLog.d("contentUri = " + contentUri); }

                                    // *** Save Row in DB ***

                                    deleteFromDatabase(mService, contentUri);
                                    addToDatabase(mService, audioAsset, contentUri, counter);
                                }
                            }
                            // The counter advances even when the download fails, so later assets
                            // keep their positions.
                            counter++;
                        }
                    }
                }
            }

            if (DebugLog.isInDebugMode()) { DebugLog.v(" --- handleMessage(" + msg + ") --- "); }

            // NOTE: We MUST call stopSelf() at some point, or else we'll linger
            // forever and our memory will be eaten away.
            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job.
            mService.stopSelf(msg.arg1);
        }
    }
}
