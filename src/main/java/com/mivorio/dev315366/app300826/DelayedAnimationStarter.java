package com.mivorio.dev315366.app300826;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View paramView, Animation paramAnimation) {
        this.viewRef = new WeakReference(paramView);
        this.animation = paramAnimation;
    }

    @Override
    public final void run() {
        View localView = (View) this.viewRef.get();
        if ((localView != null) && (this.animation != null) && (localView.getVisibility() != View.GONE)) {
            localView.startAnimation(this.animation);
        }
    }
}
