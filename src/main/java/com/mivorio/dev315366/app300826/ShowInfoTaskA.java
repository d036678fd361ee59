/*
 * Removes dialog 3, clears the pending task and resets scroll, then opens dialog 2 with only the
 * item's title and description. Artist, album, year and stream text are blanked so that nothing
 * from an earlier item shows.
 */
package com.mivorio.dev315366.app300826;

/**
 * Runnable that shows track info dialog.
 */
final class ShowInfoTaskA implements Runnable {
    final Radio42047 radio;
    final AudioItem item;
    ShowInfoTaskA(Radio42047 host, AudioItem infoItem) {
        radio = host;
        item = infoItem;
    }

    @Override
    public void run() {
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
