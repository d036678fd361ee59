package com.mivorio.dev315366.app300826;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background.
 * Start the service with Context.startService(Intent) using the LOAD, EXPAND,
 * SAVE or CANCEL action. The result is sent as a broadcast, and the current
 * status is kept in shared preferences.
 */
public class Radio42049_PlaylistManager extends IntentService
{
    /** Action: load the playlist from a file. */
    public static final String ACTION_LOAD   = "com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.action.LOAD";

    /** Action: expand the current playlist. */
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.action.EXPAND";

    /** Action: Save the current playlist. */
    public static final String ACTION_SAVE   = "com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.action.SAVE";

    /** Action: cancel loading, expanding or saving of a playlist. */
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.action.CANCEL";

    /** File name of the playlist to load or save. */
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME";

    /** ID of the playlist, sent with the expanded and error broadcasts. */
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID";

    /** Status of the playlist manager when the broadcast was sent. */
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS";

    /** Resource IDs of the string arrays used to expand the current playlist. */
    public static final String EXTRA_FILES_RES_ID        = "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID       = "com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID  = "com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** You can save the expanded playlist immediately after expanding it optionally. Set
     *  this to true and the expanded playlist will be saved in the filename specified. */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Maximum age of a saved playlist in milliseconds; older files are treated as stale.
     *  Defaults to one day; zero or less disables the check. */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** Broadcast when the playlist was loaded from a file. Includes EXTRA_FILENAME. */
    public static final String PLAYLIST_LOADED_ACTION = "com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /** Broadcast when no fresh playlist file could be loaded, so the playlist needs
     *  to be expanded. Includes EXTRA_STATUS and EXTRA_FILENAME. */
    public static final String PLAYLIST_NOT_LOADED_ACTION = "com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /** Broadcast when the current playlist has been expanded. Includes EXTRA_PLAYLIST_ID. */
    public static final String PLAYLIST_EXPANDED_ACTION = "com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** Broadcast when the playlist is successfully saved. Includes EXTRA_FILENAME. */
    public static final String PLAYLIST_SAVED_ACTION = "com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** Broadcast if an error occurred or an action was cancelled. Includes EXTRA_STATUS. */
    public static final String ERROR_ACTION = "com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.ERROR";

    /** The most recently loaded or expanded Playlist. */
    private static Playlist currentPlaylist;

    /** Status of the last, or the current, playlist action. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Loads and saves playlist files. */
    private volatile PlaylistStore store;
    /** Handles expanding playlists. */
    private volatile PlaylistBuilder expander;

    /** Set once a cancel action has been received. */
    private volatile boolean cancelled;

