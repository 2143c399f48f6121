package com.fyber.fairbid.internal;

import android.content.Context;

/** Keeps the application's context for whoever needs one. */
public final class ContextReference {
    private final Context applicationContext;

    public ContextReference(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
