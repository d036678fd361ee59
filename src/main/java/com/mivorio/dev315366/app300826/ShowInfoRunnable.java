package com.mivorio.dev315366.app300826;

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
		Radio42050.access$4200(radio);
		Radio42050.access$5000(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoGenre = "";
		radio.trackInfoStreamStatus = "";
		radio.trackInfoExtra = item.getDetails();
		Radio42050.access$4600(radio);
        radio.trackInfoShowing = true;
		radio.showDialog(2);
	}
}
