/*
 * Stand-in for IronSource's mediation SDK, an ad service that can't be had here. It serves no ads:
 * it drives the listeners the way the app expects. Init makes a rewarded video available,
 * loadInterstitial makes an interstitial ready, and a show opens, rewards and closes the ad and
 * uses it up. With nothing available there is nothing to show.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public static String appKey;
    public static String userId;
    public static boolean resumed;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    /**
     * The rewarded video becomes available at once, and a listener that is already set is told so.
     * The real SDK loads ads over the network after init and reports availability later.
     */
    public static void init(Activity activity, String key) {
        appKey = key;
        setRewardedVideoAvailable(true);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    public static void loadInterstitial() {
        if (appKey == null) {
            interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_INIT, "init() was not called"));
            return;
        }
        interstitialReady = true;
        interstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS, "No ads to show"));
            return;
        }
        interstitialReady = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /**
     * The stub runs the whole show synchronously: open, start, end, reward and close, all in one
     * call with no ad on screen. In the real SDK these callbacks follow the displayed ad and the
     * user's actions.
     */
    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS, "No ads to show"));
            return;
        }
        setRewardedVideoAvailable(false);
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "Virtual Item", 1));
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    private static void setRewardedVideoAvailable(boolean available) {
        rewardedVideoAvailable = available;
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
        }
    }
}
