/*
 * Pairs a network's display and fetch results with auction data such as price and tracking, filled
 * in through Builder. The builder creates its one result at construction, and each setter writes
 * straight into it.
 */
package com.fyber.fairbid.mediation;

import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.display.DisplayResult;

/** A network's fetched ad with what the auction says of it. */
public final class NetworkResult {
    public final DisplayResult displayResult;
    public final FetchResult fetchResult;
    public TrackingUrls trackingUrls;
    public double pricingValue;
    public String demandSource;
    public String impressionId;
    public String advertiserDomain;
    public String creativeId;
    public String campaignId;

    private NetworkResult(DisplayResult displayResult, FetchResult fetchResult) {
        this.displayResult = displayResult;
        this.fetchResult = fetchResult;
    }

    public static final class Builder {
        /**
         * build returns this same object each time, so a setter called after build changes a
         * result already handed out.
         */
        private final NetworkResult result;

        public Builder(DisplayResult displayResult, FetchResult fetchResult) {
            result = new NetworkResult(displayResult, fetchResult);
        }

        public Builder setTrackingUrls(TrackingUrls trackingUrls) {
            result.trackingUrls = trackingUrls;
            return this;
        }

        public Builder setPricingValue(double pricingValue) {
            // When never set, the price stays 0.0 and the text fields and tracking stay null.
            result.pricingValue = pricingValue;
            return this;
        }

        public Builder setDemandSource(String demandSource) {
            result.demandSource = demandSource;
            return this;
        }

        public Builder setImpressionId(String impressionId) {
            result.impressionId = impressionId;
            return this;
        }

        public Builder setAdvertiserDomain(String advertiserDomain) {
            result.advertiserDomain = advertiserDomain;
            return this;
        }

        public Builder setCreativeId(String creativeId) {
            result.creativeId = creativeId;
            return this;
        }

        public Builder setCampaignId(String campaignId) {
            result.campaignId = campaignId;
            return this;
        }

        public NetworkResult build() {
            return result;
        }
    }
}
