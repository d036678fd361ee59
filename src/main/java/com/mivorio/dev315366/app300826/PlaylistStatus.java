package com.mivorio.dev315366.app300826;

/**
 * The status of a playlist manager: what it is doing with its playlist, or how that ended.
 */
public enum PlaylistStatus
{
    /**
     * Names travel as strings in broadcast extras and are read back with valueOf, so renaming a
     * constant breaks receivers.
     */
    UNKNOWN,
    LOADING,
    CANCELLED_LOADING,
    ERROR_LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    ERROR_SAVING
}
