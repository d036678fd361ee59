/*
 * Stores the bound cache service in Radio42049, sets its flag, asks it to load the named cache
 * file, then refreshes cache state.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
   CacheServiceConnection(Radio42049 owner) {
      radio = owner;
   }

   final Radio42049 radio;

   @Override
   public void onServiceConnected(ComponentName className, IBinder service) {
      // The field must be set before requestFile and refreshCacheState, since both reach the
      // service through Radio42049.
      radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getTarget();
      radio.cacheServiceConnected = true;
      radio.audioCacheService.requestFile("Radio42049_cache.dat");
      radio.refreshCacheState();
   }

   @Override
   public void onServiceDisconnected(ComponentName className) {
      radio.cacheServiceConnected = false;
      // The service reference stays set after disconnect, so only the flag tells callers it is
      // gone.
      radio.refreshCacheState();
   }

}
