/*
 * Connects Radio42048 to the audio service. On connect it stores the service from the binder,
 * marks it bound, updates the now-playing display and may start blinking. It then makes the
 * activity and the service agree on one playlist and refreshes the cache state. On disconnect it
 * only clears the bound flag.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioConnectionB implements ServiceConnection {
    final Radio42048 radio;
    RadioConnectionB(Radio42048 host) { radio = host; }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast throws ClassCastException for any binder that is not a ServiceBinder.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getTarget();
        radio.serviceBound = true;

        radio.updateNowPlaying();

        // Resume if the service is paused on this playlist
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startBlinking();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // Check if playlists differ and switch if needed
                if (radio.playlist.isSameAs(svcPlaylist)) {
                    radio.playlist = svcPlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.refreshCacheState();
                    PlaylistAdapter serviceAdapter = (PlaylistAdapter) radio.getListAdapter();
                    if (serviceAdapter != null)
                        serviceAdapter.setPlaylist(svcPlaylist);
                }
            } else {
                // An absent or empty service playlist is filled from the activity instead.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
            }
            radio.refreshCacheState();
            // A pending auto-play refreshes the list from the list view.
            if (radio.pendingAutoPlay) {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
