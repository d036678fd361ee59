package com.mivorio.dev315366.app300826;

/**
 * The state of one entry of the audio cache: its download, then its playback.
 */
public enum CacheState {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}
