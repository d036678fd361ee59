package com.mivorio.dev315366.app300826;

/**
 * The state of the player.
 */
public enum PlaybackState
{
    Stopped,
    Preparing,
    Playing,
    Paused
}
