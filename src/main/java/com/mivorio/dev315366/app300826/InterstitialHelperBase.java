package com.mivorio.dev315366.app300826;

import android.content.Context;

/**
 * What the interstitial helpers share while an ad is up: the context it was shown from and the audio
 * it paused, which InterstitialAdListener resumes when the ad closes.
 */
abstract class InterstitialHelperBase {
    /** The context the ad was shown from; null when no ad is up. */
    static Context adContext;
    /** Whether the audio paused for the ad is resumed when it closes. */
    static boolean shouldResumeAudio;
    /** The item that was playing when the ad paused it, or null. */
    static AudioItem pausedAudioItem;
    /** Whether audio was paused for the ad. */
    static boolean audioPaused;

    /**
     * Called when the ad closes, before the audio resumes; nothing else of the audio is saved here.
     */
    static void restoreAudioState(Context context) {
    }
}
