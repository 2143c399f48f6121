/*
 * Stand-in for MoPub's interstitial (see MoPub in stubs/). A load fills once the SDK is
 * initialised and fails before that or for an empty ad unit id; showing a loaded ad calls shown and
 * dismissed and uses it up.
 */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    public final MoPubInterstitialView mInterstitialView;
    private InterstitialAdListener listener;
    private boolean ready;

    /**
     * The activity goes unused here; MoPub's interstitial shows its ad in it.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        mInterstitialView = new MoPubInterstitialView(adUnitId);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        MoPubErrorCode error = MoPubErrorCode.loadError(mInterstitialView.getAdUnitId());
        ready = error == null;
        if (listener != null) {
            if (ready) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, error);
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shown and dismissed fire at once here with no ad on screen; in MoPub, dismissed waits until
     * the user closes the ad.
     */
    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        if (listener != null) {
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public static class MoPubInterstitialView {
        private final String adUnitId;

        MoPubInterstitialView(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String getAdUnitId() {
            return adUnitId;
        }
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
