/*
 * Turns playback broadcasts into updates on the Radio42053 screen passed to the constructor, and
 * ignores every broadcast unless that screen reports it is playing its current playlist. A
 * STATE_CHANGED broadcast sets the play/pause buttons, the blinking, the seek bar, the time text
 * and the title for its state, then notifies the list adapter. Position, now-playing-text and
 * error broadcasts change only the seek bar and the text fields. TRACK_CHANGED is matched but
 * changes nothing.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42053AudioServiceReceiver extends BroadcastReceiver
{
	final Radio42053 radio;

	public Radio42053AudioServiceReceiver(Radio42053 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This guard drops all actions while another playlist is playing, so the screen's controls
		// never show the state of a playlist it is not displaying.
		if (radio.isPlayingCurrentPlaylist())
		{
			if ("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(action))
			{
				String strState = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is absent or is not the exact name of a
				// PlaybackState constant.
				PlaybackState audioState = PlaybackState.valueOf(strState);
				switch (audioState)
				{
					// Preparing resets the seek bar to 0 and the time to "0:00", so a new track
					// never shows the previous track's position. The title comes from the service
					// only while the service reference is set.
					case Preparing:
						if (radio.audioService != null)
						{
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						if (radio.seekBar != null)
						{
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
						
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						break;
						
					// Paused is the only state that starts blinking, and Preparing, Playing and
					// Stopped all stop it.
					case Paused:
						radio.updatePlayPauseButtons(false);
						radio.startBlinking();
						break;

					case Stopped:
						radio.resetToStopped();
						radio.updatePlayPauseButtons(false);
						radio.stopBlinking();
						// The title is blanked only when statusText exists and differs from the
						// no_track string, so a no_track message already on screen is kept.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
						{
							radio.setTrackTitle("");
						}
						break;
						
				}
				
				// Refresh the playlist ListView
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				// This runs after every STATE_CHANGED, whatever the state, so the playlist rows
				// are redrawn on each transition.
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null)
				{
					// A missing SEEK_POSITION extra reads as 0, which moves the bar to its start
					// and passes 0 to TimeFormatter.format.
					int position = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					// Don't have a seek bar - polling for current position is really a bit naf!
					int position = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT");
				// Null or empty text is replaced by the no_track string, so the title never goes
				// blank from this path.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = radio.getString(R.string.no_track);
				}
				else
				{
					// Might need to clear the display if now stopped
					if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped &&
						radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					{
						nowPlayingText = "";
					}
				}
				radio.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app300826.broadcast.ERROR".equals(action)) {
				String error_msg = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the current title as it is.
				if (error_msg != null)
				{		
					radio.setTrackTitle(error_msg);
				}
			}
		}
	}
}
