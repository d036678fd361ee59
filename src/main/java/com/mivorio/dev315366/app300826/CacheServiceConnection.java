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
      radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      radio.wasBound = true;
      radio.audioCacheService.requestFile("Radio42049_cache.dat");
      Radio42049.getCurrentIndex();
   }

   @Override
   public void onServiceDisconnected(ComponentName className) {
      radio.wasBound = false;
      Radio42049.clearCacheState(radio);
      Radio42049.getCurrentIndex();
   }

}
