/*
 * On dialog cancel, cancels Radio42048's info loader with interruption, resets the track-info
 * scroll, clears the task and removes dialog 3. Nothing happens without a loader.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener
{
   CancelTaskDialogListener(Radio42048 owner) {
      radio = owner;
   }

   final Radio42048 radio;

   @Override
   public void onCancel(DialogInterface dialog) {
      if (radio.infoLoader != null) {
         radio.infoLoader.cancel(true);
         radio.resetTrackInfoScroll();
         radio.clearTrackInfoTask();
         radio.removeDialog(3);
      }
   }
}
