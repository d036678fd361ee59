package com.mivorio.dev315366.app300826;

/**
 * The order a playlist plays its tracks in.
 */
public enum PlaylistMode
{
    SEQUENTIAL,
    SHUFFLE
}
