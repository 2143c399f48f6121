/*
 * Pairs a failure kind with its message; toString joins them, so TIMEOUT with "slow" prints
 * "TIMEOUT: slow".
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

public final class FetchFailure {
    public final RequestFailure errorType;
    public final String errorMessage;

    public FetchFailure(RequestFailure errorType, String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorType + ": " + errorMessage;
    }
}
