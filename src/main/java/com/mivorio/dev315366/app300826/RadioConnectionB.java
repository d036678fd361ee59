package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioConnectionB implements ServiceConnection {
    final Radio42048 radio;
    RadioConnectionB(Radio42048 host) { radio = host; }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        Radio42048.syncPlayerState();
        radio.updateNowPlaying();

        // Resume if the service is paused on this playlist
        if (radio.audioService != null && radio.isPlaying()
                && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio42048.resumePlayback(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // Check if playlists differ and switch if needed
                if (radio.playlist.isDifferentFrom(svcPlaylist)) {
                    radio.playlist = svcPlaylist;
                    radio.audioService.prepare();
                    radio.audioService.setCurrentIndex(Radio42048.getCurrentIndex());
                    Radio42048.getCurrentIndex();
                    PlaylistAdapter serviceAdapter = (PlaylistAdapter) radio.getListAdapter();
                    if (serviceAdapter != null)
                        serviceAdapter.setPlaylist(svcPlaylist);
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setCurrentIndex(Radio42048.getCurrentIndex());
            }
            Radio42048.getCurrentIndex();
            if (radio.pendingSelectionRestore) {
                Radio42048.restorePendingList(radio);
                Radio42048.applyPendingList(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
