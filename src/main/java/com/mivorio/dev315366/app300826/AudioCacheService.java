/*
 * Runs as an Android service that owns an in-memory audio cache map, answers AudioCacheStore calls
 * by passing them to that map, and drives three helper services through intents and broadcasts.
 * Commands arrive through onStartCommand or direct calls: downloads go to FileDownloader, saves
 * and loads of the whole map go to AudioCacheSaver and AudioCacheLoader, and deletions go to
 * FileDeleteTask. Three receivers registered in onCreate catch the helpers' result broadcasts,
 * update entry state in the map and announce the results again as AudioCache broadcasts. Saves and
 * loads are tracked by their in-flight file names, and requestFile chains a save of the current
 * file before a load of the next one through pendingFileName. onDestroy unregisters the receivers,
 * saves the loaded file and drops the map, so afterwards the store getters return defaults and the
 * setters do nothing.
 */
package com.mivorio.dev315366.app300826;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
    
    private final Handler handler = new Handler();
    /**
     * Map that every AudioCacheStore method here delegates to. A LOADED broadcast replaces it
     * wholesale and onDestroy sets it to null, which is why each delegating method checks for null
     * first.
     */
    AudioCacheStore cache;
    /**
     * Name of the file whose contents are in cache. It stays empty until the first LOADED result
     * and is what requestFile compares against and what onDestroy saves back to.
     */
    String loadedFileName = "";
    /**
     * Set true when a load starts and false when the loader reports loaded, cancelled or error, or
     * on destroy; saving below follows the same pattern for the saver.
     */
    boolean loading;
    boolean saving;
    /**
     * Stored by setListener; the map's own listener is attached separately in onCreate and after
     * each load.
     */
    CacheListener listener;
    /**
     * Name of the save in flight, used to match saver replies and to drop a second save of the
     * same file; empty when idle and null until onCreate runs. loadingFileName plays the same role
     * for the loader.
     */
    String savingFileName;
    String loadingFileName;
    /**
     * File that requestFile asked for while another file was loaded; it is loaded once the save of
     * the current file ends, whatever the save's outcome.
     */
    String pendingFileName = "";
    /**
     * Each receiver is created and registered once in onCreate and unregistered and nulled in
     * onDestroy.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    
    /**
     * Creating the map here lets store calls work even before onCreate runs.
     */
    public AudioCacheService() {
        cache = new AudioCacheMap();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }
    
    @Override
    public void onCreate() {
        // A null map or the DEFAULT_CACHE instance is replaced, so the next line never attaches
        // this service's listener to DEFAULT_CACHE.
        if(cache == null || cache == AudioCacheMap.DEFAULT_CACHE)cache = new AudioCacheMap();
        // Map changes are reported through a ServiceCacheListener on this service until a load
        // replaces the map and its listener.
        cache.setListener(new ServiceCacheListener(this));
        if(downloaderReceiver == null) {
            // Listens for the four FileDownloader result actions; the DEFAULT category matches the
            // category the broadcasts in this file add.
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app300826.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev315366.app300826.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if(downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, intentFilter);
            }
        }
        if(saverReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if(saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                // Starts with no save in flight, which also turns savingFileName's initial null
                // into an empty string.
                saving = false;
                savingFileName = "";
            }
        }
        if(loaderReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }
    
    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
     * cannot deliver these actions to it; that constant only exists from API 33, so older levels
     * use the two-argument overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }
    
    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no helper broadcast can reach the map after it is
        // set to null below.
        if(downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
    
        if(saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFileName means a save of loadedFileName that is still running cannot
            // make startSaver drop the final save below as a duplicate.
            saving = false;
            savingFileName = "";
        }
    
        if(loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        
        // The final save has to run before cache becomes null, because startSaver returns without
        // doing anything when cache is null. Its result broadcast is no longer received, since the
        // saver receiver is gone.
        startSaver(loadedFileName);
        // The map's listener is detached before the reference is dropped.
        if(cache != null)cache.setListener(null);
        cache = null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each action selects one operation; actions that match no branch do nothing.
        String action = intent.getAction();
        if(action.equals("com.mivorio.dev315366.app300826.AudioCache.action.START")) {
            
        } else if(action.equals("com.mivorio.dev315366.app300826.AudioCache.action.SAVE_CACHE")) {
            String fileName =
                    intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the default cache file name; the
            // load branch uses the same default, so a save followed by a load round-trips without
            // naming a file.
            if(fileName == null || fileName.length() == 0)
                                fileName = "com.mivorio.dev315366.app300826_cache.dat";
            startSaver(fileName);
        } else if(action.equals("com.mivorio.dev315366.app300826.AudioCache.action.LOAD_CACHE")) {
            String fileName =
                    intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
            if(fileName == null || fileName.length() == 0)
                                fileName = "com.mivorio.dev315366.app300826_cache.dat";
            startLoader(fileName);
        } else if(action.equals("com.mivorio.dev315366.app300826.AudioCache.action.SET_ITEM")) {
            
        } else if(action.equals("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
            // The OVERWRITE extra becomes download's forceDownload, so it decides whether an
            // existing cached copy is reused.
            boolean overwrite = intent.
                    getBooleanExtra("com.mivorio.dev315366.app300826.extra.OVERWRITE", false);
            boolean autoPlay = intent.
                    getBooleanExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", false);
            download(uri, overwrite, autoPlay);
        } else if(action.equals("com.mivorio.dev315366.app300826.AudioCache.action.DELETE")) {
            String uri =
                    intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
            deleteCachedFile(uri);
        }
        // START_NOT_STICKY tells the system not to recreate the service on its own after it is
        // killed.
        return START_NOT_STICKY;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true means onRebind is called when clients bind again later.
        return true;
    }
    
    @Override
    public final CacheItem getItem(String url) {
        // Returns CacheItem.empty() once the map has been dropped.
        CacheItem item = CacheItem.empty();
        if(cache != null) item = cache.getItem(url);
        return item;
    }
    
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void setItemProgress(String uri, int progress,
                                      CacheState status) {
        if(cache != null) cache.setItemProgress(uri, progress, status);
    }
    
    @Override
    public final void setProgress(String uri, int progress) {
        if(cache != null) cache.setProgress(uri, progress);
    }
    
    @Override
    public final CacheState getStatus(String uri) {
        // Reports NONE once the map has been dropped.
        CacheState status = CacheState.NONE;
        if(cache != null) return cache.getStatus(uri);
        return status;
    }
    
    @Override
    public final void setStatus(String uri, CacheState status) {
        if(cache != null) cache.setStatus(uri, status);
    }
    
    @Override
    public final void setComplete(String uri, boolean complete) {
        if(cache != null) cache.setComplete(uri, complete);
    }
    
    @Override
    public final void setPath(String uri, String path) {
        if(cache != null) cache.setPath(uri, path);
    }
    
    @Override
    public final boolean contains(String uri) {
        boolean contains = false;
        if(cache != null) contains = cache.contains(uri);
        return contains;
    }
    
    @Override
    public final boolean isCached(String uri) {
        boolean cached = false;
        if(cache != null) cached = cache.isCached(uri);
        return cached;
    }
    
    @Override
    public final String getAlias(String uri) {
        String alias = "";
        if(cache != null) alias = cache.getAlias(uri);
        return alias;
    }
    
    @Override
    public final String getDirectory() {
        String directory = "";
        if(cache != null) directory = cache.getDirectory();
        return directory;
    }
    
    @Override
    public final String getFilePath(String uri) {
        String path = "";
        if(cache != null) path = cache.getFilePath(uri);
        return path;
    }
    
    /**
     * Returns false without doing anything when there is no map, no URI, downloads are not allowed
     * or the entry is not cached. Otherwise it returns true, meaning the request was taken, not
     * that a file was removed; the deletion itself finishes later in FileDeleteTask.
     */
    public final boolean deleteCachedFile(String uri) {
        boolean started = false;
        if(cache == null || uri == null || uri.length() <= 0 ||
                !AppSettings.isDownloadAllowed() || !cache.isCached(uri))
            return started;
        started = true;
        
        String filePath = cache.getFilePath(uri);
        // A cached entry without a stored path is accepted but left untouched.
        if(filePath == null || filePath.length() <= 0) return started;
        
        File file = new File(filePath);
        if(file.exists()) {
            // Deletion runs in FileDeleteTask; DeleteCallback gets the URI and path so it can
            // handle the entry once the task ends.
            FileDeleteTask fileDeleteTask =
                    new FileDeleteTask(new DeleteCallback(this, uri, filePath));
            fileDeleteTask.execute(filePath);
        } else {
            // File is already gone; just reset the entry
            cache.setComplete(uri, false);
            cache.setStatus(uri, CacheState.READY);
        }
        return started;
    }
    
    @Override
    public final String generatePath(String uri) {
        String result = "";
        if(cache != null) result = cache.generatePath(uri);
        return result;
    }
    
    /**
     * Returns true when the file is already on disk or a FileDownloader start was requested, and
     * false when there is no map, the URI is empty, or a download is needed but not allowed.
     * Example: download(u, false, true) with u cached and its file present sets READY and
     * broadcasts ALREADY_IN_CACHE with AUTOPLAY true, and no downloader is started.
     */
    public final boolean download(String uri, boolean forceDownload,
                                  boolean playWhenFinished) {
        if(cache == null || uri == null || uri.length() <= 0)
            return false;
        
        // The cache-hit path also checks the disk; a cached entry whose file is missing falls
        // through and is downloaded again.
        if(!forceDownload && cache.isCached(uri)) {
            String filePath = cache.getFilePath(uri);
            File file = new File(filePath);
            if(file.exists()) {
                cache.setStatus(uri, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev315366.app300826.extra.TO_PATH", filePath);
                intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", playWhenFinished);
                sendBroadcast(intent);
                return true;
            }
        }
        // The allowance check comes after the cache-hit path, so a file already on disk is served
        // even when new downloads are not allowed.
        if(!AppSettings.isDownloadAllowed())
            return false;
        // Status and path are stored before the downloader starts, and TO_PATH is read back from
        // the map, so the downloader writes where the map says the file lives.
        cache.setStatus(uri, CacheState.QUEUED);
        File dir = new File(cache.getDirectory());
        // Creates the cache directory and any missing parents before a path inside it is handed
        // out.
        dir.mkdirs();
        String filePath = cache.generatePath(uri);
        cache.setPath(uri, filePath);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.TO_PATH", cache.getFilePath(uri));
        intent.putExtra("com.mivorio.dev315366.app300826.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", playWhenFinished);
        // The downloader always overwrites, because the target is the path just generated for this
        // entry.
        intent.putExtra("com.mivorio.dev315366.app300826.extra.OVERWRITE", true);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.mivorio.dev315366.app300826.extra.UNACCEPTABLE_MIME_TYPES",
                unacceptableMimeTypes);
        startService(intent);
        return true;
    }
    
    /**
     * Only an entry in DOWNLOADING state gets a CANCEL intent sent to FileDownloader, keyed by its
     * URI; the downloader's CANCELLED broadcast then sets the status.
     */
    public final void cancelDownload(String uri) {
        if(cache == null || uri == null || uri.length() <= 0)
            return;
        
        CacheState status = cache.getStatus(uri);
        if(status == CacheState.QUEUED) {
        
        } else if(status == CacheState.DOWNLOADING) {
            Intent cancelIntent =
                    new Intent
                            ("com.mivorio.dev315366.app300826.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
            cancelIntent.putExtra
                    ("com.mivorio.dev315366.app300826.extra.FROM_URI",
                            uri);
            startService(cancelIntent);
        }
    }
    
    /**
     * Switches the map to another file. Example: with "a.dat" loaded, requestFile("b.dat") stores
     * "b.dat" as pending and saves "a.dat"; when the saver reports on "a.dat", the saver receiver
     * starts loading "b.dat". With nothing loaded the file is loaded at once, and asking for the
     * loaded file only clears any pending request.
     */
    public final void requestFile(String fileName) {
        if(fileName == null || fileName.length() <= 0)
                return;
        
        if(loadedFileName == null || loadedFileName.length() == 0) {
            startLoader(fileName);
        } else if(!fileName.equals(loadedFileName)) {
            // Save the current cache first; the saver receiver loads the pending one afterwards
            pendingFileName = fileName;
            // If a save of the loaded file is already running, startSaver returns early, and the
            // pending load still starts when that save ends.
            startSaver(loadedFileName);
        } else {
            pendingFileName = "";
        }
    }
    
    /**
     * Every AudioCache broadcast below is an implicit intent with the DEFAULT category and carries
     * its subject under FILENAME, FILE or FROM_URI.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }
    
    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }
    
    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }
    
    /**
     * Puts its argument under the FILE extra of an ERROR broadcast.
     */
    final void broadcastFileError(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FILE", fileName);
        sendBroadcast(intent);
    }
    
    final void broadcastDownloading(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.TO_PATH", path);
        sendBroadcast(intent);
    }
    
    final void broadcastDownloaded(String uri, String path,
                                    boolean playWhenFinished) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", playWhenFinished);
        sendBroadcast(intent);
    }
    
    /**
     * The status is sent as its enum constant name, so receivers compare strings, not enum values.
     */
    final void broadcastStatus(String uri, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FILE", uri);
        sendBroadcast(intent);
    }
    
    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.TO_PATH", path);
        sendBroadcast(intent);
    }
    
    /**
     * ERROR broadcast whose FILE extra is empty, used when no name or message is available.
     */
    final void broadcastEmptyError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FILE", "");
        sendBroadcast(intent);
    }
    
    /**
     * ERROR broadcast carrying both the message and the URI it concerns.
     */
    final void broadcastErrorMessage(String uri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FILE", uri);
        sendBroadcast(intent);
    }
    
    /**
     * Does nothing for an empty name, a dropped map or a load of the same file that is already
     * running.
     */
    final void startLoader(String fileName) {
        if (fileName == null || fileName.length() <= 0 ||
                cache == null || fileName.equals(loadingFileName))
            return;
        Intent intent =
                new Intent(this,
                        AudioCacheLoader.class);
        intent.putExtra
                ("com.mivorio.dev315366.app300826.extra.FILENAME", fileName);
        // The in-flight name is set before the service starts, so the loader receiver can match
        // the reply against loadingFileName.
        loading = true;
        loadingFileName = fileName;
        startService(intent);
        // A pending request for this same file is satisfied by this load, so it is cleared and
        // will not start again when a save ends.
        if (fileName.equals(pendingFileName))
                    pendingFileName = "";
    }
    
    /**
     * Mirrors startLoader's guards but sends the whole map along with the target file name.
     */
    private void startSaver(String fileName) {
        if(fileName == null || fileName.length() <= 0 ||
                cache == null || fileName.equals(savingFileName))
            return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The cast requires the current map to be an AudioCacheMap; it is passed as a Parcelable
        // extra.
        intent.putExtra("com.mivorio.dev315366.app300826.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        intent.putExtra("com.mivorio.dev315366.app300826.extra.FILENAME", fileName);
        saving = true;
        savingFileName = fileName;
        startService(intent);
    }
    
    /**
     * Translates FileDownloader result broadcasts into entry state changes and AudioCache
     * broadcasts. It reads service.cache directly, which is non-null while it is registered,
     * because onDestroy unregisters it before dropping the map.
     */
    public static class FileDownloaderReceiver extends
            BroadcastReceiver {
        final AudioCacheService service;
    
        public FileDownloaderReceiver
                (final AudioCacheService service) {
            super();
            this.service = service;
        }
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
    
            // An intent carries one action, so at most one branch runs even though DOWNLOADING is
            // tested in a separate if.
            if("com.mivorio.dev315366.app300826.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
                // Broadcasts for URIs the map does not know, for example after a load replaced the
                // map mid-download, are ignored.
                if(uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                    String path = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.TO_PATH");
            
                    service.cache.setStatus(uri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(uri, path);
                }
            }
        
            if("com.mivorio.dev315366.app300826.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                    String path =
                            intent.getStringExtra("com.mivorio.dev315366.app300826.extra.TO_PATH");
            
                    // Marking the entry complete is what lets isCached-based checks such as
                    // deleteCachedFile's see the file afterwards.
                    service.cache.setComplete(uri, true);
                    service.cache.setStatus(uri, CacheState.DOWNLOADED);
                    boolean playWhenFinished =
                            intent.getBooleanExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY",
                                    false);
                    service.broadcastDownloaded(uri, path, playWhenFinished);
                }
            } else if("com.mivorio.dev315366.app300826.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri =
                        intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                    // A cancellation only changes the status; no AudioCache broadcast is sent for
                    // it.
                    service.cache.setStatus(uri, CacheState.CANCELLED);
                }
            } else if("com.mivorio.dev315366.app300826.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri =
                        intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                    service.cache.setStatus(uri, CacheState.ERROR);
                    String message =
                            intent.getStringExtra
                                    ("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
                    // A non-empty downloader message is passed to broadcastFileError; otherwise an
                    // ERROR with an empty FILE goes out.
                    if(message != null && message.length() > 0) {
                        service.broadcastFileError(message);
                    } else {
                        service.broadcastEmptyError();
                    }
                }
            }
        }
    }
    
    /**
     * Ends a tracked save on any of the saver's three outcomes and then starts the pending load,
     * so a requested file switch goes ahead even if the save failed.
     */
    public static class AudioCacheSaverReceiver extends
            BroadcastReceiver {
        final AudioCacheService service;
    
        public AudioCacheSaverReceiver
                (final AudioCacheService service) {
            super();
            this.service = service;
        }
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName =
                        intent.getStringExtra
                                ("com.mivorio.dev315366.app300826.extra.FILENAME");
                // Replies for a file other than the one being saved are ignored, as are replies
                // without a FILENAME extra.
                if (fileName != null &&
                        fileName.equals(service.savingFileName)) {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    // The pending load starts only after saving is cleared, and pendingFileName is
                    // cleared after startLoader, which has usually done so already.
                    if (service.pendingFileName != null &&
                            service.pendingFileName.length() > 0) {
                        service.startLoader(service.pendingFileName);
                service.pendingFileName = "";
                    }
                }
            } else if("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName =
                        intent.getStringExtra
                                ("com.mivorio.dev315366.app300826.extra.FILENAME");
                if (fileName != null &&
                        fileName.equals(service.savingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null &&
                            service.pendingFileName.length() > 0) {
                        service.startLoader(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName =
                        intent.getStringExtra
                                ("com.mivorio.dev315366.app300826.extra.FILENAME");
                if (fileName != null &&
                        fileName.equals(service.savingFileName)) {
                    // A failed save is reported as an ERROR with an empty FILE, not with the file
                    // name.
                    service.broadcastEmptyError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null &&
                            service.pendingFileName.length() > 0) {
                        service.startLoader(service.pendingFileName);
                service.pendingFileName = "";
                    }
                }
            }
        }
    }
    
    /**
     * Installs a freshly loaded map on LOADED and clears the loading state on every outcome. On
     * cancel or error, the previous map and loadedFileName remain in use.
     */
    public static class AudioCacheLoaderReceiver extends
            BroadcastReceiver {
        final AudioCacheService service;
    
        public AudioCacheLoaderReceiver
                (final AudioCacheService service) {
            super();
            this.service = service;
        }
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName =
                        intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
                if(fileName != null && fileName.equals(service.loadingFileName)) {
                    service.loadedFileName = fileName;
                    // The whole map is replaced by the one the loader parcelled back, so entries
                    // of the earlier map are no longer reachable here.
                    service.cache = (AudioCacheMap)
                            intent.getParcelableExtra
                                    ("com.mivorio.dev315366.app300826.extra.AUDIO_CACHE");
                    // Clears a pending request for the file that just arrived, so a later save
                    // does not load it a second time.
                    if(fileName.equals(service.pendingFileName)) {
                        service.pendingFileName = "";
                    }
                
                    // The new map's listener is a LoadedCacheListener built from this receiver,
                    // not the ServiceCacheListener attached in onCreate.
                    service.cache.setListener(new LoadedCacheListener(this));
                
                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName =
                        intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
                if(fileName != null && fileName.equals(service.loadingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName =
                        intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
                if(fileName != null && fileName.equals(service.loadingFileName)) {
                    // A failed load is reported as an ERROR with an empty FILE, matching the
                    // saver's error handling.
                    service.broadcastEmptyError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
}
