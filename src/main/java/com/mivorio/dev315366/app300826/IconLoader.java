package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * The icon cache's loader thread: loads each queued icon from the icons array, keeps it in the store
 * and hands it to the request's target on the main thread.
 */
final class IconLoader implements Runnable {
    final IconCache outer;

    /**
     * The byte argument is not used.
     */
    IconLoader(IconCache iconCache, byte b) {
        this.outer = iconCache;
    }

    @Override
    public final void run() {
        while (true) {
            final IconRequest request;
            // Waits on the shared queue until a request arrives; an interrupt ends the thread.
            synchronized (this.outer.pendingRequests) {
                while (this.outer.pendingRequests.isEmpty()) {
                    try {
                        this.outer.pendingRequests.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Requests are served in queue order, and the lock is released before the slow
                // load.
                request = this.outer.pendingRequests.remove(0);
            }
            TypedArray icons = (TypedArray) this.outer.iconsRef.get();
            Context context = (Context) this.outer.contextRef.get();
            if (icons == null && context != null) {
                // The icons array is only weakly held: read it again once it has been collected
                this.outer.reloadIcons(context.getResources());
                icons = (TypedArray) this.outer.iconsRef.get();
            }
            // With neither the icons nor a context, the request is dropped and its target never
            // called.
            if (icons == null) {
                continue;
            }
            final Drawable icon = icons.getDrawable(request.index);
            this.outer.iconStore.putIcon(request.index, icon);
            // The icon is stored on this thread but handed to the target through the handler.
            this.outer.handler.post(new Runnable() {
                @Override
                public void run() {
                    request.target.onDrawableLoaded(icon);
                }
            });
        }
    }
}
