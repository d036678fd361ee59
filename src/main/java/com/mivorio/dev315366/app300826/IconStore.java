package com.mivorio.dev315366.app300826;

import android.graphics.drawable.Drawable;

public interface IconStore {
    public abstract Drawable getIcon(int paramInt);

    public abstract void putIcon(int paramInt, Drawable paramDrawable);

    public abstract boolean hasIcon(int paramInt);
}
