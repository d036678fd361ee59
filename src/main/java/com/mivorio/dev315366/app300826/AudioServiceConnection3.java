/*
 * Connects the radio screen to the audio service. When the connection arrives, it stores the
 * service and a bound flag on the shared Radio42055 object, refreshes the now-playing display and
 * starts the blink if the service is paused on a playlist. It then reconciles the playlists held
 * by the screen and by the service. On disconnection only the bound flag is cleared; the stored
 * service reference stays as it is.
 */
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
        // The binder must be a ServiceBinder whose target is an AudioService; any other binder
        // type throws ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
        radio.serviceBound = true;


        radio.updateNowPlaying();

        // Blink the elapsed time if the service is paused
        if ((radio.audioService != null) && radio.isServicePlayingPlaylist()) {
            if (radio.audioService.getState() == PlaybackState.Paused) {
                radio.startBlinking();
            }
        }

        // Adopt the service's playlist when it matches ours; hand ours over when the service has none.
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();

            // A null or empty (size 0) service playlist takes the else branch, so the screen's
            // playlist is handed to the service.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                // If the service playlist is non-empty but differs from the screen's, it is
                // neither adopted nor replaced.
                if (radio.playlist.isSameAs(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.refreshCacheState();

                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
            }

            // Runs on both branches, so cache markers are refreshed whether the playlist was
            // adopted, handed over or left alone.
            radio.refreshCacheState();

            if (radio.needsListRefresh) {
                radio.updateList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
