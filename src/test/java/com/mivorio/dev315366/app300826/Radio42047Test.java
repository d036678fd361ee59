/*
 * Runs the shared ScreenScenario tests with Radio42047 as the screen.
 */
package com.mivorio.dev315366.app300826;

/**
 * Radio42047's jobs.
 */
public class Radio42047Test extends ScreenScenario {
    public Radio42047Test() {
        super(Radio42047.class);
    }
}
