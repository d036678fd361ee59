/*
 * Scrolls the given ScrollView to Radio42049's trackInfoScrollY at x zero, reading the value when
 * run rather than when created.
 */
package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
   ScrollToPositionRunnable2(Radio42049 owner, ScrollView view) {
      radio = owner;
      scrollView = view;
   }

   final Radio42049 radio;
   final ScrollView scrollView;

   @Override
   public void run() {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }

}
