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
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;
        store = new PlaylistStore();
        if(store != null)
        {
            try
            {
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if(!store.isCancelled() && !store.hasFailed())
                {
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

    private void savePlaylist(Playlist playlist, String s)
    {
        if(playlist == null || s == null || "".equals(s))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(s, null);
        } else
        {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if(store != null)
                try
                {
                    store.save(this, s);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", s);
                    sendBroadcast(intent);
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(s, null);
                }
        }
    }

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

    public void onDestroy()
    {
        if(status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            String s = intent.getAction();
            if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.action.LOAD".equals(s))
            {
                setStatus(PlaylistStatus.LOADING);
                String s1 = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
                long l = intent.getLongExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if(s1 == null || "".equals(s1))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(s1, null);
                    return;
                }
                Playlist playlist1 = loadPlaylist(s1, l);
                if(cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(s1, null);
                    return;
                }
                if(playlist1 != null)
                {
                    Playlist playlist2 = playlist1;
                    if(playlist2 != null)
                    {
                        Intent intent3 = new Intent();
                        intent3.setAction("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent3.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = playlist2;
                        intent3.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", s1);
                        sendBroadcast(intent3);
                        return;
                    }
                } else
                {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    intent2.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
                    intent2.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", s1);
                    sendBroadcast(intent2);
                    return;
                }
            } else
            if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.action.EXPAND".equals(s))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String s3 = null;
                if(playlist != null)
                {
                    s3 = playlist.getId();
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String s4 = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
                    boolean flag;
                    if(!"".equals(s4))
                        flag = intent.getBooleanExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    else
                        flag = false;
                    Playlist playlist3;
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist3 = null;
                        return;
                    } else
                    if(playlist != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if(expander != null)
                            {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                playlist3 = expander.setRepeatMode(playlist.getRepeatMode()).setPlaylistMode(playlist.getPlaylistMode()).setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl()).addTracks(files, titles, descriptions, trackTypes).build();
                            } else
                            {
                                playlist3 = null;
                            }
                        } else
                        {
                            playlist3 = null;
                        }
                    } else
                    {
                        playlist3 = null;
                    }
                    if(expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, s3);
                        return;
                    }
                    if(playlist3 != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        Playlist playlist6 = playlist3;
                        if(playlist6 != null)
                        {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent1.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = playlist6;
                            intent1.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", playlist3.getId());
                            sendBroadcast(intent1);
                        }
                        if(flag)
                        {
                            Playlist playlist2 = playlist3;
                            savePlaylist(playlist2, s4);
                            return;
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, s3);
                        return;
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, s3);
                    return;
                }
            } else
            if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.action.SAVE".equals(s))
            {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist7 = currentPlaylist;
                String s5 = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist7, s5);
                return;
            } else
            {
                "com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.action.CANCEL".equals(s);
                return;
            }
        }
    }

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

    private static Playlist currentPlaylist;
    private volatile boolean cancelled;
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStore store;
    private volatile PlaylistStatus status;
}
