package com.mivorio.dev315366.app300826;

/**
 * The kind of an AudioItem, as named in a screen's R.array.RadioNNNNN_track_types.
 */
public enum TrackType
{
    LIVE_STREAM,
    PLAYLIST,
    REMOTE_FILE,
    ASSET;

    /**
     * Only LIVE_STREAM counts; a PLAYLIST item is not treated as live.
     */
    public boolean isLiveStream()
    {
        return this == LIVE_STREAM;
    }
}
