/*
 * Stand-in for the MoPub SDK, an ad service that can't be had here (the files expect a modified
 * build of it). It serves no ads: it keeps whether it was initialised, which the load calls of
 * MoPubRewardedVideos and MoPubInterstitial check, and the ad unit id it was initialised with. It
 * forwards nothing for the lifecycle calls but whether the app is resumed.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;

public class MoPub {
    private static boolean initialized;
    public static String adUnitId;
    public static boolean resumed;

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        ClientMetadata.getInstance(context);
        initialized = true;
        adUnitId = configuration.adUnitId;
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /** No consent dialog here: personal information may be collected once the SDK is up. */
    public static boolean canCollectPersonalInformation() {
        return initialized;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    public static void onStop(Activity activity) {
        resumed = false;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }
}
