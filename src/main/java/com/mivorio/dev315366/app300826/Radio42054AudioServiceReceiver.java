/*
 * Mirrors player-service broadcasts onto the radio activity's UI, and acts only while the radio
 * reports that it is playing its playlist. State changes drive the play/pause buttons, the
 * blinking, the seek bar, the time text and the title, and then the list is redrawn so the
 * highlighted track follows the state. Position changes move the seek bar when there is one and
 * always rewrite the elapsed time. Now-playing text and error broadcasts set the title, and track
 * changes are ignored.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives messages from the audio player service to keep the Activity in sync with what is happening in the service.
 */
public class Radio42054AudioServiceReceiver extends BroadcastReceiver {

	final Radio42054 radio;
	
	public Radio42054AudioServiceReceiver(Radio42054 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only do stuff if the playlist is being played.
		if (radio.isPlayingPlaylist()) {
		
			// Player status has changed, some action may need to be taken
			if ("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(action)) {
				// The extra must hold the exact name of a PlaybackState constant, because valueOf
				// throws on a null or unknown name.
				PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE"));
				intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
				switch (state) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopBlinking();
					
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Playing:
					radio.updateNowPlaying();
					// Update playPauseButtons
					radio.updatePlayPauseButtons(true);
					radio.stopBlinking();
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startBlinking();
					break;
				case Stopped:
					radio.resetPosition();
					radio.updatePlayPauseButtons(false);
					radio.stopBlinking();
					// A title is blanked only when a status text exists and it differs from the
					// no-track string, so a no-track label stays on screen.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				
				// Refresh track names to show highlighted track
				BaseAdapter adapter = ((BaseAdapter) radio.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			}
			else if ("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// The same integer drives the seek bar and the formatted time, and it defaults
					// to 0, which shows the start of the track when the extra is absent.
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no-track label, so the title never goes blank
				// from this broadcast alone.
				if (text == null
						|| text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else if (radio.audioService != null 
						&& radio.audioService.getState() == PlaybackState.Stopped
						&& radio.statusText != null
						&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
					// Non-empty text is still blanked while the service is stopped, which matches
					// what the Stopped branch above does to the title.
					text = "";
				}
				radio.setTrackTitle(text);
			}
			else if ("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			}
			else if ("com.mivorio.dev315366.app300826.broadcast.ERROR".equals(action)) {
				// A broadcast with no message leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	} // End onReceive()
}
