/*
 * Wires the radio screen to the audio service when it connects. It stores the service, marks it
 * bound and updates the now-playing display. If the service is paused on this screen's playlist,
 * it also starts blinking. It then syncs the playlists, refreshes cache state and applies a
 * pending list refresh. Disconnecting only clears the bound flag and leaves audioService set.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio42053ServiceConnection implements ServiceConnection {
    final Radio42053 radio;
    Radio42053ServiceConnection(Radio42053 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        radio.audioService = (AudioService)binder.getTarget();
        radio.serviceBound = true;


        // Update overall UI.
        radio.updateNowPlaying();

        if(radio.audioService != null) {
            if(radio.isPlayingCurrentPlaylist()) {
                if(radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startBlinking();
                }
            }
        }

        // Sync the playlist with the service.
        if(radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            // A non-empty service playlist takes priority. When it matches, the screen adopts the
            // service's object so both share one instance. A different non-empty playlist is left
            // alone, and the screen keeps its own.
            if(p != null && p.size() != 0) {
                if(radio.playlist.isSameAs(p)) {
                    radio.playlist = p;
                    radio.audioService.refreshPlaylist();
                    radio.refreshCacheState();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            } else {
                // A missing or empty service playlist is replaced by the screen's playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
            }

            // Runs on every path through the sync, including the matching one that has already
            // refreshed once.
            radio.refreshCacheState();

            // When pendingListRefresh is set, the list view is rebuilt now that the service and
            // playlist are synced.
            if(radio.pendingListRefresh) {
                radio.refreshListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
