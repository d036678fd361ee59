package com.mivorio.dev315366.app300826;

/**
 * One entry of the audio cache: where the file of a URI goes, how far it came and its state.
 */
public final class CacheItem {
    String path = "";
    int progress;
    CacheState state = CacheState.NONE;
    boolean complete;

    public static CacheItem empty() {
        return new CacheItem();
    }

    public final boolean isComplete() {
        return complete;
    }

    public final CacheState getState() {
        return state;
    }
}
