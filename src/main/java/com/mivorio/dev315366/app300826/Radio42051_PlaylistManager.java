/*
 * Runs playlist work on a background worker: loading a saved playlist file with an age limit,
 * expanding a playlist from string-array resources, and saving to a file. Results go out as
 * broadcasts. A loaded or expanded playlist is handed over through a static field, which receivers
 * read with getLoadedPlaylist after the broadcast arrives. Each step writes its status to shared
 * preferences, so other components can poll it through the static status helpers. A cancel request
 * is handled on the main thread as it arrives; it marks the running store or builder cancelled,
 * and the worker checks for this after each step.
 */
package com.mivorio.dev315366.app300826;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio42051_PlaylistManager extends IntentService {

    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplies the name to be used for the worker thread.
     */
    public Radio42051_PlaylistManager() {
        super( "Radio42051_PlaylistManager" );
    }

    /**
     * Shared handoff between this service and the receivers. LOAD and EXPAND set it before
     * broadcasting, EXPAND reads it as its input, and SAVE writes it out.
     */
    private static Playlist loadedPlaylist = null;

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * These volatile fields let onStartCommand and onDestroy, on the main thread, reach the task
     * the worker is running and cancel it.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store left by a save is not marked cancelled here. Running or pending load stores and
        // expansion builders are.
        if ( status != PlaylistStatus.SAVING ) {
            if ( fileStore != null && ( fileStore.isRunning() || fileStore.isPending() ) ) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        if ( expander != null && ( expander.isRunning() || expander.isPending() ) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // CANCEL is acted on here, as it arrives, rather than waiting its turn in the worker queue
        // behind the task it must stop.
        if ( intent != null ) {
            String action = intent.getAction();
            if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.action.CANCEL".equals( action ) ) {
                cancelled = true;
                if ( fileStore != null ) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if ( expander != null ) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The super call still queues the intent, so a CANCEL also reaches onHandleIntent, where
        // it does nothing.
        return super.onStartCommand( intent, flags, startId );
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        if ( intent != null ) {
            String action = intent.getAction();
            // With the default maximum age of 86,400,000 ms (24 hours), a file stamped 25 hours
            // ago has an age of 90,000,000 ms. It is judged STALE, yields no playlist, and
            // produces PLAYLIST_NOT_LOADED carrying that status.
            if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.action.LOAD".equals( action ) ) {
                setStatus( PlaylistStatus.LOADING );
                String filename = intent.getStringExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME" );
                long MaxAge = intent.getLongExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000 );
                Playlist loadedPlaylist = null;
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if ( filename != null && ! "".equals( filename ) ) {
                    loadedPlaylist = loadPlaylistFile( filename, MaxAge );
                    // Cancellation can come from the CANCEL flag or from either task object; any
                    // of them turns the result into CANCELLED_LOADING.
                    if ( ! cancelled && ( fileStore == null || ! fileStore.isCancelled() )
                            && ( expander == null || ! expander.isCancelled() ) ) {
                        if ( loadedPlaylist != null ) {
                            if ( loadedPlaylist != null ) {
                                Intent localIntent = new Intent();
                                localIntent.setAction( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                                localIntent.addCategory( "android.intent.category.DEFAULT" );
                                // The static field is set before the broadcast is sent, so a
                                // receiver reading getLoadedPlaylist sees this playlist.
                                Radio42051_PlaylistManager.loadedPlaylist = loadedPlaylist;
                                localIntent.putExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename );
                                sendBroadcast( localIntent );
                            }
                        } else {
                            // The status sent here is whatever loadPlaylistFile left, such as
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            Intent localIntent = new Intent();
                            localIntent.setAction( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
                            localIntent.addCategory( "android.intent.category.DEFAULT" );
                            localIntent.putExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name() );
                            localIntent.putExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename );
                            sendBroadcast( localIntent );
                        }
                    } else {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
            } else if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.action.EXPAND".equals( action ) ) {
                // Expansion needs a playlist already in the static field, put there by LOAD or
                // setLoadedPlaylist. It rebuilds that playlist's id, name, description, modes and
                // image URL around tracks taken from four parallel string arrays.
                setStatus( PlaylistStatus.EXPANDING );
                Playlist loaded = Radio42051_PlaylistManager.loadedPlaylist;
                if ( loaded != null ) {
                    String loadedPlaylistId = loaded.getId();
                    // Absent extras leave an id of 0, which names no resource, so callers must
                    // supply all four ids.
                    int filesResId = intent.getIntExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", 0 );
                    int titlesResId = intent.getIntExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", 0 );
                    int descriptionsResId = intent.getIntExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                    int trackTypesResId = intent.getIntExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
                    String filename = intent.getStringExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME" );
                    // An empty filename turns saving off. A null filename leaves it possible, and
                    // savePlaylistFile then rejects the null and reports ERROR_SAVING.
                    boolean doSave = "".equals( filename ) ? false : true;
                    doSave = doSave && intent.getBooleanExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false );
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before this point stops the work before the builder is
                    // created.
                    if ( cancelled ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, loaded.getId() );
                        return;
                    } else if ( loaded != null ) {
                        Resources res = getResources();
                        if ( res != null ) {
                            expander = new PlaylistBuilder( loaded.getId(), loaded.getName() );
                            if ( expander != null ) {
                                String[] tracks = res.getStringArray( filesResId );
                                String[] titles = res.getStringArray( titlesResId );
                                String[] descs = res.getStringArray( descriptionsResId );
                                String[] types = res.getStringArray( trackTypesResId );
                                expandedPlaylist = expander.setDescription( loaded.getDescription() ).setRepeatMode( loaded.getRepeatMode() )
                                        .setPlaylistMode( loaded.getPlaylistMode() ).setImageUrl( loaded.getImageUrl() )
                                        .addTracks( tracks, titles, descs, types ).build();
                            }
                        }
                    }
                    // The builder may be cancelled from the main thread during build, so that is
                    // checked before the result is trusted.
                    if ( expander != null && expander.isCancelled() ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, loadedPlaylistId );
                    } else if ( expandedPlaylist != null ) {
                        setStatus( PlaylistStatus.EXPANDED );
                        if ( expandedPlaylist != null ) {
                            Intent localIntent = new Intent();
                            localIntent.setAction( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
                            localIntent.addCategory( "android.intent.category.DEFAULT" );
                            // The expanded playlist replaces the loaded one before the broadcast,
                            // so receivers install the full track list.
                            loadedPlaylist = expandedPlaylist;
                            localIntent.putExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId() );
                            sendBroadcast( localIntent );
                        }
                        // Saving happens after the broadcast, so the status then moves from
                        // EXPANDED to SAVING and ends at SAVED or ERROR_SAVING.
                        if ( doSave ) {
                            savePlaylistFile( expandedPlaylist, filename );
                        }
                    } else {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, loadedPlaylistId );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
            } else if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.action.SAVE".equals( action ) ) {
                setStatus( PlaylistStatus.SAVING );
                // Saves whatever playlist the static field holds; if it is null, the result is
                // ERROR_SAVING.
                Playlist p = Radio42051_PlaylistManager.loadedPlaylist;
                String filename = intent.getStringExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME" );
                savePlaylistFile( p, filename );
            } else if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.action.CANCEL".equals( action ) ) {
            }
        }
    }

    /**
     * commit writes synchronously, so a readStatus call made right after this sees the new value.
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private void setStatus( PlaylistStatus playlistStatus ) {
        status = playlistStatus;
        SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager", 0 );
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString( "STATUS", playlistStatus.name() );
                editor.commit();
            }
        }
    }

    /**
     * Returns a playlist only when the store loads without failing or being cancelled and is fresh
     * enough. A maxAge of zero or less disables the age check, and a negative age (a timestamp
     * after now) counts as stale. A cancelled load returns null and leaves the status unchanged.
     */
    private Playlist loadPlaylistFile( String filename, long msMaxAge ) {
        Playlist loadedPlaylist = null;
        fileStore = new PlaylistStore();
        if ( fileStore != null ) {
            try {
                long now = System.currentTimeMillis();
                fileStore.load( Radio42051_PlaylistManager.this, filename );
                if ( ! ( fileStore.isCancelled() ) ) {
                    if ( ! ( fileStore.hasFailed() ) ) {
                        long age = now - fileStore.timestamp;
                        if ( msMaxAge <= 0 || ( age >= 0 && age <= msMaxAge ) ) {
                            loadedPlaylist = fileStore.toPlaylist( Radio42051_PlaylistManager.this );
                            setStatus( PlaylistStatus.FRESH );
                        } else {
                            setStatus( PlaylistStatus.STALE );
                        }
                    } else {
                        setStatus( PlaylistStatus.ERROR_LOADING );
                    }
                }
            } catch ( FileNotFoundException e ) {
                setStatus( PlaylistStatus.NOT_FOUND );
            } catch ( IOException e ) {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        return loadedPlaylist;
    }

    /**
     * Only a successful save returns early. A null playlist, a null or empty filename, or an
     * IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylistFile( Playlist playlist, String filename ) {
        if ( playlist != null && filename != null && ! "".equals( filename ) ) {
            setStatus( PlaylistStatus.SAVING );
            fileStore = new PlaylistStore( playlist );
            if ( fileStore == null ) {
                return;
            }
            try {
                fileStore.save( Radio42051_PlaylistManager.this, filename );
                setStatus( PlaylistStatus.SAVED );
                Intent localIntent = new Intent();
                localIntent.setAction( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_SAVED" );
                localIntent.addCategory( "android.intent.category.DEFAULT" );
                localIntent.putExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename );
                sendBroadcast( localIntent );
                return;
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( filename, null );
    }

    /**
     * The current status name is always included, and the receiver parses it with valueOf. The
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError( String filename, String playlistId ) {
        Intent localIntent = new Intent();
        localIntent.setAction( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.ERROR" );
        localIntent.addCategory( "android.intent.category.DEFAULT" );
        localIntent.putExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name() );
        if ( filename != null ) {
            localIntent.putExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename );
        }
        if ( playlistId != null ) {
            localIntent.putExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }
        sendBroadcast( localIntent );
    }

    /**
     * Returns UNKNOWN until a status has been written; a stored name that matches no
     * PlaylistStatus constant makes valueOf throw.
     */
    static PlaylistStatus readStatus( ContextWrapper contextWrapper ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager",
                0 );
        if ( prefs != null ) {
            if ( prefs.contains( "STATUS" ) ) {
                String statusName = prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() );
                status = PlaylistStatus.valueOf( statusName );
            }
        }
        return status;
    }

    /**
     * Like the two helpers below, this reads the status persisted by the last setStatus call, so
     * any component with a ContextWrapper can ask without binding to the service.
     */
    static boolean isLoadingOrExpanding( ContextWrapper contextWrapper ) {
        boolean result = false;
        PlaylistStatus stat = readStatus( contextWrapper );
        result = stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
        return result;
    }

    static boolean isExpanding( ContextWrapper contextWrapper ) {
        boolean result = false;
        PlaylistStatus stat = readStatus( contextWrapper );
        result = stat == PlaylistStatus.EXPANDING;
        return result;
    }

    static boolean isSavingOrExpanding( ContextWrapper contextWrapper ) {
        boolean result = false;
        PlaylistStatus stat = readStatus( contextWrapper );
        result = stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
        return result;
    }

    /**
     * Lets other code put a playlist in place before sending EXPAND or SAVE, which both read this
     * field.
     */
    static void setLoadedPlaylist( Playlist p ) {
        Radio42051_PlaylistManager.loadedPlaylist = p;
    }
}
