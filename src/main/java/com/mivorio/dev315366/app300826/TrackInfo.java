/*
 * Holds the artist, album and year tags, read once from a MediaMetadataRetriever that already has
 * its data source set; the getters return them unchanged.
 */
package com.mivorio.dev315366.app300826;

import android.media.MediaMetadataRetriever;

/**
 * The tags of a file: artist, album and year.
 */
final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(MediaMetadataRetriever retriever) {
        // extractMetadata returns null for an absent tag, so each getter may return null.
        artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
