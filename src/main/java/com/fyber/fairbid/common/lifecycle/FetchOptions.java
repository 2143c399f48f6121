/*
 * Bundles what an adapter needs to fetch one ad: the network and ad type, fixed when the builder
 * is created, plus instance, bidding and auction data set as public builder fields. build copies
 * the builder's fields at that moment, so the options do not change if the builder is edited
 * later.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.marketplace.MarketplaceAuctionResponse;
import com.fyber.fairbid.sdk.ads.AuctionAdRequest;
import com.fyber.fairbid.sdk.ads.PMNAd;

/** What an adapter is asked to fetch. */
public final class FetchOptions {
    public final String networkName;
    public final Constants.AdType adType;
    public final int smashId;
    public final boolean headerBidding;
    public final PMNAd pmnAd;
    public final int adapterPoolId;
    public final MarketplaceAuctionResponse adMarkupResponse;
    public final AuctionAdRequest mediationAdRequest;

    private FetchOptions(Builder builder) {
        networkName = builder.networkName;
        adType = builder.adType;
        smashId = builder.smashId;
        headerBidding = builder.headerBidding;
        pmnAd = builder.pmnAd;
        adapterPoolId = builder.adapterPoolId;
        adMarkupResponse = builder.adMarkupResponse;
        mediationAdRequest = builder.mediationAdRequest;
    }

    public static Builder builder(String networkName, Constants.AdType adType) {
        return new Builder(networkName, adType);
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public PMNAd getPMNAd() {
        return pmnAd;
    }

    @Override
    public String toString() {
        // Leaves out the pool id, the marketplace response and the mediation request, so two
        // options differing only there print the same.
        return "FetchOptions{network=" + networkName + ", adType=" + adType + ", instance=" + smashId
                + ", headerBidding=" + headerBidding + ", pmnAd=" + pmnAd + "}";
    }

    public static final class Builder {
        final String networkName;
        final Constants.AdType adType;
        /**
         * Unset fields keep Java defaults: 0, false or null.
         */
        public int smashId;
        public boolean headerBidding;
        public PMNAd pmnAd;
        public int adapterPoolId;
        public MarketplaceAuctionResponse adMarkupResponse;
        public AuctionAdRequest mediationAdRequest;

        Builder(String networkName, Constants.AdType adType) {
            this.networkName = networkName;
            this.adType = adType;
        }

        public FetchOptions build() {
            return new FetchOptions(this);
        }
    }
}
