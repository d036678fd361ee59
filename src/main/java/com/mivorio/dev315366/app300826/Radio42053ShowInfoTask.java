package com.mivorio.dev315366.app300826;

final class Radio42053ShowInfoTask implements Runnable {
    final Radio42053 radio;
    final AudioItem item;
    Radio42053ShowInfoTask(Radio42053 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio42053.access$4200(radio);
        Radio42053.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio42053.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
