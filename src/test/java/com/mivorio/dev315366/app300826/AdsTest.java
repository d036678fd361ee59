/*
 * Checks, under Robolectric, what happens when an interstitial that paused audio is closed. The
 * close must start AudioService with PLAY_IF_PAUSED and the paused item, and must clear the static
 * paused item and ad context.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String P = "com.mivorio.dev315366.app300826.";

    /** Closing an interstitial that paused the audio asks the player to resume that item. */
    @Test
    public void closedInterstitialResumesPausedAudio() {
        Application app = RuntimeEnvironment.getApplication();
        AudioItem item = new AudioItem("http://localhost:8765/stream", "Live", "", TrackType.LIVE_STREAM, "", "", "");
        // Sets InterstitialHelperBase's static state directly, as if an interstitial had just
        // paused this live item.
        InterstitialHelperBase.adContext = app;
        InterstitialHelperBase.shouldResumeAudio = true;
        InterstitialHelperBase.pausedAudioItem = item;

        new InterstitialAdListener(new InterstitialAdHolder()).onAdClosed();

        // The resume request is the next service start the shadow application recorded.
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(P + "audio.action.PLAY_IF_PAUSED", resume.getAction());
        assertEquals(AudioService.class.getName(), resume.getComponent().getClassName());
        assertEquals("Live", ((AudioItem) resume.getParcelableExtra(P + "extra.AUDIO_ITEM")).getTitle());
        // Both statics must be null after the close, so a later close resumes nothing.
        assertNull(InterstitialHelperBase.pausedAudioItem);
        assertNull(InterstitialHelperBase.adContext);
    }
}
