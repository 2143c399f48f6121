/*
 * Stand-in for MoPub's rewarded videos (see MoPub in stubs/). A load fills once the SDK is
 * initialised and fails before that or for an empty ad unit id; showing a loaded video calls
 * started, completed (rewarded) and closed and uses it up; showing none is a playback error.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener videoListener) {
        listener = videoListener;
    }

    public static void loadRewardedVideo(String adUnitId, MoPubRewardedVideoManager.RequestParameters parameters) {
        MoPubErrorCode error = MoPubErrorCode.loadError(adUnitId);
        if (error != null) {
            listener.onRewardedVideoLoadFailure(adUnitId, error);
            return;
        }
        loaded.add(adUnitId);
        listener.onRewardedVideoLoadSuccess(adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        listener.onRewardedVideoStarted(adUnitId);
        listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("coins", 1));
        listener.onRewardedVideoClosed(adUnitId);
    }
}
