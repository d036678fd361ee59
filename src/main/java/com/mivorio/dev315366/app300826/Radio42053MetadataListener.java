/*
 * Builds the track-info text for a streaming item from its stream metadata and then opens the info
 * dialog. It closes dialog 3, cancels the pending track-info task and writes every trackInfo field
 * on the shared Radio42053 instance before calling showDialog(2), so the dialog reads a complete
 * set of values.
 */
package com.mivorio.dev315366.app300826;

final class Radio42053MetadataListener implements MetadataListener {
    final Radio42053 radio;
    final AudioItem item;
    Radio42053MetadataListener(Radio42053 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // Null and the shared StreamMetadata.empty() instance, compared by identity, both fall
        // back to the item title alone with no stream status text.
        if(metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                // For item title "Jazz" and song "Blue", the title becomes "Jazz", a blank line,
                // then "Blue"; an empty song title leaves only the item title.
                radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any non-zero stream status counts as online.
            String online = metadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            radio.trackInfoShoutcast = online + nl +
                    radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl +
                    radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl +
                    radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl +
                    radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // Metadata carries no artist, album or year, so these are cleared to keep values from an
        // earlier display out of the dialog.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
