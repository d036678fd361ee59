/*
 * Handles binding to the audio service for Radio42050. On connect it stores the service and
 * refreshes the now-playing display. It starts blinking if this playlist is paused, then
 * reconciles the screen's playlist with the service's. On disconnect it only clears the bound
 * flag.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnectionOne implements ServiceConnection {
	final Radio42050 radio;

	PlaybackConnectionOne(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected( ComponentName name, IBinder service)
	{
        // The binder is expected to be a ServiceBinder; any other binder type throws
        // ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder)service).getTarget();
        radio.serviceBound = true;

		radio.updateNowPlaying();
		if ((radio.audioService != null) && (radio.isPlayingPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused)) {
			radio.startBlinking();
		}

		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist playlist = radio.audioService.getPlaylist();
			// An empty or missing service playlist is replaced by the screen's playlist.
			if ((playlist == null) || (playlist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);

                radio.audioService.refreshPlaylist();
			
			} else if (radio.playlist.isSameAs(playlist)) {

                // When both describe the same playlist, the screen adopts the service's instance,
                // and the adapter is pointed at it, so both share one object.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.refreshCacheState();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Runs on every connect with a playlist, including after the same-playlist branch has
            // already called it.
            radio.refreshCacheState();
            // A pending auto-play request is acted on only after the service holds the playlist.
            if (radio.pendingAutoPlay) {
				radio.refreshList(radio.getListView());
			}
		}
	}

	@Override
	public void onServiceDisconnected( ComponentName componentname)
	{
        // The audioService reference is kept, so code must check serviceBound rather than null.
        radio.serviceBound = false;
	}
}
