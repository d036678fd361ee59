/*
 * Hands out icons from the activity_000_icons array. Icons already in the IconStore are returned
 * at once; otherwise an IconRequest is queued for a single background loader thread. loadIcon adds
 * requests to pendingRequests under that list's lock, notifies, and starts the loader thread on
 * first need. The icon TypedArray is held weakly and is released through recycleIcons or replaced
 * through reloadIcons.
 */
package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconCache {
    final Handler handler = new Handler();
    final IconLoader iconLoader = new IconLoader(this, (byte) 0);
    final IconStore iconStore;
    final ArrayList<IconRequest> pendingRequests;
    /**
     * Both the context and the TypedArray are weak references and can read back null once they are
     * collected.
     */
    WeakReference contextRef;
    WeakReference iconsRef;

    private int iconsArrayId;
    Thread loaderThread;

    IconCache(IconStore iconStore, Context context) {
        this.contextRef = null;
        this.iconsRef = null;
        this.iconsArrayId = 0;
        // The thread is created here but started only by the first loadIcon that misses the store.
        // Only a thread still in the NEW state is started, so it is never started twice.
        this.loaderThread = new Thread(this.iconLoader);
        this.iconStore = iconStore;
        this.pendingRequests = new ArrayList();
        this.iconsArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            this.iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /**
     * Gives the target the icon at this index of the icons array: from the store, or once the loader thread has it.
     */
    public final void loadIcon(int index, DrawableTarget target) {
        Drawable icon = this.iconStore.getIcon(index);
        if (icon != null) {
            // On a store hit, the target is called right away on the calling thread and no request
            // is queued.
            target.onDrawableLoaded(icon);
            return;
        }
        IconRequest request = new IconRequest(this, (byte) 0);
        request.index = index;
        request.target = target;
        // notify is legal only while holding the list's monitor. Adding and notifying under the
        // same lock wakes one thread waiting on this list.
        synchronized (this.pendingRequests) {
            this.pendingRequests.add(request);
            this.pendingRequests.notify();
        }
        if (this.loaderThread.getState() == Thread.State.NEW) {
            this.loaderThread.start();
        }
    }

    public final void recycleIcons() {
        if (this.iconsRef != null) {
            TypedArray icons = (TypedArray) this.iconsRef.get();
            if (icons != null) {
                icons.recycle();
            }
        }
    }

    public final void reloadIcons(Resources resources) {
        // The old array is recycled first. Null resources mean no new array is obtained.
        recycleIcons();
        if (resources != null) {
            this.iconsRef = new WeakReference(resources.obtainTypedArray(this.iconsArrayId));
        }
    }
}
