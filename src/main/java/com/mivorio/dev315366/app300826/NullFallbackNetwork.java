package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullFallbackNetwork extends AdHandler {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    public final boolean canShowIn(Activity paramActivity) {
        return false;
    }

    @Override
    protected final boolean canShowInView(Activity paramActivity, View paramView) {
        return false;
    }

    @Override
    public final boolean canShowInGroup(Activity paramActivity, ViewGroup paramViewGroup, AdSlot paramAdSlot) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final int getTimeout() {
        return 0;
    }
}
