package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource ads SDK: it always has an ad, unless a test switches it to having
 * none. Callbacks are posted to the main thread, as the SDK delivers them.
 */
public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL,
        OFFERWALL,
        BANNER
    }

    private static boolean sHasAds = true;
    private static boolean sInterstitialLoaded;
    public static InterstitialListener sInterstitialListener;
    public static RewardedVideoListener sRewardedVideoListener;

    public static void setHasAds(boolean hasAds) {
        sHasAds = hasAds;
        sInterstitialLoaded = false;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Empty here, so ads work without init, which the real SDK requires first.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (sHasAds) {
                    sInterstitialLoaded = true;
                    sInterstitialListener.onInterstitialAdReady();
                } else {
                    sInterstitialListener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return sInterstitialLoaded;
    }

    /**
     * Plays the open, success and close callbacks even when no interstitial is loaded, where the
     * SDK reports onInterstitialAdShowFailed.
     */
    public static void showInterstitial() {
        sInterstitialLoaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                sInterstitialListener.onInterstitialAdOpened();
                sInterstitialListener.onInterstitialAdShowSucceeded();
                sInterstitialListener.onInterstitialAdClosed();
            }
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                sRewardedVideoListener.onRewardedVideoAvailabilityChanged(sHasAds);
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return sHasAds;
    }

    /**
     * Always grants the reward, even with ads switched off, where the SDK reports
     * onRewardedVideoAdShowFailed.
     */
    public static void showRewardedVideo() {
        post(new Runnable() {
            @Override
            public void run() {
                Placement placement = new Placement();
                sRewardedVideoListener.onRewardedVideoAdOpened();
                sRewardedVideoListener.onRewardedVideoAdStarted();
                sRewardedVideoListener.onRewardedVideoAdRewarded(placement);
                sRewardedVideoListener.onRewardedVideoAdEnded();
                sRewardedVideoListener.onRewardedVideoAdClosed();
            }
        });
    }
}
