package com.mivorio.dev315366.app300826;

final class PlaybackInfoCallback implements TrackInfoListener {
	final Radio42050 radio;
	final AudioItem item;

	PlaybackInfoCallback(Radio42050 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onPlaybackInfoLoaded(TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		Radio42050.access$4200(radio);
		radio.trackInfoTitle = item.getTitle();
		if(trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoGenre = trackInfo.getGenre();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoGenre = "";
		}
		radio.trackInfoStreamStatus = "";
		radio.trackInfoExtra = item.getDetails();
		Radio42050.access$4600(radio);
        radio.trackInfoShowing = true;
		Radio42050.access$5000(radio);
		radio.showDialog(2);
	}
}
