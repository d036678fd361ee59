/*
 * Applies the playlist manager service's results to the Radio42048 screen. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the playlist the service left in its static current playlist and
 * reapplies the activity's repeat and playlist modes to it. It then syncs the playlist, refreshes
 * the list and cache state, and hands it to the audio service when that service has no playlist or
 * the same one. A loaded playlist is also saved and the now-playing display refreshed, while an
 * expanded one hides the refresh progress. PLAYLIST_NOT_LOADED calls the activity's
 * expandPlaylist, and an ERROR with ERROR_EXPANDING status hides the progress.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class     Radio42048PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio42048 radio;

    public Radio42048PlaylistManagerReceiver(Radio42048 radio42048)
    {
        super();
        radio = radio42048;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Decided before radio.playlist is replaced, so isSameAs compares with the playlist
            // shown so far. The service is only updated when it holds no playlist or this one,
            // which leaves playback of a different playlist alone.
            boolean updateService;
            if(radio.audioService == null)
                updateService = false;
            else if(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist))
                updateService = true;
            else
                updateService = false;
            // Modes are read from the activity before the swap and set on the new playlist, so a
            // reload does not reset the user's choices.
            RepeatMode repeatMode = Radio42048.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The service sets this static value before broadcasting, so it holds the playlist
            // just loaded.
            Playlist loadedPlaylist = Radio42048_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null)
            {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                radio.savePlaylist();
                if(updateService)
                {
                    // audioService is non-null here, since updateService is false whenever
                    // audioService is null.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updateNowPlaying();
                // After a reload, a paused session of this playlist resumes blinking, because the
                // refreshed views would otherwise show it still.
                if(radio.audioService != null)
                    if(radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                        radio.startBlinking();
                radio.refreshCacheState();
            }
        } else
        {
            String status;
            if("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // A failed or stale load is answered by asking the activity to expand the playlist
                // instead.
                radio.expandPlaylist();
            } else
            {
                boolean updateService;
                if("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
                {
                    if(radio.audioService == null)
                        updateService = false;
                    else if(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist))
                        updateService = true;
                    else
                        updateService = false;
                    RepeatMode repeatMode = Radio42048.getRepeatMode();
                    PlaylistMode playlistMode = radio.getPlaylistMode();
                    // Same flow as loading, but without saving or a now-playing update; the
                    // service itself saves after expanding when it was asked to.
                    Playlist expandedPlaylist = Radio42048_PlaylistManager.getCurrentPlaylist();
                    if(expandedPlaylist != null)
                    {
                        radio.playlist = expandedPlaylist;
                        radio.playlist.setRepeatMode(repeatMode);
                        radio.playlist.setPlaylistMode(playlistMode);
                        radio.syncServicePlaylist(radio.playlist);
                        radio.refreshList(radio.getListView());
                        if(updateService)
                        {
                            radio.audioService.setPlaylist(radio.playlist);
                            radio.audioService.refreshPlaylist();
                        }
                        radio.refreshCacheState();
                    }
                    // Progress is hidden even when no expanded playlist could be read.
                    radio.hideRefreshProgress();
                } else
                if(!"com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.ERROR".equals(action))
                {
                    status = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS");
                    if(status != null)
                    {
                        // valueOf throws on an unknown status name; only ERROR_EXPANDING has an
                        // effect, so loading and saving errors change nothing here.
                        switch (PlaylistStatus.valueOf(status))
                        {
                            case ERROR_EXPANDING:
                                radio.hideRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
