package com.mivorio.dev315366.app300826;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote file through MediaMetadataRetriever, as AssetTrackInfoFetcher does for an asset.
 */
final class RemoteTrackInfoTask extends AssetTrackInfoFetcher {

    RemoteTrackInfoTask(TrackInfoListener listener) {
        super(listener);
    }

    /** Points the retriever at the URL given to execute. */
    @Override
    void setDataSource(MediaMetadataRetriever retriever, Object source) {
        retriever.setDataSource((String) source, new HashMap<String, String>());
    }
}
