package com.mivorio.dev315366.app300826;

/**
 * How the player plays a podcast (the DEFAULT_PLAY_MODE preference).
 */
public enum PlayerType
{
    STREAM
}
