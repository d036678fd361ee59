/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts, yet every path through
 * onReceive returns without acting, and the radio given to the constructor is only stored.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42052SetRingtoneReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(!"com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            if("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR".equals(action));
            return;
        } else
        {
            return;
        }
    }

    final Radio42052 radio;

    public Radio42052SetRingtoneReceiver(Radio42052 myRadio)
    {
        radio = myRadio;
    }
}
