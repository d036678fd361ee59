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
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                flag = false;
            PlaylistEventListener obj = Radio42052.access$4700();
            PlaylistErrorListener playlisterrorlistener = radio.getPlaylistMode();
            Playlist playlist = Radio42052_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setEventListener(obj);
                radio.playlist.setErrorListener(playlisterrorlistener);
                Radio42052.access$3500(radio, radio.playlist);
                Radio42052.access$2900(radio, radio.getListView());
                radio.savePlaylist();
                if(flag)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.reloadPlaylist();
                }
                Radio42052.access$3000();
                Radio42052.access$3700();
                radio.refreshPlaybackUi();
                if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
                    Radio42052.access$6300(radio);
                Radio42052.access$4400();
            }
        } else
        if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            radio.expandPlaylist();
        } else
        if("com.mivorio.dev315366.app300826.Radio42052.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                flag = false;
            PlaylistEventListener obj1 = Radio42052.access$4700();
            PlaylistErrorListener playlisterrorlistener1 = radio.getPlaylistMode();
            Playlist playlist1 = Radio42052_PlaylistManager.getCurrentPlaylist();
            if(playlist1 != null)
            {
                radio.playlist = playlist1;
                radio.playlist.setEventListener(obj1);
                radio.playlist.setErrorListener(playlisterrorlistener1);
                Radio42052.access$3500(radio, radio.playlist);
                Radio42052.access$2900(radio, radio.getListView());
                if(flag)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.reloadPlaylist();
                }
                Radio42052.access$4400();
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
