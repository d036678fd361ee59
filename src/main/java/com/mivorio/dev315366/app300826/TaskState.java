package com.mivorio.dev315366.app300826;

/**
 * The state of a playlist task (a store or a builder).
 */
public enum TaskState
{
    PENDING,
    RUNNING,
    FINISHED,
    /**
     * CANCELLED and FAILED are kept apart from FINISHED as separate outcomes.
     */
    CANCELLED,
    FAILED
}
