/*
 * Updates the radio screen from the audio service's broadcasts, but only while the service is
 * playing this screen's playlist. A state change adjusts the play/pause buttons, the blinking, the
 * seek bar, the time and the title, then refreshes the list adapter. Position changes move the
 * seek bar and the time text. Now-playing text and error messages replace the title, and
 * track-change and unknown actions are ignored.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42052AudioServiceReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts about a different playlist are dropped before the action is even compared, so
        // no branch below touches this screen's controls for them.
        if(!radio.isPlayingThisPlaylist())
            return;
        if("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(action))
        {
            String stateName = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE");
            BaseAdapter adapter;
            intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
            // The extra must hold an exact PlaybackState constant name, because Enum.valueOf
            // throws for a null or unknown name; states other than the four handled still reach
            // the adapter refresh.
            switch(PlaybackState.valueOf(stateName))
            {
            default:
                break;

            case Playing:
                radio.refreshPlaybackUi();
                radio.updatePlayPauseVisibility(true);
                Radio42052.stopBlinking(radio);
                break;

            case Paused:
                radio.updatePlayPauseVisibility(false);
                Radio42052.startBlinking(radio);
                break;

            // Preparing shows the service's current now-playing text and resets the seek bar and
            // time to zero, clearing the previous track's position.
            case Preparing:
                if(radio.audioService != null)
                    radio.setTrackTitle(radio.audioService.getNowPlayingText());
                radio.updatePlayPauseVisibility(true);
                Radio42052.stopBlinking(radio);
                if(radio.seekBar != null)
                    radio.seekBar.setProgress(0);
                radio.setTimeText("0:00");
                break;

            case Stopped:
                Radio42052.resetPosition(radio);
                radio.updatePlayPauseVisibility(false);
                Radio42052.stopBlinking(radio);
                // The title is cleared only when it is not already the no-track placeholder, so
                // that placeholder survives a stop.
                if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                    radio.setTrackTitle("");
                break;
            }
            // Runs after every state, handled or not, so the list rows are rebuilt from current
            // data.
            adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
            return;
        } else
        {
            if("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(action))
            {
                if(radio.seekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                    return;
                }
                int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
                radio.setTimeText(TimeFormatter.format(seekPosition));
                return;
            }
            if("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT");
                String title;
                // Empty or missing text gives the no-track placeholder. Text arriving while the
                // service is stopped and the title is not the placeholder gives an empty title,
                // and any other text is shown as is. For example, "Song A" while playing becomes
                // the title, but the same text after a stop clears it.
                if(text == null || text.length() == 0)
                    title = radio.getString(R.string.no_track);
                else
                if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                    title = "";
                else
                    title = text;
                radio.setTrackTitle(title);
                return;
            }
            if("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED".equals(action))
            {
                return;
            } else
            {
                if("com.mivorio.dev315366.app300826.broadcast.ERROR".equals(action))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
                    // An error broadcast without a message leaves the title unchanged.
                    if(errorMessage != null)
                    {
                        radio.setTrackTitle(errorMessage);
                        return;
                    }
                }
                return;
            }
        }
    }

    final Radio42052 radio;

    public Radio42052AudioServiceReceiver(Radio42052 myRadio)
    {
        radio = myRadio;
    }
}
