/*
 * Scrolls the given ScrollView to Radio42048's trackInfoScrollY at x zero, reading the value when
 * run rather than when created.
 */
package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
   ScrollToPositionRunnable(Radio42048 owner, ScrollView view) {
      radio = owner;
      scrollView = view;
   }

   final Radio42048 radio;
   final ScrollView scrollView;

   @Override
   public void run() {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }

}
