package com.fyber.fairbid.ads;

/** Why an ad request failed. */
public enum RequestFailure {
    NO_FILL,
    TIMEOUT,
    SKIPPED,
    UNKNOWN
}
