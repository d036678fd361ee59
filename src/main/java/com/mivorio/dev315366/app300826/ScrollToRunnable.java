package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

/**
 * Scrolls the track info view back to the saved vertical offset, with x fixed at 0.
 */
final class ScrollToRunnable implements Runnable {
	final Radio42050 radio;
	final ScrollView view;

	ScrollToRunnable(Radio42050 radio, ScrollView scrollview)
	{
		this.radio = radio;
		this.view = scrollview;
	}

	@Override
	public void run()
	{
		// The offset is read when the runnable runs, not when it is built.
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
