/*
 * Opens the preferences screen, sets the play-mode list to its last value, and checks two things:
 * getDefaultPlayMode returns the PlayerType of that name, and the list's summary shows the chosen
 * entry.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void chosenPlayModeIsTheDefault() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference mode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
        CharSequence[] values = mode.getEntryValues();
        // The chosen value must be the exact name of a PlayerType constant, because
        // PlayerType.valueOf parses it.
        mode.setValue(values[values.length - 1].toString());

        assertEquals(PlayerType.valueOf(mode.getValue()), PodcastPreferences.getDefaultPlayMode(screen));
        assertEquals(mode.getEntry(), mode.getSummary());
    }
}
