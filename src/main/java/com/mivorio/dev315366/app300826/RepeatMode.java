package com.mivorio.dev315366.app300826;

/**
 * What a playlist does at the end of a track.
 */
public enum RepeatMode
{
    /**
     * At the end of a track, OFF stops, ONE_TRACK replays it and ALL_TRACKS wraps to the first.
     */
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
