/*
 * Runnable that closes loading dialog 3 and opens track info dialog 2, taking only title and
 * description from the item and blanking artist, album, year and shoutcast.
 */
package com.mivorio.dev315366.app300826;

/**
 * Shows the track info dialog with only the item's own title and description.
 */
final class TrackInfoApplier implements Runnable {
    final Radio42054 radio;
    final AudioItem item;

    TrackInfoApplier(Radio42054 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // The loading dialog and task reference are cleared first, so no loading state remains
        // once the info dialog is shown.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
