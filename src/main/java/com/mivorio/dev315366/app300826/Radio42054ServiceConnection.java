package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wires this radio screen to the audio service when it connects. It stores the service, sets
 * serviceConnected and updates the now-playing display. If the service is paused on this screen's
 * playlist, it also starts blinking. It then syncs the playlists, refreshes cache state and
 * applies a pending list update. Disconnecting only clears serviceConnected.
 */
final class Radio42054ServiceConnection implements ServiceConnection {
    final Radio42054 radio;
    Radio42054ServiceConnection(Radio42054 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        radio.audioService = (AudioService)binder.getTarget();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        if(radio.audioService != null) {
            if(radio.isPlayingPlaylist()) {
                if(radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startBlinking();
                }
            }
        }
        if(radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            // A non-empty service playlist takes priority. When it matches, the screen switches to
            // the service's object so both share one instance. A different non-empty playlist is
            // left alone.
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
            // Runs on every sync path, so the matching branch refreshes cache state twice.
            radio.refreshCacheState();
            // When pendingListRefresh is set, updateList rebuilds the list view now that the
            // service is connected.
            if(radio.pendingListRefresh) {
                radio.updateList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceConnected = false;
    }
}
