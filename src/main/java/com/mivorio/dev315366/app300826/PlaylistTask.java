package com.mivorio.dev315366.app300826;

/**
 * The state of a playlist store or builder, which a playlist manager may cancel from another thread.
 */
public abstract class PlaylistTask
{
    public volatile CancelReason state = CancelReason.PENDING;

    public boolean isPending()
    {
        return state == CancelReason.PENDING;
    }

    public boolean isRunning()
    {
        return state == CancelReason.RUNNING;
    }

    public boolean isCancelled()
    {
        return state == CancelReason.CANCELLED;
    }

    public boolean hasFailed()
    {
        return state == CancelReason.FAILED;
    }
}
