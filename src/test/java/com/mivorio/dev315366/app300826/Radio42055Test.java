/*
 * Runs the shared ScreenScenario tests with Radio42055 as the screen.
 */
package com.mivorio.dev315366.app300826;

/**
 * Radio42055's jobs.
 */
public class Radio42055Test extends ScreenScenario {
    public Radio42055Test() {
        super(Radio42055.class);
    }
}
