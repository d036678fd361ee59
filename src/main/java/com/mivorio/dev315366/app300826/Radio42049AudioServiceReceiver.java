/*
 * Turns audio service broadcasts into UI updates on the held Radio42049. Any broadcast is dropped
 * unless the radio is playing its current playlist. Otherwise the action picks the work. A state
 * change sets the play/pause buttons, progress blink, seek bar, elapsed time and title, then
 * redraws the list. A position change moves the seek bar and elapsed time. Now-playing text and
 * error messages replace the title, and a track change does nothing.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Radio42049AudioServiceReceiver extends BroadcastReceiver
{
    final Radio42049 radio;

    public Radio42049AudioServiceReceiver(Radio42049 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String     strAction = intent.getAction();
        // This guard runs before the action is checked, so errors and position updates are also
        // ignored while another playlist is playing.
        if (radio.isPlayingCurrentPlaylist() == false) return;

        if ("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(strAction))
        {
            // Audio state has changed. Update UI.
            String strState  = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE");

            intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);

            // PlaybackState.valueOf needs the extra to name a constant exactly: a missing extra
            // throws NullPointerException and an unknown name throws IllegalArgumentException.
            switch (PlaybackState.valueOf(strState))
            {
                case Playing:
                    {
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        // The progress blink runs only while paused; every other handled state
                        // stops it.
                        radio.stopProgressBlink();
                    }
                    break;

                case Paused:
                    radio.updatePlayPauseButtons(false);
                    radio.startProgressBlink();
                    break;

                // A new track is being prepared, so the title comes from the service's now-playing
                // text, and the seek bar and elapsed time go back to zero.
                case Preparing:
                {
                    if (radio.audioService != null)
                    {
                        String strTrackName = radio.audioService.getNowPlayingText();
                        radio.setTrackTitle(strTrackName);
                    }

                    radio.updatePlayPauseButtons(true);
                    radio.stopProgressBlink();

                    if (radio.seekBar != null)
                    {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setCurrentTime("0:00");
                }
                break;

                case Stopped:
                    radio.resetProgress();
                    radio.updatePlayPauseButtons(false);
                    radio.stopProgressBlink();
                    if (radio.statusText != null)
                    {
                        // The title is cleared only when statusText differs from the no-track
                        // string.
                        if (radio.statusText.equals(radio.getString(R.string.no_track)) == false)
                        {
                            radio.setTrackTitle("");
                        }
                    }
                    break;

                default:
                    break;
            } // switch

            // Runs after every state change, even one that matches no case, so list rows are
            // redrawn. The cast requires the adapter to extend BaseAdapter.
            ListAdapter adapter = radio.getListAdapter();
            if (adapter != null)
            {
                BaseAdapter baseAdapter = (BaseAdapter) adapter;
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(strAction))
        {
            // Audio service position has changed. Update UI.
            if (radio.seekBar != null)
            {
                // The same position feeds the seek bar and TimeFormatter, so both show one value.
                int nPos =
                        intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
                radio.seekBar.setProgress(nPos);
                radio.setCurrentTime(TimeFormatter.format(nPos));
            }
            else
            {
                // Without a seek bar, only the elapsed-time text is updated.
                int nPos =
                        intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
                radio.setCurrentTime(TimeFormatter.format(nPos));
            }
        }
        else if ("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(strAction))
        {
            // Update current track display with now playing text.
            String strNowPlaying =
                    intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT");

            // Missing or empty text falls back to the no-track string.
            if (strNowPlaying == null || strNowPlaying.length() == 0)
            {
                strNowPlaying = radio.getString(R.string.no_track);
            }
            else
            {
                if (radio.audioService != null)
                {
                    // While the service is stopped, non-empty text is replaced with an empty
                    // title, unless statusText equals the no-track string. This matches how the
                    // Stopped state case clears the title.
                    PlaybackState state = radio.audioService.getState();
                    if (state == PlaybackState.Stopped)
                    {
                        if (radio.statusText != null)
                        {
                            if (radio.statusText.equals(radio.getString(R.string.no_track)) == false)
                            {
                                strNowPlaying = "";
                            }
                        }
                    }
                }
            }

            radio.setTrackTitle(strNowPlaying);
        }
        else if ("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED".equals(strAction))
        {
            // Nothing to do when the track changes.
        }
        else if ("com.mivorio.dev315366.app300826.broadcast.ERROR".equals(strAction))
        {
            // The title changes only when an error message is present.
            String strErrorCode = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
            if (strErrorCode != null)
            {
                radio.setTrackTitle(strErrorCode);
            }
        }
    } // onReceive
} // end class Radio42049AudioServiceReceiver
