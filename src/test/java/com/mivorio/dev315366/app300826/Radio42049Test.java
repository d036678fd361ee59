/*
 * Runs the shared ScreenScenario tests with Radio42049 as the screen.
 */
package com.mivorio.dev315366.app300826;

/**
 * Radio42049's jobs.
 */
public class Radio42049Test extends ScreenScenario {
    public Radio42049Test() {
        super(Radio42049.class);
    }
}
