/*
 * Connects a Radio42052 activity to the audio cache service. Connecting stores the service, marks
 * it bound, requests the activity's cache file and refreshes cache state. Disconnecting clears the
 * flag and refreshes again.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

    final Radio42052 mActivity;

    CacheServiceConnection2(Radio42052 activity) {
        mActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        mActivity.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getTarget();
        mActivity.cacheServiceBound = true;
        // The file request happens before the refresh, so the refresh already runs against the
        // stored service.
        mActivity.audioCacheService.requestFile("Radio42052_cache.dat");
        mActivity.refreshCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // The service reference is not cleared here, only the bound flag.
        mActivity.cacheServiceBound = false;
        mActivity.refreshCacheState();
    }
}
