/*
 * Applies the playlist manager service's broadcasts to the held Radio42049. On a loaded or
 * expanded broadcast, it adopts the manager's static current playlist as radio.playlist and
 * reapplies the radio's repeat and playlist modes. It then rebuilds the service indexes, refreshes
 * the list and the cache state, and hands the playlist to the audio service only when that service
 * has no playlist or the same one. A not-loaded broadcast asks the radio to expand the playlist.
 * Expansion results and expansion errors hide the refresh progress.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio42049PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio42049 radio;

    public Radio42049PlaylistManagerReceiver(Radio42049 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String strAction = intent.getAction();

        if (Radio42049_PlaylistManager.PLAYLIST_LOADED_ACTION.equals(strAction))
        {
            // This is decided before radio.playlist is replaced, because isSameAs must compare
            // against the playlist the radio showed before. A different playlist already in the
            // service is left alone.
            boolean  bSwapCurrentPlaylist = false;

            if (radio.audioService != null)
            {
                if (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().isSameAs(radio.playlist))
                {
                    bSwapCurrentPlaylist = true;
                }
            }

            // The modes are read from the radio because the adopted playlist's own modes are
            // overwritten just below.
            RepeatMode repeatMode   = Radio42049.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // This static field is shared with the manager service, which sets it just before
            // sending the loaded broadcast.
            Playlist loadedPlaylist = Radio42049_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                radio.playlist = loadedPlaylist;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Rebuild title and track type indexes.
                radio.updateServicePlaylist(radio.playlist);

                ListView listView = radio.getListView();
                radio.updateList(listView);

                radio.savePlaylist();

                if (bSwapCurrentPlaylist)
                {
                    // audioService cannot be null here, because the swap flag is set only when it
                    // was non-null.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.updatePlaybackUi();

                // If the service is paused on this playlist, the blink is restarted so the paused
                // state stays visible after the UI refresh.
                if (radio.audioService != null && radio.isPlayingCurrentPlaylist())
                {
                    if (radio.audioService.getState() == PlaybackState.Paused)
                    {
                        radio.startProgressBlink();
                    }
                }

                radio.refreshCacheState();
            }
        }
        else if (Radio42049_PlaylistManager.PLAYLIST_NOT_LOADED_ACTION.equals(strAction))
        {
            // The manager found no usable saved file (missing, stale or unreadable), so the
            // playlist is expanded instead.
            radio.expandPlaylist();
        }
        else if (Radio42049_PlaylistManager.PLAYLIST_EXPANDED_ACTION.equals(strAction))
        {
            boolean  bSwapCurrentPlaylist = false;

            if (radio.audioService != null)
            {
                if (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().isSameAs(radio.playlist))
                {
                    bSwapCurrentPlaylist = true;
                }
            }

            RepeatMode repeatMode   = Radio42049.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist playlist = Radio42049_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the radio unchanged, but the refresh progress is still hidden
            // below.
            if (playlist != null)
            {
                radio.playlist = playlist;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.updateServicePlaylist(radio.playlist);

                ListView listView = radio.getListView();
                radio.updateList(listView);

                if (bSwapCurrentPlaylist)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.refreshCacheState();
            }

            radio.hideRefreshProgress();
        }
        else if (Radio42049_PlaylistManager.PLAYLIST_SAVED_ACTION.equals(strAction))
        {
            // NOP
        }
        else if (Radio42049_PlaylistManager.ERROR_ACTION.equals(strAction))
        {
            // Without a status extra the error stays UNKNOWN; a status string that is not a
            // PlaylistStatus name makes valueOf throw.
            PlaylistStatus errorType    = PlaylistStatus.UNKNOWN;
            String    strErrorType =
                    intent.getStringExtra(Radio42049_PlaylistManager.EXTRA_STATUS);

            if (strErrorType != null)
            {
                errorType = PlaylistStatus.valueOf(strErrorType);
            }

            // Change the progress UI to that of the status.
            switch (errorType)
            {
                // Only expansion errors end the refresh progress. Other statuses, including
                // CANCELLED_EXPANDING, fall through to the default case.
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;

                default:
                    break;
            } // switch
        }
    } // onReceive
} // end class Radio42049PlaylistManagerReceiver
