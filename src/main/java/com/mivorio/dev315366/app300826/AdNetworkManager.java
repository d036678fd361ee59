/*
 * Holds one static instance per ad network type and passes activity lifecycle events to whichever
 * of them exist. onActivityCreate, onActivityResume and onActivityPause forward the activity to
 * every non-null network in the same fixed order. onActivityStart, onActivityStop and
 * onActivityDestroy make no calls into the networks. As an AdNetworkCallback, an instance walks a
 * fallback index to pick a handler for a view and sets itself as that handler's callback. All of
 * this state is static, so every instance and caller shares the same networks and indexes.
 */
package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.view.View;

public final class AdNetworkManager implements AdNetworkCallback {
    /**
     * Network fields start null, and only non-null ones receive lifecycle calls. Within this
     * class, leadBoltNetwork is the only one ever assigned, and that happens in
     * requestFallbackNetwork.
     */
    private static BannerAdNetwork bannerNetwork;
    private static AdMobNetwork adMobNetwork;
    private static NativeNetwork nativeNetwork;
    private static NullBannerNetwork nullBannerNetwork;
    private static NullBannerAd videoNetwork;
    private static NullInterstitialAd leadBoltNetwork;
    private static AppNetwork appNetwork;
    private static NullVideoNetwork nullVideoNetwork;
    private static NoOpAdHandler registryNetwork;
    private static NullFallbackNetwork nullFallbackNetwork;
    private static WallNetwork wallNetwork;
    private static NullNativeNetwork nullNativeNetwork;
    private static NullInterstitialNetwork nullInterstitialNetwork;
    private static PromoNetwork promoNetwork;
    /**
     * Holds the last position claimed by requestFallbackNetwork. resetFallbackIndex sets it back
     * to 0, so the next search starts at 1.
     */
    private static int fallbackIndex;
    /**
     * These compile-time constants are both false. debugEnabled decides whether the fallback loop
     * can accept an index, and it also feeds fallbackLimit.
     */
    private static final boolean debugEnabled = false;
    private static final boolean testModeEnabled = false;
    /**
     * Each network has a slot number, and -1 marks a network with no slot. Of these slot numbers,
     * the fallback search compares only leadBoltIndex against its running index.
     */
    private static int bannerIndex = -1;
    private static int adMobIndex = -1;
    private static int nativeIndex = -1;
    private static int videoIndex = -1;
    private static int leadBoltIndex = -1;
    private static int appIndex = 0;
    private static int wallIndex = -1;
    private static int promoIndex = -1;
    private static int registryIndex = -1;
    private static int fallbackSlotL = -1;
    private static int networkSlotM = -1;
    private static int networkSlotN = -1;
    private static int networkSlotO = -1;
    private static int networkSlotP = -1;
    private static int networkSlotQ = -1;
    private static int networkSlotR = -1;
    private static int networkSlotS = -1;
    private static int networkSlotT = -1;
    private static int networkSlotU = -1;
    private static int networkSlotV = -1;
    private static int networkSlotW = -1;
    private static int networkSlotX = -1;
    private static int networkSlotY = -1;
    private static int networkSlotZ = -1;
    private static int networkSlotA = -1;
    private static int networkSlotB = -1;
    private static int networkSlotC = -1;
    private static int networkSlotD = -1;
    private static boolean initialized = false;
    /**
     * Evaluates to 9 whichever way debugEnabled is set, since max(1, 9) and max(0, 9) are both 9.
     * It is the highest index the fallback search will try.
     */
    private static final int fallbackLimit = Math.max(debugEnabled ? 1 : 0, 9);

