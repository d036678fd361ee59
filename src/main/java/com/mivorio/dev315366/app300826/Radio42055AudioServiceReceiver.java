/*
 * Mirrors audio-service broadcasts onto the Radio42055 screen: play and pause buttons, blinking,
 * seek bar, elapsed time and track title. All handling is gated on
 * radio.isServicePlayingPlaylist(), so broadcasts arrive with no effect while the service plays
 * something else. Each state change ends by notifying the list adapter, so rows can redraw against
 * the new playback state.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Radio42055AudioServiceReceiver extends BroadcastReceiver {
	final Radio42055 radio;

	public Radio42055AudioServiceReceiver(Radio42055 radio) {
		this.radio = radio;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	       
		if (radio.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlaybackState constant, because
				// Enum.valueOf throws for a null or unknown name.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						radio.startBlinking();
						break;
					// A new track is starting, so the seek bar and elapsed time go back to zero
					// before any position broadcast arrives. The title is taken from the service
					// only while it is bound.
					case Preparing:
						if (radio.audioService != null) {
							String nowPlayingText = radio.audioService.getNowPlayingText();
							radio.setTrackTitle(nowPlayingText);
						}
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						if (radio.seekBar != null)
							radio.seekBar.setProgress(0);
						String positionText = "0:00";
						radio.setElapsedTime(positionText);
						break;
					case Stopped:
						radio.resetSeekBar();
						radio.updatePlayPauseButtons(false);
						radio.stopBlinking();
						// The title is blanked unless the status text already shows the no-track
						// message, which is left in place.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							String emptyText = "";
							radio.setTrackTitle(emptyText);
						}
						break;
					default:
				}
				ListAdapter adapter = radio.getListAdapter();
				if (adapter != null) {
					// The cast requires the list adapter to be a BaseAdapter. notifyDataSetChanged
					// makes the list redraw its rows.
					BaseAdapter baseAdapter = (BaseAdapter)adapter;
					baseAdapter.notifyDataSetChanged();
				} 
			} else if ("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(action)) {
				// With no seek bar, only the elapsed-time text is updated from the same
				// SEEK_POSITION extra.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					String positionText = TimeFormatter.format(seekPosition);
					radio.setElapsedTime(positionText);
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
					String positionText = TimeFormatter.format(seekPosition);
					radio.setElapsedTime(positionText);
				}
			} else if ("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT"); 
				// A missing or empty text falls back to the no-track string. Otherwise, if the
				// service reports Stopped and the status text is not the no-track message, the
				// title becomes empty. For example, a text arriving after playback has stopped
				// clears the title instead of showing it.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else if (radio.audioService != null) {
					PlaybackState playbackState = radio.audioService.getState();
					if (playbackState == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						nowPlayingText = "";
					} 
				}
				radio.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED".equals(action)) {
				// a track change needs no handling here
			} else if ("com.mivorio.dev315366.app300826.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title untouched.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		} 

	}

}
