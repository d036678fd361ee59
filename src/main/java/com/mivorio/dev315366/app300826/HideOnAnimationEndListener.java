/*
 * Sets a view to View.GONE when the animation it listens to ends. The view is held only through a
 * weak reference, so the listener does not keep it alive; start and repeat events are ignored.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class HideOnAnimationEndListener implements Animation.AnimationListener {
    final WeakReference viewRef;
    final int endVisibility;

    public HideOnAnimationEndListener(View view) {
        viewRef = new WeakReference<>(view);
        endVisibility = View.GONE;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // If the view has already been collected, the end event does nothing.
        View view = (View) viewRef.get();
        if (view != null) {
            view.setVisibility(endVisibility);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {}
}
