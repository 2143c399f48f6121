package com.melderix;

import android.support.annotation.NonNull;

/**
 * Mirrors MoPub's rewarded video callbacks with the MoPub types removed. Errors arrive as an int
 * code plus a message. Completion arrives once per ad unit id and without the reward. MelderixSDK's
 * wrapper absorbs any exception thrown from these methods.
 */
public interface MelderixRewardedVideoListener {

    /**
     * Called when the video for the specified ad unit id was loaded successfully and is
     * ready to be shown.
     *
     * @param adUnitId ID of the {@code MoPubRewardedVideo}.
     */
    void onRewardedVideoLoadSuccess(@NonNull String adUnitId);

    /**
     * Called when the video for the specified ad unit id was unsuccessfully loaded.
     *
     * @param adUnitId ID of the {@code MoPubRewardedVideo}.
     * @param errorCode error code.
     * @param errorMsg error message.
     */
    void onRewardedVideoLoadFailure(@NonNull String adUnitId, int errorCode, String errorMsg);

    /**
     * Called when the video started to play.
     *
     * @param adUnitId ID of the {@code MoPubRewardedVideo}.
     */
    void onRewardedVideoStarted(@NonNull String adUnitId);

    /**
     * Called when an error occurred during video playback.
     *
     * @param adUnitId ID of the {@code MoPubRewardedVideo}.
     */
    void onRewardedVideoPlaybackError(@NonNull String adUnitId,int errorCode, String errorMsg);

    /**
     * Called when the video for the specified ad unit id was clicked.
     *
     * @param adUnitId ID of the {@code MoPubRewardedVideo}.
     */
    void onRewardedVideoClicked(@NonNull String adUnitId);

    /**
     * Called when the video in this application was closed.
     *
     * @param adUnitId ID of the {@code MoPubRewardedVideo}.
     */
    void onRewardedVideoClosed(@NonNull String adUnitId);

    /**
     * Called once for each ad unit id when the video was completed.
     *
     * @param adUnitId ID of the {@code MoPubRewardedVideo}.
     */
    void onRewardedVideoCompleted(@NonNull String adUnitId);
}
