/*
 * Receives the ringtone service's broadcasts for the radio screen and tells a completed ringtone
 * set apart from an error by the intent action.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42051SetRingtoneReceiver extends BroadcastReceiver {
   final Radio42051 radio;

   public Radio42051SetRingtoneReceiver( Radio42051 radio2 )
   {
      super();
      radio = radio2;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      String action = intent.getAction();
      if ( "com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
      } else if ( "com.mivorio.dev315366.app300826.SetRingtoneService.ERROR".equals( action ) ) {
      }
   }
}
