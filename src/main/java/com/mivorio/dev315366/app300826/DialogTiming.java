/*
 * Five named points, relative to a dialog being shown or closed, for running work.
 */
package com.mivorio.dev315366.app300826;

public enum DialogTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED,
    HANDLED_BY_SUBCLASS
}
