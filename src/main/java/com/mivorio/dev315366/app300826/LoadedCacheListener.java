package com.mivorio.dev315366.app300826;

/**
 * Broadcasts the state changes of a cache the service has loaded.
 */
final class LoadedCacheListener extends ServiceCacheListener {
    LoadedCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
