package com.mivorio.dev315366.app300826;

/**
 * Told when the state of an entry of the audio cache changes.
 */
public interface CacheListener {
    void onStatusChanged(String uri, CacheState status);
}
