package com.mivorio.dev315366.app300826;

final class Radio42053TrackInfoListener implements TrackInfoListener {
    final Radio42053 radio;
    final AudioItem item;
    Radio42053TrackInfoListener(Radio42053 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio42053.access$4200(radio);
        radio.trackInfoTitle = item.getTitle();
        if(trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio42053.access$4600(radio);
        radio.showingTrackInfo = true;
        Radio42053.access$5000(radio);
        radio.showDialog(2);
    }
}
