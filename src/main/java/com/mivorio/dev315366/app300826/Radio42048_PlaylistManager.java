/*
 * Loads, expands and saves playlists on the IntentService worker thread, one request at a time,
 * and reports each outcome by broadcast. LOAD reads a stored playlist and rejects it when older
 * than a maximum age. EXPAND builds a playlist from four string-array resources plus the static
 * current playlist's metadata, optionally saving the result, and SAVE writes the current playlist.
 * Results pass through the static currentPlaylist, which is set before the success broadcast so
 * receivers can read it back. Each step records a PlaylistStatus in shared preferences for the
 * static helpers to read from any context. CANCEL is acted on in onStartCommand on the main
 * thread, so it reaches the work already running.
 */
package com.mivorio.dev315366.app300826;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio42048_PlaylistManager extends IntentService {
    /**
     * Static handoff shared with receivers in the same process: replaced by each successful load
     * or expansion, and the source EXPAND builds from.
     */
    private static Playlist currentPlaylist;
    /**
     * These volatile fields are written on the main thread by onStartCommand and read on the
     * worker thread; cancelRequested is never reset, so it holds for the rest of this instance's
     * life.
     */
    private volatile boolean cancelRequested;
    private volatile PlaylistBuilder playlistExpander;
    private volatile PlaylistStore playlistStore;
    /**
     * The last status set by setStatus, and the value every broadcast reports.
     */
    private volatile PlaylistStatus status;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status written by setStatus, or UNKNOWN when none was ever written; a
     * stored name that is not a PlaylistStatus constant makes valueOf throw.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            return PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Radio42048_PlaylistManager() {
        super("Radio42048_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Store work that is running or pending is marked cancelled unless a save is under way, so
        // a save in progress is left to finish; the expander is cancelled in any case.
        if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending()))
           playlistStore.state = TaskState.CANCELLED;
        if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is caught here before the request is queued, so it can flag the task now running
        // rather than waiting behind it; the intent still goes to super and later reaches
        // onHandleIntent, where it does nothing.
        if((intent != null) && "com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelRequested = true;
            if(playlistStore != null)
                playlistStore.state = TaskState.CANCELLED;
            if(playlistExpander != null)
                playlistExpander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null)
        {
            String action = intent.getAction();
            if("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
                // The maximum age defaults to one day; zero or less disables the age check in
                // loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A null or empty file name is reported as ERROR_LOADING without touching storage.
                if(fileName != null && !"".equals(fileName))
                {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation is checked before the result is used, so a playlist that
                    // finished loading after a cancel request is dropped and reported as
                    // CANCELLED_LOADING.
                    if(cancelRequested || playlistStore != null && playlistStore.isCancelled() || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if(loadedPlaylist != null)
                    {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        if(loadedPlaylist != null)
                        {
                            // Set before the broadcast, so receivers that read getCurrentPlaylist
                            // see this playlist.
                            currentPlaylist = loadedPlaylist;
                            loadedIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(loadedIntent);
                        }
                    } else
                    {
                        // The broadcast carries the status loadPlaylist left, such as STALE or
                        // NOT_FOUND, so receivers can tell why nothing was loaded.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(notLoadedIntent);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else
            if("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist sourcePlaylist = getCurrentPlaylist();
                Playlist resultPlaylist = null;
                String currentPlaylistId = null;
                boolean savePlaylist = false;
                if(sourcePlaylist != null)
                {
                    Playlist expandedPlaylist = null;
                    currentPlaylistId = sourcePlaylist.getId();
                    // All four ids must name string-array resources; a missing extra defaults to
                    // 0, which getStringArray rejects by throwing.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test, so a save can be requested; savePlaylist
                    // then rejects it and reports ERROR_SAVING.
                    if(!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                        savePlaylist = true;
                    // A cancel that arrived before building starts ends the request at once with
                    // CANCELLED_EXPANDING.
                    if(cancelRequested)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else
                    if(sourcePlaylist != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            playlistExpander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if(playlistExpander != null)
                            {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                // The builder copies the source's description, modes and image
                                // URL, adds tracks from the four arrays, and build returns the new
                                // playlist.
                                expandedPlaylist = playlistExpander.setDescription(sourcePlaylist.getDescription()).setRepeatMode(sourcePlaylist.getRepeatMode()).setPlaylistMode(sourcePlaylist.getPlaylistMode()).setImageUrl(sourcePlaylist.getImageUrl()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    resultPlaylist = expandedPlaylist;
                    // Cancellation takes precedence, so a playlist built after a cancel request is
                    // discarded.
                    if(playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else
                    if(resultPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(resultPlaylist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // Set before the broadcast so receivers read the expanded playlist.
                            currentPlaylist = resultPlaylist;
                            expandedIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", resultPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Saving runs after the broadcast, so receivers get PLAYLIST_EXPANDED
                        // before PLAYLIST_SAVED or a save error.
                        if(savePlaylist)
                            savePlaylist(resultPlaylist, fileName);
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else
                {
                    // EXPAND fails at once when no current playlist is set, and the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.action.SAVE".equals(action))
            {
                // savePlaylist sets SAVING again itself and reports ERROR_SAVING when there is no
                // current playlist or no file name.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String fileName = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            } else
            if("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.action.CANCEL".equals(action));
        }
    }

    /**
     * Returns the stored playlist, or null with the status set to STALE, NOT_FOUND or
     * ERROR_LOADING; the store is kept in a field so a CANCEL can mark it while it loads.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if(playlistStore != null) {
            try {
                // Captured before loading, so the time spent loading does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if(playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                long age = now - playlistStore.timestamp;
                // With the default one day, 86,400,000 ms, a file stamped 25 hours earlier has an
                // age of 90,000,000 ms and is STALE; a timestamp in the future gives a negative
                // age and is also STALE.
                if(maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = playlistStore.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException ioexception) {
                ioexception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * On success sets SAVED and broadcasts PLAYLIST_SAVED, returning early; a null playlist, a
     * null or empty file name, or an IOException all fall through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if(playlist != null && fileName != null && !"".equals(fileName))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if(playlistStore != null)
            {
                try {
                    playlistStore.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * commit writes synchronously on the calling thread, so the stored status is in place before
     * the broadcast that usually follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager",
                Context.MODE_PRIVATE);
        if(sp != null)
        {
            SharedPreferences.Editor editor = sp.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast always carries the current status, which receivers switch on; the file name
     * and playlist id are added only when known.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
        if(fileName != null)
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", fileName);
        if(playlistId != null)
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }
}
