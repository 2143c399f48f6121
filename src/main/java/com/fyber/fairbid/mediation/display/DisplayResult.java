package com.fyber.fairbid.mediation.display;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

/** A fetch and what it is to be shown with; failed when the fetch ended in an error. */
public final class DisplayResult {
    public final SettableFuture<FetchResult> fetchFuture;
    public final NetworkAdapter adapter;
    public final DisplayOptions displayOptions;
    public boolean failed;
    public String failureMessage;

    public DisplayResult(SettableFuture<FetchResult> fetchFuture, NetworkAdapter adapter, DisplayOptions displayOptions) {
        this.fetchFuture = fetchFuture;
        this.adapter = adapter;
        this.displayOptions = displayOptions;
    }
}
