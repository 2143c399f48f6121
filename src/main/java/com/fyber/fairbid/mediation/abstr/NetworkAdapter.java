package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;

/** An ad network as the mediation sees it: it starts, fetches ads and tells when one is ready. */
public abstract class NetworkAdapter {
    public abstract String getCanonicalName();

    public abstract String getMarketingName();

    public abstract SettableFuture<Boolean> start();

    public abstract SettableFuture<FetchResult> fetch(FetchOptions fetchOptions);

    public abstract boolean isReady(DisplayOptions displayOptions);

    /** The failure of the last fetch for these options, or null. */
    public abstract FetchFailure getLastFetchFailure(DisplayOptions displayOptions);
}
