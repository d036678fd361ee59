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
      if (radio.currentTimeView != null) {
         if (radio.debugEnabled) {
            radio.currentTimeView.setVisibility(View.VISIBLE);
         }
         else {
            radio.currentTimeView.setVisibility(View.INVISIBLE);
         }
         radio.debugEnabled = !radio.debugEnabled;
      }
   }
}
