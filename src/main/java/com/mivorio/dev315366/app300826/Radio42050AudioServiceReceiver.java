/*
 * Updates the playlist player's screen from audio-service broadcasts, and does nothing unless the
 * radio reports that it is playing its playlist. State changes set the play/pause buttons,
 * blinking, seek bar and track title, then make the track list redraw. Position changes move the
 * seek bar and the elapsed-time text. Now-playing text and error broadcasts set the title. The
 * receiver keeps the radio given to its constructor and reads that radio's audioService, seekBar
 * and statusText fields, any of which may be null.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Radio42050AudioServiceReceiver extends BroadcastReceiver {
		final Radio42050 radio;
		public Radio42050AudioServiceReceiver(final Radio42050 radio) {
			this.radio = radio;
		}
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Broadcasts that arrive while the radio is not playing its playlist are dropped
			// entirely, including errors.
			if (radio.isPlayingPlaylist()) {
				if ("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(action)) {
					final int playerTypeId = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
					final String stateName = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE");
					// valueOf throws if the state extra is missing or is not a PlaybackState
					// constant name, so senders must always include a valid name.
					final PlaybackState playbackState = PlaybackState.valueOf(stateName);
					switch (playbackState) {
					case Preparing:
						// Display track
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						// A track that is being prepared already counts as playing for the
						// buttons, and the seek bar and elapsed time restart at zero.
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setCurrentTime("0:00");
						break;
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						// Pausing is the only state that starts blinking; Preparing, Playing and
						// Stopped each stop it again.
						radio.startBlinking();
						break;
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.stopBlinking();
                        // The title is cleared only when some status other than the no-track text
                        // is showing, so the no-track message stays visible after a stop.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
					}
					// refresh display
					final ListAdapter trackAdapter = radio.getListAdapter();
					// The adapter is cast to BaseAdapter and would throw ClassCastException if it
					// were another kind; notifying it after every state change makes the list
					// redraw its rows.
					if (trackAdapter != null) {
						final BaseAdapter baseTrackAdapter = (BaseAdapter) trackAdapter;
						if (baseTrackAdapter != null) {
							baseTrackAdapter.notifyDataSetChanged();
						}
					}
				} else if ("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(action)) {
					// Without a seek bar the elapsed-time text is still updated. The same position
					// value feeds both the bar progress and TimeFormatter, so both use one unit.
					if (radio.seekBar != null) {
						final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(seekPosition);
						final String positionTime = TimeFormatter.format(seekPosition);
						radio.setCurrentTime(positionTime);
					} else {
		                final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
		                final String positionTime = TimeFormatter.format(seekPosition);
		                radio.setCurrentTime(positionTime);
					}
				} else if ("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT");
					// A missing or empty text falls back to the no-track string, so an empty extra
					// shows R.string.no_track rather than a blank title.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = radio.getString(R.string.no_track);
					} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
							&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						// A stopped player keeps its status text instead of the now playing text
						nowPlayingText = "";
					}
					radio.setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev315366.app300826.broadcast.ERROR".equals(action)) {
					final String msg = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
					// An error broadcast without a message leaves the current title unchanged.
					if (msg != null) {
						radio.setTrackTitle(msg);
					}
				}
			}
		}
	}
