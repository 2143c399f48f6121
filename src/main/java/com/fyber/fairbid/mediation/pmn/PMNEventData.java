package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;

/** What an auction event says beside its params: the ad type, or the exchange's status and error. */
public final class PMNEventData {
    public final Constants.AdType adType;
    public final int statusCode;
    public final String error;

    public PMNEventData(Constants.AdType adType, int statusCode, String error) {
        this.adType = adType;
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{adType=" + adType + ", statusCode=" + statusCode + ", error=" + error + "}";
    }
}
