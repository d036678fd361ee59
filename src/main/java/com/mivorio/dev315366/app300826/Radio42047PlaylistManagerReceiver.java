/*
 * Broadcast receiver that applies the playlist manager service's results to one Radio42047 screen.
 * On LOADED or EXPANDED it takes the playlist from the manager's static current playlist, not from
 * the intent. It then imposes the screen's repeat and shuffle modes, syncs the service and the
 * list, and hands the playlist to the audio service when that service was using the old one.
 * NOT_LOADED asks the screen to expand the playlist instead. ERROR hides the refresh progress only
 * for expansion failures.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Applies playlists loaded or expanded by the playlist manager service
	 public class Radio42047PlaylistManagerReceiver extends BroadcastReceiver {
	   	final Radio42047 radio;
	 	public Radio42047PlaylistManagerReceiver(Radio42047 radio) {
	 		this.radio = radio;
	 	}
	     
	 	@Override
	 	public void onReceive(Context context, Intent intent) {
	 		String action = intent.getAction();
	 		boolean audioServiceRunning = false;
	 		if ("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	 			// Computed before radio.playlist is replaced, so it compares against the old
	 			// playlist. It is true when the service is bound and has no playlist or the same
	 			// playlist as the screen.
	 			audioServiceRunning = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));
	 			
	 			// The screen's current repeat and shuffle settings override the modes the loaded
	 			// playlist carried.
	 			RepeatMode repeatMode = Radio42047.getRepeatMode();
	 			PlaylistMode shuffleMode = radio.currentShuffleMode();
	 			
	 			Playlist appliedPlaylist = Radio42047_PlaylistManager.getCurrentPlaylist();
	 			if (appliedPlaylist != null) {
	 				radio.playlist = appliedPlaylist;
	 				radio.playlist.setRepeatMode(repeatMode);
	 				radio.playlist.setPlaylistMode(shuffleMode);
	 				radio.syncServicePlaylist(radio.playlist);
	 				radio.updateListAdapter(radio.getListView());
		 			// Only the load path saves here; the expand path does not call savePlaylist.
		 			radio.savePlaylist();
		 			
					if (audioServiceRunning) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
		 			radio.updateNowPlaying();
		 			// Restores the blinking when the service is paused on this playlist, matching
		 			// the Paused handling in the audio receiver.
		 			if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
		        		radio.startBlinking();
		        	}
		 			radio.refreshCacheState();
	 			}
	 		} else if ("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	 			// The manager found no usable stored playlist (for example stale or not found), so
	 			// it is rebuilt by expansion.
	 			radio.expandPlaylist();
	 		} else if ("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	 			audioServiceRunning = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));
	 			
	 			RepeatMode repeatMode = Radio42047.getRepeatMode();
	 			PlaylistMode shuffleMode = radio.currentShuffleMode();
	 			
	 			Playlist appliedPlaylist = Radio42047_PlaylistManager.getCurrentPlaylist();
	 			if (appliedPlaylist != null) {
	 				radio.playlist = appliedPlaylist;
	 				radio.playlist.setRepeatMode(repeatMode);
	 				radio.playlist.setPlaylistMode(shuffleMode);
	 				radio.syncServicePlaylist(radio.playlist);
	 				radio.updateListAdapter(radio.getListView());

					if (audioServiceRunning) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
	        		radio.refreshCacheState();
	 			}
		 		// Progress is hidden even when no playlist was available.
		 		radio.hideRefreshProgress();
	 		} else if ("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.ERROR".equals(action)) {
	 			String s = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS");
	 			if (s != null) {
	 				// The manager sends status.name(), so valueOf matches; any other string makes
	 				// it throw.
	 				PlaylistStatus errorType = PlaylistStatus.valueOf(s);
	 				switch(errorType) {
	 				// Only expansion errors end the refresh indicator; loading and saving errors
	 				// need no UI change here.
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
