package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42052$PlaylistManagerReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        boolean flag = true;
        String s = intent.getAction();
        if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
                flag = false;
            RepeatMode obj = Radio42052.getRepeatMode();
            PlaylistMode playlisterrorlistener = radio.getPlaylistMode();
            Playlist playlist = Radio42052_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(obj);
                radio.playlist.setPlaylistMode(playlisterrorlistener);
                Radio42052.syncServicePlaylist(radio, radio.playlist);
                radio.refreshListView(radio.getListView());
                radio.savePlaylist();
                if(flag)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.refreshPlaybackUi();
                if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                    Radio42052.startProgressTicker(radio);
                radio.refreshCacheState();
            }
        } else
        if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            radio.expandPlaylist();
        } else
        if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
                flag = false;
            RepeatMode obj1 = Radio42052.getRepeatMode();
            PlaylistMode playlisterrorlistener1 = radio.getPlaylistMode();
            Playlist playlist1 = Radio42052_PlaylistManager.getCurrentPlaylist();
            if(playlist1 != null)
            {
                radio.playlist = playlist1;
                radio.playlist.setRepeatMode(obj1);
                radio.playlist.setPlaylistMode(playlisterrorlistener1);
                Radio42052.syncServicePlaylist(radio, radio.playlist);
                radio.refreshListView(radio.getListView());
                if(flag)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.refreshCacheState();
            }
            radio.hideRefreshSpinner();
        } else
        if(!"com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String s1 = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS");
            if(s1 != null)
            {
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
                switch(playliststatus)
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

    public Radio42052$PlaylistManagerReceiver(Radio42052 myRadio)
    {
        radio = myRadio;
    }
}
