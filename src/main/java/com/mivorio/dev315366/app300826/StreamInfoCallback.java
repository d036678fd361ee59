/*
 * Receives the fetched stream status and fills the Radio42047 screen's track-info fields from it
 * and from the stream's AudioItem, then shows dialog 2. Before setting any field, it removes
 * dialog 3 and clears the screen's task reference.
 */
package com.mivorio.dev315366.app300826;

/**
 * Stream status retrieval callback.
 */
final class StreamInfoCallback implements MetadataListener {
    final Radio42047 radio;
    final AudioItem item;
    StreamInfoCallback(Radio42047 host, AudioItem streamItem) {
        radio = host;
        item = streamItem;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        // empty() returns one shared instance, so comparing by reference catches a failed or
        // unmatched fetch; that case shows only the item's title and no server lines.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            // With a song title, the dialog title becomes the station title, a blank line, then
            // the song.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder shoutcastInfo = new StringBuilder();
            // Any nonzero stream status reads as online.
            shoutcastInfo.append(metadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(newLine);
            shoutcastInfo.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newLine);
            shoutcastInfo.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newLine);
            shoutcastInfo.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newLine);
            shoutcastInfo.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = shoutcastInfo.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
