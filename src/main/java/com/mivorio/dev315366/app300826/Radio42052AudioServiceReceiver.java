package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42052AudioServiceReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if(!radio.isPlayingThisPlaylist())
            return;
        if("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(s))
        {
            String obj = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE");
            BaseAdapter baseadapter;
            intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
            switch(PlaybackState.valueOf(obj))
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
                if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                    radio.setTrackTitle("");
                break;
            }
            baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
            return;
        } else
        {
            if("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(s))
            {
                if(radio.seekBar != null)
                {
                    int k = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(k);
                    radio.setTimeText(TimeFormatter.format(k));
                    return;
                }
                int l1 = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
                radio.setTimeText(TimeFormatter.format(l1));
                return;
            }
            if("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String obj2 = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT");
                String s1;
                if(obj2 == null || obj2.length() == 0)
                    s1 = radio.getString(R.string.no_track);
                else
                if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                    s1 = "";
                else
                    s1 = obj2;
                radio.setTrackTitle(s1);
                return;
            }
            if("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED".equals(s))
            {
                return;
            } else
            {
                if("com.mivorio.dev315366.app300826.broadcast.ERROR".equals(s))
                {
                    String s2 = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
                    if(s2 != null)
                    {
                        radio.setTrackTitle(s2);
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
