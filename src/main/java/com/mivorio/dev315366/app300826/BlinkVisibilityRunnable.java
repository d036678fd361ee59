/*
 * Toggles the time view between visible and invisible on each run by flipping showTimeNext, so
 * repeated posts make it blink; a null view is skipped.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable
{
   BlinkVisibilityRunnable(Radio42049 owner) {
      radio = owner;
   }

   final Radio42049 radio;

   @Override
   public void run() {
      if (radio.timeView != null) {
         if (radio.showTimeNext) {
            radio.timeView.setVisibility(View.VISIBLE);
         }
         else {
            radio.timeView.setVisibility(View.INVISIBLE);
         }
         radio.showTimeNext = !radio.showTimeNext;
      }
   }
}