    /**
     * Forwards creation in declaration order to the networks that exist at the time of the call. A
     * network created afterwards does not receive this call for activities that were already
     * created.
     */
    static void onActivityCreate(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onActivityCreate(activity);
        }
        if (adMobNetwork != null) {
            adMobNetwork.onActivityCreate(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityCreate(activity);
        }
        if (nullBannerNetwork != null) {
            nullBannerNetwork.onActivityCreate(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCreate(activity);
        }
        if (appNetwork != null) {
            appNetwork.onActivityCreate(activity);
        }
        if (nullVideoNetwork != null) {
            nullVideoNetwork.onActivityCreate(activity);
        }
        if (registryNetwork != null) {
            registryNetwork.onActivityCreate(activity);
        }
        if (nullFallbackNetwork != null) {
            nullFallbackNetwork.onActivityCreate(activity);
        }
        if (wallNetwork != null) {
            wallNetwork.onActivityCreate(activity);
        }
        if (nullNativeNetwork != null) {
            nullNativeNetwork.onActivityCreate(activity);
        }
        if (nullInterstitialNetwork != null) {
            nullInterstitialNetwork.onActivityCreate(activity);
        }
        if (promoNetwork != null) {
            promoNetwork.onActivityCreate(activity);
        }
    }

    /**
     * Each non-null network is only read into a local and never called, so starting an activity
     * has no effect on any network.
     */
    static void onActivityStart() {
        if (bannerNetwork != null) {
            BannerAdNetwork network = bannerNetwork;
        }
        if (adMobNetwork != null) {
            AdMobNetwork network = adMobNetwork;
        }
        if (nativeNetwork != null) {
            NativeNetwork network = nativeNetwork;
        }
        if (nullBannerNetwork != null) {
            NullBannerNetwork network = nullBannerNetwork;
        }
        if (videoNetwork != null) {
            NullBannerAd network = videoNetwork;
        }
        if (leadBoltNetwork != null) {
            NullInterstitialAd network = leadBoltNetwork;
        }
        if (appNetwork != null) {
            AppNetwork network = appNetwork;
        }
        if (nullVideoNetwork != null) {
            NullVideoNetwork network = nullVideoNetwork;
        }
        if (registryNetwork != null) {
            NoOpAdHandler network = registryNetwork;
        }
        if (nullFallbackNetwork != null) {
            NullFallbackNetwork network = nullFallbackNetwork;
        }
        if (wallNetwork != null) {
            WallNetwork network = wallNetwork;
        }
        if (nullNativeNetwork != null) {
            NullNativeNetwork network = nullNativeNetwork;
        }
        if (nullInterstitialNetwork != null) {
            NullInterstitialNetwork network = nullInterstitialNetwork;
        }
        if (promoNetwork != null) {
            PromoNetwork network = promoNetwork;
        }
    }

    /**
     * Uses the same order and null checks as onActivityCreate and passes the resumed activity to
     * each network.
     */
    static void onActivityResume(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onActivityResume(activity);
        }
        if (adMobNetwork != null) {
            adMobNetwork.onActivityResume(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityResume(activity);
        }
        if (nullBannerNetwork != null) {
            nullBannerNetwork.onActivityResume(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResume(activity);
        }
        if (appNetwork != null) {
            appNetwork.onActivityResume(activity);
        }
        if (nullVideoNetwork != null) {
            nullVideoNetwork.onActivityResume(activity);
        }
        if (registryNetwork != null) {
            registryNetwork.onActivityResume(activity);
        }
        if (nullFallbackNetwork != null) {
            nullFallbackNetwork.onActivityResume(activity);
        }
        if (wallNetwork != null) {
            wallNetwork.onActivityResume(activity);
        }
        if (nullNativeNetwork != null) {
            nullNativeNetwork.onActivityResume(activity);
        }
        if (nullInterstitialNetwork != null) {
            nullInterstitialNetwork.onActivityResume(activity);
        }
        if (promoNetwork != null) {
            promoNetwork.onActivityResume(activity);
        }
    }

    /**
     * Like onActivityStart, this only reads each network into a local and makes no calls into any
     * of them.
     */
    static void onActivityStop() {
        if (bannerNetwork != null) {
            BannerAdNetwork network = bannerNetwork;
        }
        if (adMobNetwork != null) {
            AdMobNetwork network = adMobNetwork;
        }
        if (nativeNetwork != null) {
            NativeNetwork network = nativeNetwork;
        }
        if (nullBannerNetwork != null) {
            NullBannerNetwork network = nullBannerNetwork;
        }
        if (videoNetwork != null) {
            NullBannerAd network = videoNetwork;
        }
        if (leadBoltNetwork != null) {
            NullInterstitialAd network = leadBoltNetwork;
        }
        if (appNetwork != null) {
            AppNetwork network = appNetwork;
        }
        if (nullVideoNetwork != null) {
            NullVideoNetwork network = nullVideoNetwork;
        }
        if (registryNetwork != null) {
            NoOpAdHandler network = registryNetwork;
        }
        if (nullFallbackNetwork != null) {
            NullFallbackNetwork network = nullFallbackNetwork;
        }
        if (wallNetwork != null) {
            WallNetwork network = wallNetwork;
        }
        if (nullNativeNetwork != null) {
            NullNativeNetwork network = nullNativeNetwork;
        }
        if (nullInterstitialNetwork != null) {
            NullInterstitialNetwork network = nullInterstitialNetwork;
        }
        if (promoNetwork != null) {
            PromoNetwork network = promoNetwork;
        }
    }

    /**
     * Pause is forwarded in the same order as resume, to whichever networks are non-null at that
     * moment.
     */
    static void onActivityPause(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onActivityPause(activity);
        }
        if (adMobNetwork != null) {
            adMobNetwork.onActivityPause(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityPause(activity);
        }
        if (nullBannerNetwork != null) {
            nullBannerNetwork.onActivityPause(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPause(activity);
        }
        if (appNetwork != null) {
            appNetwork.onActivityPause(activity);
        }
        if (nullVideoNetwork != null) {
            nullVideoNetwork.onActivityPause(activity);
        }
        if (registryNetwork != null) {
            registryNetwork.onActivityPause(activity);
        }
        if (nullFallbackNetwork != null) {
            nullFallbackNetwork.onActivityPause(activity);
        }
        if (wallNetwork != null) {
            wallNetwork.onActivityPause(activity);
        }
        if (nullNativeNetwork != null) {
            nullNativeNetwork.onActivityPause(activity);
        }
        if (nullInterstitialNetwork != null) {
            nullInterstitialNetwork.onActivityPause(activity);
        }
        if (promoNetwork != null) {
            promoNetwork.onActivityPause(activity);
        }
    }

    static void onActivityDestroy() {
    }

    @Override
    public final void resetFallbackIndex() {
        // Restarts the fallback walk. Without this reset, fallbackIndex keeps growing across
        // requests, and once it reaches fallbackLimit the search loop no longer runs at all.
        fallbackIndex = 0;
    }

    @Override
    public final void requestFallbackNetwork(Activity activity, View view) {
        // A null view ends the request at once and leaves fallbackIndex unchanged.
        if (view != null) {
            // The next index is stored before the search, so each call advances the index by one
            // slot even when no handler is found. For example, from fallbackIndex 0 the search
            // tries indexes 1 through 9, but only 1 is saved. The loop's later increments are not
            // written back.
            int index = fallbackIndex + 1;
            fallbackIndex = index;
            AdHandler adHandler = null;
            while (index <= fallbackLimit) {
                // An index is accepted only when debugEnabled is true and the index equals
                // leadBoltIndex; every other index is stepped over. With debugEnabled false, each
                // index up to fallbackLimit is skipped and adHandler stays null.
                if ((!debugEnabled) || (index != leadBoltIndex)) {
                    index++;
                    continue;
                }
                // The matched network is created on first use and reused from the static field on
                // later calls.
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new NullInterstitialAd();
                }
                adHandler = leadBoltNetwork;
                break;
            }
            if (adHandler != null) {
                // The handler is pointed back at this manager and enabled before it is offered a
                // view.
                adHandler.callback = this;
                adHandler.enabled = true;
            }
            if (adHandler != null) {
                // The handler's priority is passed to AdViewUtils.findView together with the given
                // view. If that lookup returns null, the handler is not asked to show anything.
                View adView = AdViewUtils.findView(view, adHandler.getPriority());
                if (adView != null) {
                    adHandler.canShowInView(activity, adView);
                }
            }
        }
    }
}
