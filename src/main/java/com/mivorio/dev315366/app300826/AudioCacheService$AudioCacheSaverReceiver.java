package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends
        BroadcastReceiver {
    final AudioCacheService service;
    
    public AudioCacheService$AudioCacheSaverReceiver
            (final AudioCacheService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName =
                    intent.getStringExtra
                            ("com.mivorio.dev315366.app300826.extra.FILENAME");
            if (fileName != null &&
                    fileName.equals(service.savingFileName)) {
                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null &&
                        service.pendingFileName.length() > 0) {
                    service.startLoader(service.pendingFileName);
            service.pendingFileName = "";
                }
            }
        } else if("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName =
                    intent.getStringExtra
                            ("com.mivorio.dev315366.app300826.extra.FILENAME");
            if (fileName != null &&
                    fileName.equals(service.savingFileName)) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null &&
                        service.pendingFileName.length() > 0) {
                    service.startLoader(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName =
                    intent.getStringExtra
                            ("com.mivorio.dev315366.app300826.extra.FILENAME");
            if (fileName != null &&
                    fileName.equals(service.savingFileName)) {
                service.broadcastEmptyError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null &&
                        service.pendingFileName.length() > 0) {
                    service.startLoader(service.pendingFileName);
            service.pendingFileName = "";
                }
            }
        }
    }
}
