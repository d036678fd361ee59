/*
 * Clears Radio42048's showingTrackInfo flag when the dialog is cancelled, matching the
 * button-click path.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DismissResetListener implements DialogInterface.OnCancelListener
{
   DismissResetListener(Radio42048 owner) {
      radio = owner;
   }

   final Radio42048 radio;

   @Override
   public void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }
}
