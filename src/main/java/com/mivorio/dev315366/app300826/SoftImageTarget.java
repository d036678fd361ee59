package com.mivorio.dev315366.app300826;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Мягкая ссылка на ImageView; картинка ставится, только если тег view всё ещё равен ожидаемому номеру.
 */
public final class SoftImageTarget implements DrawableTarget {
    private final SoftReference imageViewRef;
    private final int tagId;

    public SoftImageTarget(ImageView paramImageView, int paramInt) {
        this.imageViewRef = new SoftReference(paramImageView);
        this.tagId = paramInt;
    }

    @Override
    public final void onDrawableLoaded(Drawable paramDrawable) {
        ImageView localImageView = (ImageView) this.imageViewRef.get();
        if (localImageView == null) {
            return;
        }
        Object localObject = localImageView.getTag();
        if ((localObject != null) && (localObject instanceof Integer) && (((Integer) localObject).intValue() == this.tagId)) {
            localImageView.setTag(null);
            localImageView.setImageDrawable(paramDrawable);
        }
    }
}
