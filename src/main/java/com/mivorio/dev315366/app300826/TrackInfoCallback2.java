/*
 * Receives fetched track details, closes loading dialog 3 and clears the task, then fills the
 * activity's track info fields and shows dialog 2. A null result falls back to blank artist, album
 * and year, so the dialog still opens with the item's title and description.
 */
package com.mivorio.dev315366.app300826;

/**
 * Shows the track info dialog once track details have been fetched.
 */
final class TrackInfoCallback2 implements TrackInfoListener {
    final Radio42055 radio;
    final AudioItem item;

    TrackInfoCallback2(Radio42055 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        radio.trackInfoTitle = item.getTitle();

        // Use the fetched details when available
        if (trackInfo != null) {
            // Fetched values are copied as returned, so a null artist, album or year stays null.
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();


        radio.showingTrackInfo = true;
        // Scroll is reset only after all fields are filled, just before showing.
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
