/*
 * Clears Radio42048's showingTrackInfo flag on any dialog button click, whichever button was
 * pressed.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DialogOkResetListener implements DialogInterface.OnClickListener
{
   DialogOkResetListener(Radio42048 owner) {
      radio = owner;
   }

   final Radio42048 radio;

   @Override
   public void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
   }
}
