/*
 * Runs the shared ScreenScenario tests with Radio42052 as the screen.
 */
package com.mivorio.dev315366.app300826;

/**
 * Radio42052's jobs.
 */
public class Radio42052Test extends ScreenScenario {
    public Radio42052Test() {
        super(Radio42052.class);
    }
}
