/*
 * Clears Radio42049's showingTrackInfo flag when the dialog is cancelled, matching the
 * button-click path.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DismissResetListener2 implements DialogInterface.OnCancelListener
{
   DismissResetListener2(Radio42049 owner) {
      radio = owner;
   }

   final Radio42049 radio;

   @Override
   public void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }
}
