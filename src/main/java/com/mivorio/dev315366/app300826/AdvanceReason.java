package com.mivorio.dev315366.app300826;

/**
 * Why a playlist moves to its next track: the user asked, or the track ended.
 */
public enum AdvanceReason
{
    MANUAL,
    TRACK_ENDED
}
