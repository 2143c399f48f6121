/*
 * Wraps one MoPubInterstitial built from an activity and ad unit id, forwarding load, isReady,
 * show and destroy to it. It also relays MoPub's interstitial callbacks to a
 * MelderixInterstitialAdListener that sees only strings and ints. The intended order is construct,
 * setLister, load, show once isReady is true, then destroy; the listener must be set before load
 * to hear about the load result. Every relayed callback swallows any exception, so nothing thrown
 * there reaches MoPub.
 */
package com.melderix;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * You can use this Class instead of the MoPubInterstitial
 */
public class MelderixInterstitial {

    private MoPubInterstitial mInterstitial;

    public MelderixInterstitial(@NonNull Activity activity, @NonNull String adUnitId) {
        mInterstitial = new MoPubInterstitial(activity, adUnitId);
    }

    public void load() {
        if (mInterstitial != null) {
            mInterstitial.load();
        }
    }

    /**
     * Each call builds a new MoPub adapter around the given listener and hands it to
     * setInterstitialAdListener. A null listener is accepted, and every callback then does
     * nothing.
     */
    public void setLister(final MelderixInterstitialAdListener listener) {

        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                try {
                    if (listener != null) {
                        // The ad unit id is read back from the interstitial's view, not taken from
                        // the constructor argument. If that read or the listener throws, the catch
                        // below drops the callback silently.
                        listener.onInterstitialLoaded(interstitial.mInterstitialView.getAdUnitId());
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

                try {
                    if (listener != null) {
                        // The MoPubErrorCode is flattened into its int code and its toString text,
                        // so the listener never depends on the MoPub type.
                        listener.onInterstitialFailed(interstitial.mInterstitialView.getAdUnitId(),errorCode.getIntCode(),errorCode.toString());
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                try {

                    if (listener != null) {
                        listener.onInterstitialShown(interstitial.mInterstitialView.getAdUnitId());
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                try {

                    if (listener != null) {
                        listener.onInterstitialClicked(interstitial.mInterstitialView.getAdUnitId());
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                try {

                    if (listener != null) {
                        listener.onInterstitialDismissed(interstitial.mInterstitialView.getAdUnitId());
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }


    public void destroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }

    public boolean isReady() {
        if (mInterstitial != null) {
            return mInterstitial.isReady();
        }

        return false;
    }

    /**
     * Returns false without showing anything when no interstitial is held; otherwise MoPub's
     * result is passed through unchanged, so callers should check isReady first.
     */
    public boolean show() {
        if (mInterstitial != null) {
            return mInterstitial.show();
        }

        return false;
    }

    /**
     * Callback contract for users of this class. Each method receives the ad unit id read from the
     * interstitial's view, and the failure callback also gets the MoPub error as an int code and
     * its text.
     */
    public interface MelderixInterstitialAdListener {
        /**
         * Called when an interstitial has been loaded.
         *
         * @param adUnitId
         */
        void onInterstitialLoaded(String adUnitId);

        /**
         * Called when an interstitial failed to load.
         *
         * @param adUnitId
         */
        void onInterstitialFailed(String adUnitId,int errorCode,String errorMsg);

        /**
         * Called when an interstitial is shown.
         *
         * @param adUnitId
         */
        void onInterstitialShown(String adUnitId);

        /**
         * Called when an interstitial is clicked.
         *
         * @param adUnitId
         */
        void onInterstitialClicked(String adUnitId);

        /**
         * Called when an interstitial is dismissed.
         *
         * @param adUnitId
         */
        void onInterstitialDismissed(String adUnitId);
    }
}
