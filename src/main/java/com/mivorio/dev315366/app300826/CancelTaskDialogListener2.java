/*
 * On dialog cancel, cancels Radio42049's trackInfoLoader with interruption, resets the track-info
 * scroll, clears the task and removes dialog 3. Nothing happens when no loader exists.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener
{
   CancelTaskDialogListener2(Radio42049 owner) {
      radio = owner;
   }

   final Radio42049 radio;

   @Override
   public void onCancel(DialogInterface dialog) {
      if (radio.trackInfoLoader != null) {
         radio.trackInfoLoader.cancel(true);
         radio.resetTrackInfoScroll();
         radio.clearTrackInfoTask();
         radio.removeDialog(3);
      }
   }
}
