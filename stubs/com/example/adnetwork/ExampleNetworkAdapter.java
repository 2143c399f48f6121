/*
 * Stand-in for an ad network's adapter (an ad service that can't be had here). It starts at once,
 * fetches the ad it is handed (a programmatic ad's or the marketplace's markup) and is then ready;
 * with no markup to fetch it has no fill. Its PMN placement id comes from the network model's
 * "pmn_placement_id".
 */
package com.example.adnetwork;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;

public class ExampleNetworkAdapter extends PMNNetworkAdapter {
    private final String canonicalName;
    private final String marketingName;
    private boolean started;
    private String fetchedMarkup;
    private FetchFailure lastFetchFailure;

    public ExampleNetworkAdapter(String canonicalName, String marketingName) {
        this.canonicalName = canonicalName;
        this.marketingName = marketingName;
    }

    @Override
    public String getCanonicalName() {
        return canonicalName;
    }

    @Override
    public String getMarketingName() {
        return marketingName;
    }

    @Override
    public synchronized SettableFuture<Boolean> start() {
        started = true;
        SettableFuture<Boolean> future = SettableFuture.create();
        future.set(true);
        return future;
    }

    @Override
    public synchronized SettableFuture<FetchResult> fetch(FetchOptions fetchOptions) {
        String markup = fetchOptions.pmnAd != null ? fetchOptions.pmnAd.markup
                : fetchOptions.adMarkupResponse != null ? fetchOptions.adMarkupResponse.markup : null;
        SettableFuture<FetchResult> future = SettableFuture.create();
        if (markup == null || (fetchOptions.adType == Constants.AdType.BANNER && !started)) {
            lastFetchFailure = new FetchFailure(RequestFailure.NO_FILL, "Nothing to fetch");
            future.set(new FetchResult(lastFetchFailure));
        } else {
            fetchedMarkup = markup;
            lastFetchFailure = null;
            future.set(FetchResult.success());
        }
        return future;
    }

    @Override
    public synchronized boolean isReady(DisplayOptions displayOptions) {
        return fetchedMarkup != null;
    }

    @Override
    public synchronized FetchFailure getLastFetchFailure(DisplayOptions displayOptions) {
        return lastFetchFailure;
    }

    @Override
    public PMNNetworkInfo getPMNNetworkInfo(NetworkModel networkModel, Constants.AdType adType) {
        Object placementId = networkModel.instanceData.get("pmn_placement_id");
        return networkModel.isProgrammatic() && placementId != null
                ? new PMNNetworkInfo(canonicalName, placementId.toString()) : null;
    }
}
