/*
 * Runs the shared ScreenScenario tests with Radio42048 as the screen.
 */
package com.mivorio.dev315366.app300826;

/**
 * Radio42048's jobs.
 */
public class Radio42048Test extends ScreenScenario {
    public Radio42048Test() {
        super(Radio42048.class);
    }
}