    /**
     * A constructor is required, and must call the super IntentService(String)
     *  constructor with a name for the worker thread.
     */
    public Radio42049_PlaylistManager()
    {
        super("Radio42049_PlaylistManager");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, the service
     * stops itself as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // There is nothing to do without an intent.
        if (intent == null) return;

        String strAction = intent.getAction();
        if (ACTION_LOAD.equals(strAction))
        {
            setStatus(PlaylistStatus.LOADING);

            Playlist playlist = null;
            String   strFilename = intent.getStringExtra(Radio42049_PlaylistManager.EXTRA_FILENAME);

            // Default maximum age is one day.
            long     maxAge = intent.getLongExtra(Radio42049_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                                                  1000L * 60 * 60 * 24);
            // A missing or empty file name is an error, and the error broadcast then carries no
            // EXTRA_FILENAME when the name is null.
            if (strFilename != null && !"".equals(strFilename))
            {
                playlist = loadPlaylist(strFilename, maxAge);

                // Cancellation is checked after loadPlaylist returns, so this CANCELLED_LOADING
                // status replaces whatever status the load set.
                if (cancelled ||
                    (store != null && store.isCancelled()) ||
                    (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(strFilename, null);
                }
                else  if (playlist != null)
                {
                    if (playlist != null)
                    {
                        // Set current playlist.
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(PLAYLIST_LOADED_ACTION);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before the broadcast, so receivers that call
                        // getCurrentPlaylist() see the new one.
                        currentPlaylist = playlist;
                        playlistLoadedIntent.putExtra(EXTRA_FILENAME, strFilename);

                        sendBroadcast(playlistLoadedIntent);
                    }
                }
                else
                {
                    // Need to expand playlist.
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // This carries the status that loadPlaylist set, such as STALE, NOT_FOUND or
                    // ERROR_LOADING, so receivers can tell why no playlist was loaded.
                    playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, strFilename);

                    sendBroadcast(playlistNotLoadedIntent);
                }
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(strFilename, null);
            }
        }
        else if (ACTION_EXPAND.equals(strAction))
        {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = null;

            // Check for expanding the current playlist.
            playlist = currentPlaylist;

            String expandedPlaylistId = null;
            int    nFilesResId       = 0;
            int    nTitlesResId      = 0;
            int    nDescriptionsResId = 0;
            int    nTrackTypesResId   = 0;
            String strFilename        = "";
            boolean bSaveAfterExpand   = false;

            if (playlist != null)
            {
                expandedPlaylistId = playlist.getId();

                // All four resource IDs must be given. The default of 0 is not a valid resource
                // ID, and getStringArray() rejects it with Resources.NotFoundException.
                nFilesResId        = intent.getIntExtra(Radio42049_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                nTitlesResId       = intent.getIntExtra(Radio42049_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                nDescriptionsResId = intent.getIntExtra(Radio42049_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                nTrackTypesResId   = intent.getIntExtra(Radio42049_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

                strFilename  = intent.getStringExtra(Radio42049_PlaylistManager.EXTRA_FILENAME);

                bSaveAfterExpand =
                    intent.getBooleanExtra(Radio42049_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                // Only an empty name turns saving off. A null name leaves it on, and savePlaylist
                // then reports ERROR_SAVING.
                if ("".equals(strFilename)) bSaveAfterExpand = false;

                Resources resources = null;
                if (cancelled == false)
                {
                    if (playlist != null)
                    {
                        resources = getResources();
                        if (resources != null)
                        {
                            // The builder starts from the current playlist's ID and name, and the
                            // chained setters copy its other settings, so only the tracks come
                            // from the resource arrays.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null)
                            {
                                String strFiles[]      = resources.getStringArray(nFilesResId);
                                String strTitles[]     = resources.getStringArray(nTitlesResId);
                                String strDescriptions[] = resources.getStringArray(nDescriptionsResId);
                                String strTrackTypes[]   = resources.getStringArray(nTrackTypesResId);

                                playlist =
                                    expander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode())
                                            .setPlaylistMode(playlist.getPlaylistMode()).setImageUrl(playlist.getImageUrl())
                                            .addTracks(strFiles, strTitles, strDescriptions, strTrackTypes).build();
                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                        else
                        {
                            playlist = null;
                        }
                    }
                }
                else
                {
                    // A cancel received before expansion starts ends here with no expansion and no
                    // save.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    playlist = null;
                    return;
                }

                // This catches a cancel that arrived while tracks were being added or built.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expandedPlaylistId);
                }
                else if (playlist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (playlist != null)
                    {
                        // Set current playlist.
                        Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The EXPANDED broadcast goes out before the optional save, so receivers
                        // get it even if the save then fails.
                        currentPlaylist = playlist;
                        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                        sendBroadcast(playlistExpandedIntent);
                    }

                    if (bSaveAfterExpand)
                    {
                        // Save the expanded playlist if asked to.
                        savePlaylist(playlist, strFilename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, expandedPlaylistId);
                }
            }
            else
            {
                // EXPAND needs a current playlist, set by a LOAD or by setCurrentPlaylist().
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if (ACTION_SAVE.equals(strAction))
        {
            setStatus(PlaylistStatus.SAVING);

            Playlist  playlist    = currentPlaylist;
            String strFilename = intent.getStringExtra(Radio42049_PlaylistManager.EXTRA_FILENAME);

            // savePlaylist itself checks for a null playlist or file name and reports
            // ERROR_SAVING.
            savePlaylist(playlist, strFilename);
        }
        else if (ACTION_CANCEL.equals(strAction))
        {
            // Cancelling is handled in onStartCommand().
        }
    } // onHandleIntent

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String strAction = intent.getAction();
            if (ACTION_CANCEL.equals(strAction))
            {
                // This flag is never cleared, so any later action handled by this same service
                // instance also ends as cancelled.
                cancelled = true;

                if (store != null)
                {
                    store.state = TaskState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Cancel must be handled here: onStartCommand runs on the main thread as each
                // intent arrives, while onHandleIntent takes queued intents one at a time, so it
                // would only see CANCEL after the current load, expand or save had finished.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Stop unfinished file work unless a save is in progress.
        if (status != PlaylistStatus.SAVING && store != null &&
                (store.isPending() || store.isRunning()))
        {
            store.state = TaskState.CANCELLED;
        }

        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Set the status and keep it in the shared preferences.
     * @param status - the new status.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        // This preferences name and the "STATUS" key must match readStatus(). The stored value is
        // the enum constant's name and outlives the service and the process.
        SharedPreferences sharedPreferences =
            this.getSharedPreferences("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {

                editor.putString("STATUS", status.name());
                // commit() writes the change before it returns, so other components calling
                // readStatus() see the new status at once. It runs on the worker thread, so the
                // blocking write does not stall the UI.
                editor.commit();
            }
        }
    } // setStatus

    /**
     * Load a playlist from file.
     * @param strFilename - path of file to load.
     * @param maxAgeMillis The maximum age of the saved playlist. Pass 0 to ignore the playlist's age.
     * @return the loaded playlist, or null if it was not found, stale or could not be read.
     */
    private Playlist loadPlaylist(String strFilename, long maxAgeMillis)
    {
        Playlist playlist = null;

        // The field is replaced so that a cancel from onStartCommand or onDestroy reaches the
        // store that is currently loading.
        store = new PlaylistStore();
        if (store == null) return playlist;

        try
        {
            // The time is taken before loading, so time spent reading the file does not count
            // toward its age.
            long now = System.currentTimeMillis();

            store.load(this, strFilename);
            // load() can return without throwing but still leave the store cancelled or failed.
            if (store.isCancelled() == false && store.hasFailed() == false)
            {
                // A negative age means the clock was set back; treat the file as stale too.
                long ageMillis = now - store.timestamp;
                // With the default maximum age of 86,400,000 ms, a file saved 25 hours ago has an
                // age of 90,000,000 ms and is STALE. With a maximum of 0 or less, any timestamp is
                // accepted.
                if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
                {
                    // File exists but has expired.
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    playlist = store.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException fnfe)
        {
            // This is okay, it means that the file doesn't exist yet and we need
            // to create the playlist by expanding.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    } // loadPlaylist

    private void savePlaylist(Playlist playlist, String strFilename)
    {
        if (playlist == null || strFilename == null || "".equals(strFilename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(strFilename, null);
            return;
        }

        // EXPAND calls this method while the status is EXPANDED, so SAVING is set again here for
        // onDestroy and isSavingOrExpanding().
        setStatus(PlaylistStatus.SAVING);

        store = new PlaylistStore(playlist);
        if (store == null) return;

        try
        {
            store.save(this, strFilename);
            setStatus(PlaylistStatus.SAVED);

            Intent playlistSavedIntent = new Intent();
            playlistSavedIntent.setAction(PLAYLIST_SAVED_ACTION);
            playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            playlistSavedIntent.putExtra(EXTRA_FILENAME, strFilename);

            sendBroadcast(playlistSavedIntent);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(strFilename, null);
        }
    } // savePlaylist

    /** Broadcast the current status as an error, with the file name and playlist ID
     *  if given.
     */
    private void broadcastError(String strFilename, String strPlaylistId)
    {
        // Tell whoever is listening about the error.
        Intent errorIntent = new Intent();
        errorIntent.setAction(ERROR_ACTION);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcast carries the status field, so callers must call setStatus() before this
        // method.
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (strFilename != null)
        {
            errorIntent.putExtra(EXTRA_FILENAME, strFilename);
        }

        if (strPlaylistId != null)
        {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, strPlaylistId);
        }

        sendBroadcast(errorIntent);
    } // broadcastError

    /**
     * @return The most recently loaded or expanded Playlist. May be null.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Set the current playlist.
     *
     * @param playlist current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * This reads the stored status, so any component can check progress without binding to the
     * service. It returns UNKNOWN if nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences =
            context.getSharedPreferences("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            if (sharedPreferences.contains("STATUS"))
            {
                String strStatus = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf() throws IllegalArgumentException if the stored name is not a current
                // constant, so renaming a PlaylistStatus constant breaks reading values that were
                // stored earlier.
                status = PlaylistStatus.valueOf(strStatus);
            }
        }
        return status;
    } // readStatus

    /** Returns true if loading or expanding is in progress, false otherwise. */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING)
        {
            return true;
        }
        return false;
    }

    /** Returns true if saving or expanding is in progress, false otherwise. */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING ||
            status == PlaylistStatus.EXPANDING)
        {
            return true;
        }
        return false;
    }

    /** Returns true if expanding is in progress, false otherwise. */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
} // end class Radio42049_PlaylistManager
