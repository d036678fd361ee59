/*
 * Reacts to the playlist manager service's results on behalf of the radio screen. A loaded or
 * expanded playlist is fetched from the manager's static current playlist, given the screen's
 * repeat and playlist modes, and shown in the list. It is pushed to the audio service only when
 * that service exists and holds no playlist or the same one. A load also saves the playlist and
 * refreshes the playback UI, a failed load falls back to expansion, and an expansion error hides
 * the refresh spinner.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42052PlaylistManagerReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        boolean updateAudioService = true;
        String action = intent.getAction();
        if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This is read before radio.playlist is replaced below, so the comparison is against
            // the playlist shown until now. Because && binds tighter than ||, the flag stays true
            // only if the service exists and has either no playlist or the same one.
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
                updateAudioService = false;
            RepeatMode repeatMode = Radio42052.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio42052_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio42052.syncServicePlaylist(radio, radio.playlist);
                radio.refreshListView(radio.getListView());
                radio.savePlaylist();
                // updateAudioService can only be true here when audioService was non-null at the
                // check above.
                if(updateAudioService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.refreshPlaybackUi();
                // A paused service gets its blinking indicator back after the UI refresh.
                if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                    Radio42052.startBlinking(radio);
                radio.refreshCacheState();
            }
        } else
        if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // When the service found no usable saved playlist, the radio falls back to
            // expandPlaylist.
            radio.expandPlaylist();
        } else
        if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
                updateAudioService = false;
            RepeatMode repeatMode = Radio42052.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio42052_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio42052.syncServicePlaylist(radio, radio.playlist);
                radio.refreshListView(radio.getListView());
                if(updateAudioService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.refreshCacheState();
            }
            // The spinner is hidden even when no playlist was returned.
            radio.hideRefreshSpinner();
        } else
        if(!"com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS");
            if(statusName != null)
            {
                // Only an expansion error hides the spinner; load and save errors are ignored by
                // this receiver.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status)
                {
                case ERROR_EXPANDING:
                    radio.hideRefreshSpinner();
                    break;

                default:
                    break;
                }
            }
        }
    }

    final Radio42052 radio;

    public Radio42052PlaylistManagerReceiver(Radio42052 myRadio)
    {
        radio = myRadio;
    }
}
