/*
 * Runs the shared ScreenScenario tests with Radio42051 as the screen.
 */
package com.mivorio.dev315366.app300826;

/**
 * Radio42051's jobs.
 */
public class Radio42051Test extends ScreenScenario {
    public Radio42051Test() {
        super(Radio42051.class);
    }
}
