package com.mivorio.dev315366.app300826;

/**
 * Shows dialog 2 with the plain details of one AudioItem. It first removes dialog 3, drops the
 * pending task and resets the scroll offset.
 */
final class ShowInfoRunnable implements Runnable {
	final Radio42050 radio;
	final AudioItem item;

	ShowInfoRunnable(Radio42050 radio, AudioItem audioItem)
	{
		this.radio = radio;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		radio.resetTrackInfoScroll();
		radio.trackInfoTitle = item.getTitle();
		// Blanking these fields keeps values from an earlier track out of the dialog.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
