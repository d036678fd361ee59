/*
 * Runs the shared ScreenScenario tests with Radio42054 as the screen.
 */
package com.mivorio.dev315366.app300826;

/**
 * Radio42054's jobs.
 */
public class Radio42054Test extends ScreenScenario {
    public Radio42054Test() {
        super(Radio42054.class);
    }
}
