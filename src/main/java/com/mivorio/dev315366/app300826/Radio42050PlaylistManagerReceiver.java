/*
 * Applies the playlist manager's results to the playlist activity. A loaded or expanded playlist
 * replaces the radio's playlist, takes the radio's current repeat and playlist modes, and is shown
 * in the list. If the bound audio service has no playlist or the same one, the new playlist is
 * also handed to that service. Only a loaded playlist is saved here. A not-loaded result starts
 * expansion, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42050PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio42050 radio;
		public Radio42050PlaylistManagerReceiver(Radio42050 radio) {
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				/* if audio service is currently bound, we need to hook it up to the playlist
				 * once we've loaded/expanded it.
				 */
				final boolean updateAudioService = (radio.audioService != null) && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)); 
				// The modes are captured before the playlist field is replaced, and are then set
				// on the new playlist object.
				final RepeatMode repeatMode = radio.getRepeatMode();
				final PlaylistMode playlistMode = radio.getPlaylistMode();
				// The playlist arrives through the manager's static field, not through the intent,
				// and is null if the manager never set one.
				final Playlist loadedPlaylist = Radio42050_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					radio.playlist = loadedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.applyServicePlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					radio.savePlaylist();
					// updateAudioService was computed against the old playlist. The service is
					// switched only if it had no playlist or was using that same one, so a service
					// playing a different playlist is left alone.
					if (updateAudioService) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
					radio.updateNowPlaying();
					// Playback that is paused resumes blinking after the reload.
					if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
						radio.startBlinking();
					}
					radio.refreshCacheState();					
				}
			} else if ("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				/* If the playlist wasn't found, expand it. 
				 */
				radio.expandPlaylist();
			} else if ("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				/* if audio service is currently bound, we need to hook it up to the playlist
				 * once we've loaded/expanded it.
				 */
				final boolean updateAudioService = (radio.audioService != null) && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)); 

				final RepeatMode repeatMode = radio.getRepeatMode();
				final PlaylistMode playlistMode = radio.getPlaylistMode();
				final Playlist expandedPlaylist = Radio42050_PlaylistManager.getCurrentPlaylist();
				// Even when the result is null, the spinner is still hidden below.
				if (expandedPlaylist != null) {
					radio.playlist = expandedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.applyServicePlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					if (updateAudioService) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
					radio.refreshCacheState();
				}
				radio.hideRefreshSpinner();
			} else if ("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String errorName = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS");
				if (errorName != null) {
					// valueOf throws if the status extra is not a PlaylistStatus name; every
					// status except ERROR_EXPANDING is ignored.
					final PlaylistStatus errorType = PlaylistStatus.valueOf(errorName);
					switch (errorType) {
					case ERROR_EXPANDING:
						radio.hideRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}
