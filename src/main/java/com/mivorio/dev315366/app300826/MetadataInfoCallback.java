/*
 * Removes dialog 3 and clears the pending task, then fills the host's track-info fields and opens
 * dialog 2. With metadata, the song title is appended to the item title, and a block lists online
 * state, listeners, peak, maximum and bitrate. Otherwise only the item's title and description are
 * shown, and the stream text is empty.
 */
package com.mivorio.dev315366.app300826;

/**
 * Stream metadata retrieval callback.
 * Shows track info dialog with stream metadata.
 */
final class MetadataInfoCallback implements MetadataListener {
    final Radio42048 radio;
    final AudioItem item;

    MetadataInfoCallback(Radio42048 host, AudioItem itm) {
        radio = host;
        item = itm;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        // Null and the shared empty instance both count as no metadata; the second test compares
        // references.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");

            // Item "Jazz FM" with song "Blue" gives "Jazz FM", a blank line, then "Blue"; an empty
            // song title keeps only "Jazz FM".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator
                        + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            int status = metadata.getStreamStatus();
            StringBuilder info = new StringBuilder();

            // Any nonzero stream status is shown as online, and only 0 is offline.
            info.append(status != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline));
            info.append(separator);

            info.append(radio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners())));
            info.append(separator);

            info.append(radio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())));
            info.append(separator);

            info.append(radio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())));
            info.append(separator);

            info.append(radio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate())));

            radio.trackInfoShoutcast = info.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Artist, album and year are blanked on both paths so no earlier item's values remain.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
