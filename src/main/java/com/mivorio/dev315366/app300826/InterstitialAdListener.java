/*
 * Relays AdMob interstitial events to its InterstitialAdHolder. On close, it resumes paused audio
 * through AudioService, using state kept in InterstitialHelperBase.
 */
package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdHolder holder;

    InterstitialAdListener(InterstitialAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAdLoaded() {
        this.holder.notifyLoadFinished();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // A failed load still signals that loading has finished. The listener then clears the ad
        // and asks the holder to load another.
        this.holder.notifyLoadFinished();
        this.holder.ad = null;
        this.holder.reloadAd();
    }

    @Override
    public final void onAdClosed() {
        this.holder.ad = null;
        Context context = InterstitialHelperBase.adContext;
        // Audio is touched only when a context was recorded and resuming was requested. If a
        // paused item was saved, it is sent to AudioService as a play-if-paused request and then
        // cleared; otherwise only the paused flag is reset.
        if ((context != null) && (InterstitialHelperBase.shouldResumeAudio)) {
            InterstitialHelperBase.restoreAudioState(context);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                Intent intent = new Intent("com.mivorio.dev315366.app300826.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app300826.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.audioPaused = false;
            }
        }
        // The context is cleared in every case before the holder is told about the close.
        InterstitialHelperBase.adContext = null;
        this.holder.notifyClosed();
    }
}
