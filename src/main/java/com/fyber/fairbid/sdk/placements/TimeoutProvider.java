/*
 * Holds a fixed auction time budget in milliseconds, set once and read through getTimeoutMillis.
 */
package com.fyber.fairbid.sdk.placements;

/** The auction's time budget. */
public final class TimeoutProvider {
    private final long timeoutMillis;

    public TimeoutProvider(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
