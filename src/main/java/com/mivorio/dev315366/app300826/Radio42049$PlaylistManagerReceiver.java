package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio42049$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio42049 radio;

    public Radio42049$PlaylistManagerReceiver(Radio42049 radio)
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
            boolean  bSwapCurrentPlaylist = false;

            if (radio.audioService != null)
            {
                if (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                {
                    bSwapCurrentPlaylist = true;
                }
            }

            RepeatMode repeatMode   = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist loadedPlaylist = Radio42049_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                radio.playlist = loadedPlaylist;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Rebuild title and track type indexes.
                radio.buildPlaylistIndexes(radio.playlist);

                ListView listView = radio.getListView();
                radio.fixTrackPositions(listView);

                radio.savePlaylist();

                if (bSwapCurrentPlaylist)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.hideRefreshProgress();

                radio.showRefreshProgress();

                radio.updatePlaybackUi();

                if (radio.audioService != null && radio.isPlayingCurrentPlaylist())
                {
                    if (radio.audioService.getPlaybackState() == PlaybackState.Paused)
                    {
                        radio.refreshPaused();
                    }
                }

                radio.refreshCacheState();
            }
        }
        else if (Radio42049_PlaylistManager.PLAYLIST_NOT_LOADED_ACTION.equals(strAction))
        {
            radio.expandPlaylist();
        }
        else if (Radio42049_PlaylistManager.PLAYLIST_EXPANDED_ACTION.equals(strAction))
        {
            boolean  bSwapCurrentPlaylist = false;

            if (radio.audioService != null)
            {
                if (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                {
                    bSwapCurrentPlaylist = true;
                }
            }

            RepeatMode repeatMode   = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist playlist = Radio42049_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                radio.playlist = playlist;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.buildPlaylistIndexes(radio.playlist);

                ListView listView = radio.getListView();
                radio.fixTrackPositions(listView);

                if (bSwapCurrentPlaylist)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.refreshCacheState();
            }

            radio.hideExpandProgress();
        }
        else if (Radio42049_PlaylistManager.PLAYLIST_SAVED_ACTION.equals(strAction))
        {
            // NOP
        }
        else if (Radio42049_PlaylistManager.ERROR_ACTION.equals(strAction))
        {
            ErrorType errorType    = ErrorType.UNKNOWN;
            String    strErrorType =
                    intent.getStringExtra(Radio42049_PlaylistManager.EXTRA_STATUS);

            if (strErrorType != null)
            {
                errorType = ErrorType.valueOf(strErrorType);
            }

            // Change the progress UI to that of the status.
            switch (errorType)
            {
                case ERROR_EXPANDING:
                    radio.hideExpandProgress();
                    break;

                default:
                    break;
            } // switch
        }
    } // onReceive
} // end inner class Radio42049$PlaylistManagerReceiver
