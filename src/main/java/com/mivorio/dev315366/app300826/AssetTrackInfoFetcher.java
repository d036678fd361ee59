/*
 * Reads an asset's tags. doInBackground points a fresh MediaMetadataRetriever at params[0] through
 * setDataSource, builds a TrackInfo from it and always releases it. onPostExecute then passes that
 * TrackInfo, or null on any failure, to the listener.
 */
package com.mivorio.dev315366.app300826;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset through MediaMetadataRetriever.
 */
class AssetTrackInfoFetcher extends TrackInfoTask<Object, TrackInfo> {
    private final TrackInfoListener listener;

    AssetTrackInfoFetcher(TrackInfoListener listener) {
        this.listener = listener;
    }

    /** Points the retriever at the source given to execute: here an AssetFileDescriptor, closed after. */
    void setDataSource(MediaMetadataRetriever retriever, Object source) throws IOException {
        AssetFileDescriptor afd = (AssetFileDescriptor) source;
        try {
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            // The descriptor is closed in finally, so it is closed even when setDataSource throws.
            afd.close();
        }
    }

    @Override
    protected TrackInfo doInBackground(Object... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setDataSource(retriever, params[0]);
            return new TrackInfo(retriever);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        listener.onTrackInfo(trackInfo);
    }
}
