/*
 * Shows the track-info dialog with only the item's title and description. It clears the other
 * fields, closes dialog 3 and cancels the pending task before opening dialog 2.
 */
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
