/*
 * DrawableTarget that places a loaded drawable into a softly held ImageView. The drawable is set
 * only if the view still carries the expected Integer tag, so a view whose tag has since changed
 * is left alone.
 */
package com.mivorio.dev315366.app300826;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Мягкая ссылка на ImageView; картинка ставится, только если тег view всё ещё равен ожидаемому номеру.
 */
public final class SoftImageTarget implements DrawableTarget {
    private final SoftReference imageViewRef;
    private final int expectedTag;

    public SoftImageTarget(ImageView imageView, int expectedTag) {
        this.imageViewRef = new SoftReference(imageView);
        this.expectedTag = expectedTag;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = (ImageView) this.imageViewRef.get();
        if (imageView == null) {
            return;
        }
        Object tag = imageView.getTag();
        if ((tag != null) && (tag instanceof Integer) && (((Integer) tag).intValue() == this.expectedTag)) {
            // Clearing the tag makes a second delivery for the same number do nothing.
            imageView.setTag(null);
            imageView.setImageDrawable(drawable);
        }
    }
}
