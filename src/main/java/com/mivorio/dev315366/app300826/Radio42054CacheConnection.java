/*
 * Tracks the binding to the audio cache service for Radio42054 and refreshes the screen's cache
 * state on connect and disconnect.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio42054CacheConnection implements ServiceConnection {
    final Radio42054 radio;
    Radio42054CacheConnection(Radio42054 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is assumed to be a ServiceBinder wrapping an AudioCacheService; any other
        // binder would throw a ClassCastException here.
        ServiceBinder binder = (ServiceBinder)service;
        radio.audioCacheService = (AudioCacheService)binder.getTarget();
        radio.cacheServiceBound = true;
        // The service field and bound flag are set before the file request and refresh, so both
        // see the connected service.
        radio.audioCacheService.requestFile("Radio42054_cache.dat");
        radio.refreshCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheServiceBound = false;
        radio.refreshCacheState();
    }
}
