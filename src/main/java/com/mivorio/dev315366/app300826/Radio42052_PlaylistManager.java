/*
 * Runs playlist jobs on an IntentService worker. LOAD reads a saved playlist file and rejects it
 * when it is older than a maximum age, EXPAND builds a playlist from four string-array resources,
 * and SAVE writes the current playlist to a file. Results travel through the static
 * currentPlaylist, which is set before the loaded and expanded broadcasts so receivers can fetch
 * it with getCurrentPlaylist. Status changes made through setStatus are persisted to shared
 * preferences, so the static is* queries can check progress from any context. A CANCEL intent is
 * handled in onStartCommand, ahead of the queue, by flagging the running store or builder.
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

public class Radio42052_PlaylistManager extends IntentService
{

    public Radio42052_PlaylistManager()
    {
        super("Radio42052_PlaylistManager");
        // Starts as UNKNOWN in memory only; the stored preference keeps the last status from any
        // earlier run until setStatus writes again.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns the last playlist loaded, expanded or set; being static, it outlives a service
     * instance and is what the receiver reads after PLAYLIST_LOADED or PLAYLIST_EXPANDED.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file loads without cancellation or failure and passes the
     * age check. Every other outcome returns null and leaves the reason in status as STALE,
     * NOT_FOUND or ERROR_LOADING. The new store is kept in the field so that cancellation can
     * reach it.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;
        store = new PlaylistStore();
        if(store != null)
        {
            try
            {
                // The clock is read before loading so that a slow file read does not add to the
                // measured age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if(!store.isCancelled() && !store.hasFailed())
                {
                    // With the default one-day maxAge of 86,400,000 ms, a file stamped 30 hours
                    // ago has an age of 108,000,000 and is STALE; a maxAge of zero or less accepts
                    // any timestamp.
                    long age = now - store.timestamp;
                    // a positive maximum age rejects files that are too old or dated in the future
                    if(maxAge > 0L && (age < 0L || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    } else
                    {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status last persisted by setStatus and falls back to UNKNOWN when none is stored;
     * a stored name that is not a PlaylistStatus constant makes valueOf throw.
     */
    static PlaylistStatus loadStatus(ContextWrapper contextwrapper)
    {
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager", Context.MODE_PRIVATE);
        PlaylistStatus playliststatus;
        if(sharedpreferences != null)
        {
            if(sharedpreferences.contains("STATUS"))
                playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            else
                playliststatus = PlaylistStatus.UNKNOWN;
        } else
        {
            playliststatus = PlaylistStatus.UNKNOWN;
        }
        return playliststatus;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast.
     * Otherwise the status moves from SAVING to SAVED and PLAYLIST_SAVED carries the filename, or
     * it moves to ERROR_SAVING if the write throws.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if(playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else
        {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if(store != null)
                try
                {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
        }
    }

    /**
     * Updates the field and stores the name with commit, which writes synchronously, so the static
     * is* queries see the new status at once. broadcastError reads the field, so this must run
     * before it.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("STATUS", playliststatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is the current status field, which is how the receiver tells an expansion
     * error from the others; the filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
        if(filename != null)
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
        if(playlistId != null)
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return loadStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = loadStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = loadStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * A store is not marked cancelled while saving, so a save in progress can complete; a pending
     * or running builder is cancelled whatever the status.
     */
    public void onDestroy()
    {
        if(status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so LOAD, EXPAND and SAVE
     * never overlap within one service instance.
     */
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            String action = intent.getAction();
            if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
                // Without this extra the maximum age defaults to one day.
                long maxAge = intent.getLongExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if(filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                // Checked after the load so that a CANCEL arriving during it reports
                // CANCELLED_LOADING instead of a result; the builder field is checked as well.
                if(cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if(loadedPlaylist != null)
                {
                    if(loadedPlaylist != null)
                    {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        // The static is set before the broadcast so the receiver's
                        // getCurrentPlaylist call sees this playlist.
                        currentPlaylist = loadedPlaylist;
                        broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                        return;
                    }
                } else
                {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory("android.intent.category.DEFAULT");
                    // The status extra tells whether the file was stale, missing or unreadable;
                    // the radio's receiver answers this broadcast by requesting an expansion.
                    broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    return;
                }
            } else
            if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.action.EXPAND".equals(action))
            {
                // Expansion builds on currentPlaylist, so a LOAD or setCurrentPlaylist must have
                // supplied one; its id, name, modes, description and image URL carry over to the
                // new playlist.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if(playlist != null)
                {
                    playlistId = playlist.getId();
                    // Each of the four ids must name a string-array resource; the arrays are
                    // passed together to addTracks.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding;
                    // An empty filename turns off saving after expansion, but a missing filename
                    // reads as null, passes this test, and the later save then ends as
                    // ERROR_SAVING.
                    if(!"".equals(filename))
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    else
                        saveAfterExpanding = false;
                    Playlist expandedPlaylist;
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        expandedPlaylist = null;
                        return;
                    } else
                    if(playlist != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            // The builder goes in the volatile field so that onStartCommand or
                            // onDestroy, on the main thread, can cancel it during the build.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if(expander != null)
                            {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                expandedPlaylist = expander.setRepeatMode(playlist.getRepeatMode()).setPlaylistMode(playlist.getPlaylistMode()).setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl()).addTracks(files, titles, descriptions, trackTypes).build();
                            } else
                            {
                                expandedPlaylist = null;
                            }
                        } else
                        {
                            expandedPlaylist = null;
                        }
                    } else
                    {
                        expandedPlaylist = null;
                    }
                    // A cancel during the build discards its result and reports
                    // CANCELLED_EXPANDING with the playlist id.
                    if(expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if(expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(expandedPlaylist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            // currentPlaylist is replaced by the expanded playlist before the
                            // broadcast, which names it by id.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving follows the EXPANDED broadcast, so listeners see the expanded
                        // list before PLAYLIST_SAVED or a save error.
                        if(saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                            return;
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            } else
            if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.action.SAVE".equals(action))
            {
                // Saves whatever currentPlaylist holds; a null playlist or filename becomes
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
                return;
            } else
            {
                "com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.action.CANCEL".equals(action);
                // A CANCEL that reaches the queue does nothing here, and neither does an unknown
                // action, because the cancellation already happened in onStartCommand.
                return;
            }
        }
    }

    /**
     * IntentService calls this on the main thread before queueing the intent, so a CANCEL flags
     * the running store and builder at once instead of waiting behind the current job; super still
     * queues the intent.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null && "com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if(store != null)
                store.state = TaskState.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static, so it is shared by every instance of this service and by the receiver through
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent uses them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStore store;
    private volatile PlaylistStatus status;
}
