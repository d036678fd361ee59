package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends
        BroadcastReceiver {
    final AudioCacheService service;
    
    public AudioCacheService$FileDownloaderReceiver
            (final AudioCacheService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    
        if("com.mivorio.dev315366.app300826.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                String path = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.TO_PATH");
            
                service.cache.setStatus(uri, CacheState.DOWNLOADING);
                service.broadcastDownloading(uri, path);
            }
        }
        
        if("com.mivorio.dev315366.app300826.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                String path =
                        intent.getStringExtra("com.mivorio.dev315366.app300826.extra.TO_PATH");
            
                service.cache.setComplete(uri, true);
                service.cache.setStatus(uri, CacheState.DOWNLOADED);
                boolean playWhenFinished =
                        intent.getBooleanExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY",
                                false);
                service.broadcastDownloaded(uri, path, playWhenFinished);
            }
        } else if("com.mivorio.dev315366.app300826.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri =
                    intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                service.cache.setStatus(uri, CacheState.CANCELLED);
            }
        } else if("com.mivorio.dev315366.app300826.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri =
                    intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                service.cache.setStatus(uri, CacheState.ERROR);
                String message =
                        intent.getStringExtra
                                ("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
                if(message != null && message.length() > 0) {
                    service.broadcastFileError(message);
                } else {
                    service.broadcastEmptyError();
                }
            }
        }
    }
}
