/*
 * Callback that receives a drawable once it is available, as IconCache.loadIcon delivers it.
 */
package com.mivorio.dev315366.app300826;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    void onDrawableLoaded(Drawable drawable);
}
