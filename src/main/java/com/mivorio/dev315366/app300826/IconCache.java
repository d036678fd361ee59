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
    WeakReference contextRef;
    WeakReference iconsRef;

    private int iconsArrayId;
    Thread loaderThread;

    IconCache(IconStore paramIconStore, Context paramContext) {
        this.contextRef = null;
        this.iconsRef = null;
        this.iconsArrayId = 0;
        this.loaderThread = new Thread(this.iconLoader);
        this.iconStore = paramIconStore;
        this.pendingRequests = new ArrayList();
        this.iconsArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(paramContext);
        Resources localResources = paramContext.getResources();
        if (localResources != null) {
            this.iconsRef = new WeakReference(localResources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /**
     * Gives the target the icon at this index of the icons array: from the store, or once the loader thread has it.
     */
    public final void loadIcon(int index, DrawableTarget target) {
        Drawable icon = this.iconStore.getIcon(index);
        if (icon != null) {
            target.onDrawableLoaded(icon);
            return;
        }
        IconRequest request = new IconRequest(this, (byte) 0);
        request.index = index;
        request.target = target;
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
            TypedArray localTypedArray = (TypedArray) this.iconsRef.get();
            if (localTypedArray != null) {
                localTypedArray.recycle();
            }
        }
    }

    public final void reloadIcons(Resources paramResources) {
        recycleIcons();
        if (paramResources != null) {
            this.iconsRef = new WeakReference(paramResources.obtainTypedArray(this.iconsArrayId));
        }
    }
}
