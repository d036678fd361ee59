/*
 * Handles the case with no fetched details: closes loading dialog 3, clears the task and scroll,
 * sets title and description from the item, blanks the remaining fields and shows dialog 2.
 */
package com.mivorio.dev315366.app300826;

/**
 * Shows the track info dialog with only the item's own title and description.
 */
final class TrackOnlyInfoApplier implements Runnable {
    final Radio42055 radio;
    final AudioItem item;

    TrackOnlyInfoApplier(Radio42055 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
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
