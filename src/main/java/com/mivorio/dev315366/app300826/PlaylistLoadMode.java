package com.mivorio.dev315366.app300826;

/**
 * How a playlist gets its tracks.
 */
public enum PlaylistLoadMode
{
    AUTOMATIC
}
