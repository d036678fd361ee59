/*
 * Fills the shared track-info fields from a TrackInfo result for the item and opens dialog 2 after
 * closing dialog 3 and cancelling the pending track-info task.
 */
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
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year.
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
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
