/*
 * Represents a fetch outcome by whether fetchFailure is null: success() and a null failure both
 * mean success.
 */
package com.fyber.fairbid.common.lifecycle;

import androidx.annotation.Nullable;

import com.fyber.fairbid.ads.RequestFailure;

/** The outcome of an adapter's fetch: a success, or the failure. */
public final class FetchResult {
    @Nullable
    public final FetchFailure fetchFailure;

    public FetchResult(@Nullable FetchFailure fetchFailure) {
        this.fetchFailure = fetchFailure;
    }

    public FetchResult(RequestFailure errorType, String errorMessage) {
        this(new FetchFailure(errorType, errorMessage));
    }

    public static FetchResult success() {
        return new FetchResult((FetchFailure) null);
    }

    public boolean isSuccess() {
        return fetchFailure == null;
    }

    @Override
    public String toString() {
        // A failure prints through FetchFailure, e.g. "failure - NO_FILL: empty".
        return isSuccess() ? "success" : "failure - " + fetchFailure;
    }
}
