package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdHolder holder;

    InterstitialAdListener(InterstitialAdHolder paramInterstitialAdHolder) {
        this.holder = paramInterstitialAdHolder;
    }

    @Override
    public final void onAdLoaded() {
        this.holder.notifyLoadFinished();
    }

    @Override
    public final void onAdFailedToLoad(int paramInt) {
        this.holder.notifyLoadFinished();
        this.holder.ad = null;
        this.holder.reloadAd();
    }

    @Override
    public final void onAdClosed() {
        this.holder.ad = null;
        Context localContext = InterstitialHelperBase.adContext;
        if ((localContext != null) && (InterstitialHelperBase.shouldResumeAudio)) {
            InterstitialHelperBase.restoreAudioState(localContext);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                Intent localIntent = new Intent("com.mivorio.dev315366.app300826.audio.action.PLAY_IF_PAUSED", null, localContext, AudioService.class);
                localIntent.putExtra("com.mivorio.dev315366.app300826.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                localContext.startService(localIntent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.audioPaused = false;
            }
        }
        InterstitialHelperBase.adContext = null;
        this.holder.notifyClosed();
    }
}
