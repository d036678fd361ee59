/*
 * Runs the shared ScreenScenario tests with Radio42050 as the screen.
 */
package com.mivorio.dev315366.app300826;

/**
 * Radio42050's jobs.
 */
public class Radio42050Test extends ScreenScenario {
    public Radio42050Test() {
        super(Radio42050.class);
    }
}
