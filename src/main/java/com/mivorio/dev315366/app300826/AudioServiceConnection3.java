package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles AudioService lifecycle updates on the UI thread.
 */
final class AudioServiceConnection3 implements ServiceConnection {
    final Radio42055 radio;

    AudioServiceConnection3(Radio42055 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;

        radio.refreshPlaybackHost();

        radio.updateNowPlaying();

        // Resume playback if the service is paused
        if ((radio.audioService != null) && radio.isServicePlayingPlaylist()) {
            if (radio.audioService.getState() == PlaybackState.Paused) {
                radio.resumePlayback();
            }
        }

        // Adopt the service's playlist when it matches ours; hand ours over when the service has none.
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();

            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                if (radio.playlist.hasSameSource(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.onPlaylistChanged();
                    radio.audioService.setPendingAction(radio.getPendingAction());
                    radio.getPendingAction();

                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.onPlaylistChanged();
                radio.audioService.setPendingAction(radio.getPendingAction());
            }

            radio.getPendingAction();

            if (radio.needsListRefresh) {
                radio.reloadPlaylistList();
                radio.clearPendingListRefresh();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
