package com.mivorio.dev315366.app300826;

/**
 * Receives a live stream's server status; null or {@link StreamMetadata#empty()} when it could not be read.
 */
public interface MetadataListener {
    void onMetadata(StreamMetadata metadata);
}
