/*
 * IconStore backed by a Picasso LruCache of bitmaps keyed by the icon index as a decimal string,
 * so index 7 is stored under "7". Drawables are converted to bitmaps when stored and wrapped in
 * new BitmapDrawables when read.
 */
package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * LRU-кеш иконок. Context хранится по слабой ссылке и нужен для Resources при создании BitmapDrawable.
 */
public final class LruIconStore implements IconStore {
    private final LruCache cache;
    private WeakReference contextRef;

    public LruIconStore(Context context) {
        this.contextRef = null;
        this.cache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getIcon(int index) {
        Bitmap bitmap = this.cache.get(Integer.toString(index));
        Context context;
        Resources resources = null;
        // Resources come from the weakly held context. If the context has been collected, getIcon
        // returns null even when the bitmap is cached, so the caller sees a miss.
        if ((this.contextRef != null) && ((context = (Context) this.contextRef.get()) != null)) {
            resources = context.getResources();
        }
        if ((bitmap == null) || (resources == null)) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    @Override
    public final void putIcon(int index, Drawable drawable) {
        Bitmap bitmap = null;
        if ((drawable instanceof BitmapDrawable)) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A drawable with no intrinsic size is drawn with that side set to 1, because a bitmap
            // needs positive dimensions. For example, a 0x48 drawable becomes a 1x48 bitmap.
            int intrinsicWidth = drawable.getIntrinsicWidth();
            if (intrinsicWidth <= 0) intrinsicWidth = 1;
            int intrinsicHeight = drawable.getIntrinsicHeight();
            if (intrinsicHeight <= 0) intrinsicHeight = 1;
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // A BitmapDrawable can hold a null bitmap, and a null bitmap is not stored.
        if (bitmap != null) {
            cache.set(Integer.toString(index), bitmap);
        }
    }

    @Override
    public final boolean hasIcon(int index) {
        return this.cache.get(Integer.toString(index)) != null;
    }
}
