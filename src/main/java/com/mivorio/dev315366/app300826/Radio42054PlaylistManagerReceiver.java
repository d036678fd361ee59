/*
 * Applies playlist-manager broadcasts to the radio activity. After a load or an expansion, the
 * playlist is taken from the manager's static current playlist and given the activity's repeat and
 * playlist modes. It is then pushed to the list view and the service, and the cache state is
 * refreshed. Only a load also saves the playlist and restarts blinking for a paused playlist. A
 * failed load starts an expansion, so loading and expanding form a two-step fallback, and the
 * refresh progress is hidden after an expansion or an expansion error.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a receiver for broadcasts from the PlaylistManager service, which loads and expands audio playlists asynchronously and based on events in the app.
 * 
 */
public class Radio42054PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio42054 radio;

	public Radio42054PlaylistManagerReceiver(Radio42054 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Set only when the service exists and has no playlist, or already has the activity's
		// playlist, so a different playlist the service is playing is left in place.
		boolean updateAudioService = false;
		String action = intent.getAction();
		// Playlist has been loaded
		if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (radio.audioService != null) {
				// This runs before radio.playlist is replaced below, so the comparison is made
				// against the activity's previous playlist.
				if (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
					updateAudioService = true;
				}
			} 

			RepeatMode repeatMode = Radio42054.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			// The manager sets this static playlist before it broadcasts, so it holds the playlist
			// that was just loaded or expanded.
			Playlist playlist = Radio42054_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.updateServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
				radio.savePlaylist();
				if (updateAudioService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updateNowPlaying();
				if (radio.audioService != null
						&& radio.isPlayingPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					radio.startBlinking();
				}
				radio.refreshCacheState();
			}
		}
		// Playlist was not loaded
		else if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing, stale or unreadable saved playlist is rebuilt from resources by asking
			// for an expansion.
			radio.expandPlaylist();
		}
		// Playlist has been expanded
		else if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (radio.audioService != null) {
				if (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
					updateAudioService = true;
				}
			} 

			RepeatMode repeatMode = Radio42054.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist playlist = Radio42054_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.updateServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
				if (updateAudioService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.refreshCacheState();
			} 
			// This runs even when no playlist came back, so the progress indicator never stays up
			// after an expanded broadcast.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws if the status extra names no PlaylistStatus constant; only
				// expansion errors change the UI here.
				PlaylistStatus errorType = PlaylistStatus.valueOf(statusName);
				switch (errorType) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
};
