package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconCache {
    final Handler handler = new Handler();
    final IconLoader iconLoader = new IconLoader(this, (byte) 0);
    final IconStore iconStore;
    final ArrayList<IconRequest> loadedIcons;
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
        this.loadedIcons = new ArrayList();
        this.iconsArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(paramContext);
        Resources localResources = paramContext.getResources();
        if (localResources != null) {
            this.iconsRef = new WeakReference(localResources.obtainTypedArray(R.array.activity_000_icons));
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
