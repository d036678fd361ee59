package com.mivorio.dev315366.app300826;

/**
 * Broadcasts the state changes of the service's cache.
 */
class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatus(uri, status);
    }
}
