/*
 * Keeps a Radio42047 host in step with its cache service binding: connecting publishes the service
 * and availability flag, asks for the host's cache file and refreshes the view, while
 * disconnecting drops the flag and refreshes.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection handler for AudioCacheService.
 */
final class CacheConnectionA implements ServiceConnection {
    final Radio42047 radio;
    CacheConnectionA(Radio42047 host) { radio = host; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other IBinder throws ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getTarget();
        radio.cacheAvailable = true;

        // The service and flag are set first so that refreshCacheState sees the cache as
        // available.
        radio.audioCacheService.requestFile("Radio42047_cache.dat");
        radio.refreshCacheState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheAvailable = false;
        radio.refreshCacheState();
    }
}
