/* Stand-in for MoPub's error codes (see MoPub in stubs/): the ones the stand-in gives. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID(1, "Unable to serve ad due to missing ad unit id."),
    NOT_INITIALIZED(2, "The SDK is not initialized."),
    VIDEO_NOT_AVAILABLE(3, "No video loaded for ad unit.");

    private final int intCode;
    private final String message;

    MoPubErrorCode(int intCode, String message) {
        this.intCode = intCode;
        this.message = message;
    }

    public int getIntCode() {
        return intCode;
    }

    @Override
    public String toString() {
        return message;
    }

    /** The error a load of this ad unit fails with now, or null when it can fill. */
    static MoPubErrorCode loadError(String adUnitId) {
        if (!com.mopub.common.MoPub.isSdkInitialized()) {
            return NOT_INITIALIZED;
        }
        return adUnitId == null || adUnitId.isEmpty() ? MISSING_AD_UNIT_ID : null;
    }
}
