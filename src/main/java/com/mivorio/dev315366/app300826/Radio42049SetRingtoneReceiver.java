/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while holding a Radio42049
 * reference. Both branches are empty, so neither broadcast changes any state.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42049SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio42049 radio;

    public Radio42049SetRingtoneReceiver(Radio42049 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String strAction = intent.getAction();

        if ("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET".equals(strAction))
        {
        }
        else if ("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR".equals(strAction))
        {
        }
    } // onReceive
} // end class Radio42049SetRingtoneReceiver
