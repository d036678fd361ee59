package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Gives the action bar's background for a kind of screen.
 */
public class ListThemer {

    /**
     * Returns the background for the kind of screen ("list"); all kinds share one.
     */
    public Drawable resolve(Context context, String kind) {
        return new ColorDrawable(0xFF333333);
    }
}
