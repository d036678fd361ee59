/*
 * Clears Radio42049's showingTrackInfo flag on any dialog button click, whichever button was
 * pressed.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DialogOkResetListener2 implements DialogInterface.OnClickListener
{
   DialogOkResetListener2(Radio42049 owner) {
      radio = owner;
   }

   final Radio42049 radio;

   @Override
   public void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
   }
}
