/*
 * Holds the SDK version sent in requests and the three ad types.
 */
package com.fyber.fairbid.internal;

public final class Constants {
    public static final String SDK_VERSION = "3.0.0";

    private Constants() {
    }

    public enum AdType {
        BANNER,
        INTERSTITIAL,
        REWARDED
    }
}
