/*
 * Reacts to PlaylistManager broadcasts by installing the manager's statically held playlist into
 * the Radio42055 screen. After a load or an expansion, the playlist is fetched through
 * getLoadedPlaylist and given the screen's current repeat and playlist modes. It is then synced,
 * listed and handed to the audio service. A load that yields no playlist passes control to
 * radio.expandPlaylist(). A finished expansion or an expansion error hides the refresh progress.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42055PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio42055 radio;

	public Radio42055PlaylistManagerReceiver(Radio42055 Radio42055) {
		radio = Radio42055;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This must be computed before radio.playlist is replaced, because isSameAs compares
			// against the previous screen playlist. If the service holds the same playlist as the
			// screen, or none, it gets the new one. If it holds a different one, it keeps it.
			boolean setPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
			RepeatMode repeatMode = Radio42055.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();

			// The playlist comes from the manager's static field, which the manager sets before
			// broadcasting, not from the intent extras.
			Playlist loadedPlaylist = Radio42055_PlaylistManager.getLoadedPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
				// Only the loaded path saves here; the expanded path below does not call
				// savePlaylist.
				radio.savePlaylist();
				if (setPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updateNowPlaying();
				// The screen resumes blinking when the service is paused on this playlist.
				if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
					if (radio.audioService.getState() == PlaybackState.Paused) {
						radio.startBlinking();
					}
				}
				radio.refreshCacheState();
			}
		} else if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// This broadcast is sent when loading produced no playlist, because the file was
			// stale, missing or failed to load.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean setPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
			RepeatMode repeatMode = Radio42055.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist loadedPlaylist = Radio42055_PlaylistManager.getLoadedPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
				if (setPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.refreshCacheState();
			}
			// The progress indicator is hidden whether or not a playlist was available.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// a saved playlist needs no handling here
		} else if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING hides the
				// progress; other error statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;

					default:
				}
			}
		}
	}
}
