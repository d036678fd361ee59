/*
 * Links a Radio42048 host to the cache service: on connect it stores the unwrapped service, sets
 * audioCacheBound and requests the host's cache file before refreshing; on disconnect it clears
 * the flag and refreshes.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection handler for AudioCacheService.
 */
final class CacheConnectionB implements ServiceConnection {
    final Radio42048 radio;
    CacheConnectionB(Radio42048 host) { radio = host; }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Fails with ClassCastException if the bound binder is not a ServiceBinder.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getTarget();
        radio.audioCacheBound = true;

        radio.audioCacheService.requestFile("Radio42048_cache.dat");
        radio.refreshCacheState();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The audioCacheService reference is left set here, so code should check audioCacheBound
        // rather than null.
        radio.audioCacheBound = false;
        radio.refreshCacheState();
    }
}
