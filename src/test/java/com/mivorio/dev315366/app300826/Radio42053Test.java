/*
 * Runs the shared ScreenScenario tests with Radio42053 as the screen.
 */
package com.mivorio.dev315366.app300826;

/**
 * Radio42053's jobs.
 */
public class Radio42053Test extends ScreenScenario {
    public Radio42053Test() {
        super(Radio42053.class);
    }
}
