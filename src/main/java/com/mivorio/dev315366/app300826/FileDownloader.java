/*
 * Downloads one URL per queued intent to a local file on the IntentService worker thread, and
 * reports start, progress, completion, error or cancellation as broadcasts keyed by the source
 * URI. onHandleIntent reads the request extras and calls downloadFile, which resolves the target
 * file, holds a wifi lock for the transfer and hands the opened connection to HttpHelper together
 * with a FileDownloadCallback. Cancel requests arrive on the main thread through onStartCommand,
 * or through onDestroy. Both set the volatile cancelled flag and the callback's own flag, and the
 * worker reads them once downloadFile returns.
 */
package com.mivorio.dev315366.app300826;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * The first five actions name outgoing broadcasts. ACTION_CANCEL is the only incoming action,
     * and onStartCommand handles it.
     */
    private static final String ACTION_DOWNLOADED =
            "com.mivorio.dev315366.app300826.FileDownloader.broadcast.DOWNLOADED";
    private static final String ACTION_DOWNLOADING =
            "com.mivorio.dev315366.app300826.FileDownloader.broadcast.DOWNLOADING";
    private static final String ACTION_PROGRESS =
            "com.mivorio.dev315366.app300826.FileDownloader.broadcast.PROGRESS";
    private static final String ACTION_ERROR =
            "com.mivorio.dev315366.app300826.FileDownloader.broadcast.ERROR";
    private static final String ACTION_CANCELLED =
            "com.mivorio.dev315366.app300826.FileDownloader.broadcast.CANCELLED";
    private static final String ACTION_CANCEL =
            "com.mivorio.dev315366.app300826.FileDownloader.action.CANCEL";
    /**
     * Extra keys shared by incoming request intents and outgoing broadcasts, so receivers read the
     * same names the sender writes.
     */
    private static final String EXTRA_ACCEPT_HEADER =
            "com.mivorio.dev315366.app300826.extra.ACCEPT_HEADER";
    private static final String EXTRA_AUTOPLAY =
            "com.mivorio.dev315366.app300826.extra.AUTOPLAY";
    private static final String EXTRA_FROM_URI =
            "com.mivorio.dev315366.app300826.extra.FROM_URI";
    private static final String EXTRA_OVERWRITE =
            "com.mivorio.dev315366.app300826.extra.OVERWRITE";
    private static final String EXTRA_TO_PATH =
            "com.mivorio.dev315366.app300826.extra.TO_PATH";
    private static final String EXTRA_ERROR_MESSAGE =
            "com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.mivorio.dev315366.app300826.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_PROGRESS_BYTES =
            "com.mivorio.dev315366.app300826.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES =
            "com.mivorio.dev315366.app300826.extra.TOTAL_BYTES";

    /**
     * Written on the main thread by onStartCommand and onDestroy and read on the worker thread, so
     * it is volatile for visibility.
     */
    private volatile boolean cancelled;
    /**
     * Set on the worker thread before each download so onStartCommand can tell whether a cancel
     * request targets the running download.
     */
    private volatile String currentUri;

    /**
     * Replaced for every download that reaches the network, so a cancel only flags the latest
     * callback.
     */
    FileDownloadCallback progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success, or an existing file when overwrite is false. Returns
     * null when either argument is null, or after broadcasting an error on IOException. The
     * IllegalArgumentException for an unknown filename is not caught here.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader,
                              Collection unacceptableMimeTypes, boolean overwrite) {
        if (fromUri != null && toPath != null) {
            File f = new File(toPath);
            // A directory target gets a guessed name. For example, toPath "/sdcard/Music" and a
            // URL ending in "/song.mp3" give /sdcard/Music/song.mp3.
            if (f.isDirectory()) {
                String fileName = URLUtil.guessFileName(fromUri, null, null);
                if (fileName == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                f = new File(f, fileName);
            }

            // The existing file is returned without any network access or DOWNLOADING broadcast,
            // and onHandleIntent still broadcasts DOWNLOADED for it.
            if (!overwrite && f.exists())
                return f;

            WifiManager.WifiLock wifiLock = null;
            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

            try {
                // get a wifi lock
                if (wifiLock != null) {
                    // The lock is not reference counted, so the single release in the finally
                    // block undoes the acquire.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException ex) {
                        ex.printStackTrace();
                    }
                }

                String absolutePath = f.getAbsolutePath();

                // Notify listeners that the download has started.
                Intent downloadIntent = new Intent();
                downloadIntent.setAction(ACTION_DOWNLOADING);
                downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                downloadIntent.putExtra(EXTRA_FROM_URI, fromUri);
                downloadIntent.putExtra(EXTRA_TO_PATH, absolutePath);
                sendBroadcast(downloadIntent);

                // The callback is created before connecting so the cancel paths already have an
                // object to flag while the connection opens.
                progressListener = new FileDownloadCallback(this, fromUri);
                if (fromUri == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }
                HttpURLConnection connection = HttpHelper.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                // With a null connection nothing is written, but f is still returned, so the
                // caller treats it as downloaded.
                if (connection != null) {
                    if (unacceptableMimeTypes != null
                            && HttpHelper.isUnacceptableContentType(connection, unacceptableMimeTypes)) {
                        connection.disconnect();
                        // FileNotFoundException is an IOException, so the catch below broadcasts
                        // this message as an error and returns null.
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                    HttpHelper.downloadToFile(connection, f, progressListener);
                }
            } catch (IOException e) {
                e.printStackTrace();
                broadcastError(fromUri, e.getMessage());
                return null;
            } finally {
                // Make sure we release the wifi lock
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
            }
            return f;
        }
        return null;
    }

    private void broadcastCancelled(String fromUri) {
        Intent cancelledIntent = new Intent();
        cancelledIntent.setAction(ACTION_CANCELLED);
        cancelledIntent.putExtra(EXTRA_FROM_URI, fromUri);
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(cancelledIntent);
    }

    private void broadcastError(String fromUri, String message) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_FROM_URI, fromUri);
        errorIntent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(errorIntent);
    }

    /**
     * Package-visible and final so other classes in this package can report progress. Both byte
     * counts travel as long extras.
     */
    final void broadcastProgress(String fromUri, long lengthDownloaded, long contentLength) {
        // Send progress broadcast
        Intent progressIntent = new Intent();
        progressIntent.setAction(FileDownloader.ACTION_PROGRESS);
        progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
        progressIntent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
        progressIntent.putExtra(FileDownloader.EXTRA_PROGRESS_BYTES, lengthDownloaded);
        progressIntent.putExtra(FileDownloader.EXTRA_TOTAL_BYTES, contentLength);
        sendBroadcast(progressIntent);
    }

    @Override
    public void onDestroy() {
        // Raising both flags lets the worker, and any callback still running, see the stop after
        // the service is torn down.
        cancelled = true;
        if (progressListener != null)
            progressListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stored in the field rather than a local because onStartCommand compares cancel requests
        // against it from another thread.
        currentUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> mimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // A missing overwrite extra means the target is replaced.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        if (currentUri != null && toPath != null) {
            File f = downloadFile(currentUri, toPath, acceptHeader, mimeTypes, overwrite);

            // Cancellation is checked before the result, so a cancelled run reports CANCELLED even
            // when downloadFile returned a file.
            if (cancelled) {
                broadcastCancelled(currentUri);
            } else if (f != null) {
                boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

                // Broadcast the download
                String fromUri = currentUri;
                String filePath = f.getAbsolutePath();

                Intent downloadedIntent = new Intent();
                downloadedIntent.setAction(ACTION_DOWNLOADED);
                downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                downloadedIntent.putExtra(EXTRA_FROM_URI, fromUri);
                downloadedIntent.putExtra(EXTRA_TO_PATH, filePath);
                downloadedIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
                sendBroadcast(downloadedIntent);
            }
        } else {
            // currentUri may be null here, and the error broadcast then carries a null source.
            broadcastError(currentUri, getString(R.string.error_invalid_parameters));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect at
        // once instead of waiting behind the running download.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                // A missing fromUri cancels whatever is running, and an empty string cancels
                // nothing. Any other value must equal currentUri, so cancelling "b" while "a"
                // downloads is ignored.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri))) {
                    // Only cancel if the fromUri matches current or if it was not specified.
                    cancelled = true;
                    if (progressListener != null)
                        progressListener.cancelled = true;
                    broadcastCancelled(currentUri);
                    // Stopping the service leads to onDestroy, which sets the same flags again.
                    stopSelf();
                }
            }
        }
        // Every intent, cancel requests included, is still passed to the superclass, which queues
        // it for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
