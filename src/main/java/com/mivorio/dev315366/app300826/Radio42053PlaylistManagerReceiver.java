/*
 * Responds to the playlist manager's broadcasts on the Radio42053 screen it is built with. The
 * LOADED and EXPANDED broadcasts carry no playlist, so the playlist is read from the manager's
 * static getCurrentPlaylist. It is given the screen's repeat and playlist modes and applied to the
 * screen and its list. It is passed to the audio service only when the service had no playlist or
 * held the same one. NOT_LOADED starts an expansion, and both a finished expansion and an
 * ERROR_EXPANDING status hide the refresh progress.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42053PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio42053 radio;

	public Radio42053PlaylistManagerReceiver(Radio42053 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Radio42053_PlaylistManager.PLAYLIST_LOADED_BROADCAST_ACTION.equals(action)) {		
			// This is worked out before radio.playlist is replaced, so isSameAs compares the
			// service's playlist with the old screen playlist. The service is switched only if it
			// was already following this screen.
			boolean setSrcOnAudioService = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));
			RepeatMode eventListener = Radio42053.getRepeatMode();
			PlaylistMode errorListener = radio.getPlaylistMode();
			Playlist playlist = Radio42053_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(eventListener);
				radio.playlist.setPlaylistMode(errorListener);
				radio.applyPlaylist(radio.playlist);
				radio.refreshListAdapter(radio.getListView());
				// Only the loaded path saves from here; the expanded path relies on the manager's
				// own save-after-expanding option.
				radio.savePlaylist();
				if (setSrcOnAudioService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updateNowPlaying();
				// After now-playing is refreshed, the paused blink is started again when the
				// service is paused on this screen's playlist.
				if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
				{
					radio.startBlinking();
				}
				radio.refreshCacheState();
			}
		} else if (Radio42053_PlaylistManager.PLAYLIST_NOT_LOADED_BROADCAST_ACTION.equals(action)) {
			radio.expandPlaylist();
		} else if (Radio42053_PlaylistManager.PLAYLIST_EXPANDED_BROADCAST_ACTION.equals(action)) {
			boolean setSrcOnAudioService = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));
			RepeatMode eventListener = Radio42053.getRepeatMode();
			PlaylistMode errorListener = radio.getPlaylistMode();
			Playlist playlist = Radio42053_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(eventListener);
				radio.playlist.setPlaylistMode(errorListener);
				radio.applyPlaylist(radio.playlist);
				radio.refreshListAdapter(radio.getListView());
				if (setSrcOnAudioService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.refreshCacheState();
			}
			// This runs even when no current playlist is available, so the progress indicator
			// never stays up after an expansion finishes.
			radio.hideRefreshProgress();
		} else if (Radio42053_PlaylistManager.PLAYLIST_SAVED_BROADCAST_ACTION.equals(action)) {
		} else if (Radio42053_PlaylistManager.ERROR_BROADCAST_ACTION.equals(action)) {
			String playlistMgrStatus = intent.getStringExtra(Radio42053_PlaylistManager.EXTRA_STATUS);
			if (playlistMgrStatus != null)
			{
				// Only ERROR_EXPANDING gets a response; every other error status is ignored here.
				PlaylistStatus stat = PlaylistStatus.valueOf(playlistMgrStatus);
				switch (stat)
				{
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
						
					default:
						break;
				}
			}		
		}
	}
}
