/*
 * Binder that hands back a target object held only weakly, so getTarget returns null once the
 * target has been garbage collected.
 */
package com.mivorio.dev315366.app300826;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class ServiceBinder extends Binder
{
    private String binderTag = "LocalBinder";
    private WeakReference targetRef;

    public ServiceBinder(Object target)
    {
        targetRef = new WeakReference(target);
    }

    public final Object getTarget()
    {
        return targetRef.get();
    }
}
