package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullInterstitialAd extends AdHandler
{
    @Override
    public final boolean attachTo(Activity activity, ViewGroup containerView, AdSlot adSlot)
    {
        return false;
    }

    @Override
    public final boolean isShown(Activity activity)
    {
        return false;
    }

    @Override
    protected final boolean isShownIn(Activity activity, View containerView)
    {
        return false;
    }

    @Override
    protected final boolean isVisible()
    {
        return false;
    }

    @Override
    protected final int getHeight()
    {
        return 0;
    }

    @Override
    protected final int getWidth()
    {
        return 0;
    }
}
