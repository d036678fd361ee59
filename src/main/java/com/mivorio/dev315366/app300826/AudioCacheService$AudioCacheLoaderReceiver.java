package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends
        BroadcastReceiver {
    final AudioCacheService service;
    
    public AudioCacheService$AudioCacheLoaderReceiver
            (final AudioCacheService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName =
                    intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
            if(fileName != null && fileName.equals(service.loadingFileName)) {
                service.loadedFileName = fileName;
                service.cache = (AudioCacheMap)
                        intent.getParcelableExtra
                                ("com.mivorio.dev315366.app300826.extra.AUDIO_CACHE");
                if(fileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                
                service.cache.setListener(new LoadedCacheListener(this));
                
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName =
                    intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
            if(fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName =
                    intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
            if(fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastEmptyError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
