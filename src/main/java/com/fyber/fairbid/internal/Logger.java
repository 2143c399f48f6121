package com.fyber.fairbid.internal;

import android.util.Log;

/** The SDK's log: debug lines, and automation lines that tell how auctions end. */
public final class Logger {
    public static final String TAG = "FairBid";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void automation(String message) {
        Log.i(TAG, message);
    }
}
