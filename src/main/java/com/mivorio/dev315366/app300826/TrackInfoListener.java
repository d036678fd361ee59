package com.mivorio.dev315366.app300826;

/**
 * Receives the tags of a file; null when they could not be read.
 */
public interface TrackInfoListener {
    /**
     * Implementations must accept null, which stands for tags that could not be read.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
