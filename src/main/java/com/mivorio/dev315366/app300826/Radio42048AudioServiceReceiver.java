/*
 * Updates the Radio42048 screen from playback broadcasts, but only while the service is playing
 * the playlist this screen shows. onReceive dispatches on the action. State changes set the play
 * buttons, blinking, seek bar and title, then refresh the list adapter. Position changes move the
 * seek bar and time text, now-playing text changes set the title, and error broadcasts show their
 * message. It reads and writes the activity's audioService, seekBar and statusText fields
 * directly, and several of them are null-checked before use because they may not exist yet.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42048AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and service reference this receiver updates; it is fixed at
     * construction.
     */
    final Radio42048 radio;

    public Radio42048AudioServiceReceiver(Radio42048 radio42048)
    {
        super();
        radio = radio42048;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts that arrive while another playlist is playing are ignored entirely, so
        // playback started elsewhere does not alter these views.
        if(radio.isPlayingThisPlaylist())
        {
            if("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or names no PlaybackState constant,
                // so senders must put the exact enum name.
                switch (PlaybackState.valueOf(state))
                {
                    // Preparing means a new track is starting: its title is taken from the
                    // service, the seek bar and time are reset to zero, and buttons are set as
                    // playing without blinking.
                    case Preparing:
                        if(radio.audioService != null)
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        radio.updatePlayButtons(true);
                        radio.stopBlinking();
                        if(radio.seekBar != null)
                            radio.seekBar.setProgress(0);
                        radio.setCurrentTimeText("0:00");
                        break;

                    // updatePlayButtons gets false for Paused and Stopped and true for Preparing
                    // and Playing; only Paused starts blinking, and every other handled state
                    // stops it.
                    case Paused:
                        radio.updatePlayButtons(false);
                        radio.startBlinking();
                        break;

                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        radio.stopBlinking();
                        break;

                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayButtons(false);
                        radio.stopBlinking();
                        // The title is cleared on stop unless it already shows the "no track"
                        // label, which is kept.
                        if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                            radio.setTrackTitle("");
                        break;
                    default:
                        break;
                }
                // Every state change, including unhandled ones, notifies the list adapter so the
                // rows redraw against the new state.
                BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(action))
            {
                // Both branches set the time text from the same position; only the seek bar update
                // needs the view to exist.
                if(radio.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText(Radio42048.formatTime(position));
                } else
                {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
                    radio.setCurrentTimeText(Radio42048.formatTime(position));
                }
            } else
            if("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT");
                // An empty text falls back to the "no track" label
                if(nowPlayingText != null && nowPlayingText.length() != 0 || (nowPlayingText = radio.getString(R.string.no_track)) != null && !nowPlayingText.equals(radio.getString(R.string.no_track)))
                {
                    // A non-empty text is blanked when the service has stopped and the title is
                    // not the "no track" label, matching the Stopped handling above.
                    if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        nowPlayingText = "";
                }
                radio.setTrackTitle(nowPlayingText);
            } else
            if(!"com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app300826.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it is.
                if(errorMessage != null)
                    radio.setTrackTitle(errorMessage);
            }
        }
    }
}
