package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42052$AudioServiceReceiver extends BroadcastReceiver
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
            switch(PlayerState.valueOf(obj))
            {
            default:
                break;

            case Playing:
                Radio42052.access$3000();
                Radio42052.access$3700();
                radio.refreshPlaybackUi();
                Radio42052.access$3600(radio, true);
                Radio42052.access$5800(radio);
                break;

            case Paused:
                Radio42052.access$3600(radio, false);
                Radio42052.access$6300(radio);
                break;

            case Preparing:
                if(radio.audioService != null)
                    Radio42052.access$5500(radio, radio.audioService.getNowPlayingText());
                Radio42052.access$3600(radio, true);
                Radio42052.access$5800(radio);
                if(radio.seekBar != null)
                    radio.seekBar.setProgress(0);
                Radio42052.access$5600(radio, "0:00");
                break;

            case Stopped:
                Radio42052.access$6000(radio);
                Radio42052.access$3600(radio, false);
                Radio42052.access$5800(radio);
                if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                    Radio42052.access$5500(radio, "");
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
                    Radio42052.access$5600(radio, Radio42052.access$2800(k));
                    return;
                }
                Radio42052.access$3700();
                int l1 = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
                Radio42052.access$5600(radio, Radio42052.access$2800(l1));
                return;
            }
            if("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                Radio42052.access$4000();
                String obj2 = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT");
                String s1;
                if(obj2 == null || obj2.length() == 0)
                    s1 = radio.getString(R.string.no_track);
                else
                if(radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                    s1 = "";
                else
                    s1 = obj2;
                Radio42052.access$5500(radio, s1);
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
                        Radio42052.access$5500(radio, s2);
                        return;
                    }
                }
                return;
            }
        }
    }

    final Radio42052 radio;

    public Radio42052$AudioServiceReceiver(Radio42052 myRadio)
    {
        radio = myRadio;
    }
}
