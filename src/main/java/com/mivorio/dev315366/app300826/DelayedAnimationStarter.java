/*
 * Runnable that starts an animation on a view at a later time. It holds the view only weakly, so a
 * pending post does not keep the view alive. run does nothing if the view has been collected, the
 * animation is null or the view is GONE.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        if ((view != null) && (this.animation != null) && (view.getVisibility() != View.GONE)) {
            view.startAnimation(this.animation);
        }
    }
}
