/*
 * Removes Radio42048's dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.mivorio.dev315366.app300826;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable
{
   UnableToGetTrackInfoToast(Radio42048 owner) {
      radio = owner;
   }

   final Radio42048 radio;

   @Override
   public void run() {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
