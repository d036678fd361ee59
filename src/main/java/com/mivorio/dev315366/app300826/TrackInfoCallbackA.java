/*
 * Removes dialog 3 and clears the pending task, then copies the title and description from the
 * item and the artist, album and year from the lookup result. It then marks the info as shown,
 * resets scroll and opens dialog 2.
 */
package com.mivorio.dev315366.app300826;

/**
 * Track info retrieval callback.
 */
final class TrackInfoCallbackA implements TrackInfoListener {
    final Radio42047 radio;
    final AudioItem item;
    TrackInfoCallbackA(Radio42047 host, AudioItem trackItem) {
        radio = host;
        item = trackItem;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        radio.trackInfoTitle = item.getTitle();
        // A null result blanks those three fields instead of keeping an earlier item's values.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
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
