package com.mivorio.dev315366.app300826;

/**
 * What Playable extends; nothing in the app listens for media events through it.
 */
public interface MediaEventListener
{
}
