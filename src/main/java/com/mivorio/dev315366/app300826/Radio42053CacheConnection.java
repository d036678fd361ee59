/*
 * Binds the radio screen to the audio cache service. On connect it stores the service taken from
 * the binder and marks it bound. It then asks the service for the screen's cache file and
 * refreshes cache state. On disconnect it clears the bound flag and refreshes again.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio42053CacheConnection implements ServiceConnection {
    final Radio42053 radio;
    Radio42053CacheConnection(Radio42053 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        // The casts assume the binder is a ServiceBinder whose target is an AudioCacheService; any
        // other binder throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService)binder.getTarget();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestFile("Radio42053_cache.dat");
        radio.refreshCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheServiceBound = false;
        radio.refreshCacheState();
    }
}
