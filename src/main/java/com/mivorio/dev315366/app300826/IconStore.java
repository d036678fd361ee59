/*
 * Contract for an icon cache keyed by array index: read, write, and test for a cached drawable.
 */
package com.mivorio.dev315366.app300826;

import android.graphics.drawable.Drawable;

public interface IconStore {
    public abstract Drawable getIcon(int index);

    public abstract void putIcon(int index, Drawable drawable);

    public abstract boolean hasIcon(int index);
}
