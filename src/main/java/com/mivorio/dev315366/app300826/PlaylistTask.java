package com.mivorio.dev315366.app300826;

/**
 * The state of a playlist store or builder, which a playlist manager may cancel from another thread.
 */
public abstract class PlaylistTask
{
    /**
     * Volatile so a cancel set on another thread is seen by the read loop in load.
     */
    public volatile TaskState state = TaskState.PENDING;

    public boolean isPending()
    {
        return state == TaskState.PENDING;
    }

    public boolean isRunning()
    {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled()
    {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed()
    {
        return state == TaskState.FAILED;
    }
}
