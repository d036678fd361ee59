/*
 * Receives the ringtone service's result broadcasts for Radio42048; onReceive compares the action
 * with RINGTONE_SET and ERROR but changes no state for either.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42048SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio42048 radio;

    public Radio42048SetRingtoneReceiver(Radio42048 radio42048)
    {
        super();
        radio = radio42048;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(!"com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET".equals(action) && "com.mivorio.dev315366.app300826.SetRingtoneService.ERROR".equals(action));
    }
}
