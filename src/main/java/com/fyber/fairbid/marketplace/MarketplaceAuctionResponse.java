/*
 * Carries a marketplace ad's auction JSON, price, markup, ad type and reply headers, together with
 * a request builder and endpoint, as one immutable object that FetchOptions hands to an adapter.
 */
package com.fyber.fairbid.marketplace;

import com.fyber.fairbid.auction.AuctionRequestBuilder;
import com.fyber.fairbid.mediation.Network;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import org.json.JSONObject;

import java.util.Map;

/** The exchange's marketplace ad, for the marketplace adapter to fetch. */
public final class MarketplaceAuctionResponse {
    /**
     * Always the canonical name of FYBERMARKETPLACE, "marketplace", never taken from the reply.
     */
    public final String networkName = Network.FYBERMARKETPLACE.getCanonicalName();
    public final JSONObject auctionJson;
    public final double pricingValue;
    public final String markup;
    public final ReturnedAdType adType;
    public final Map<String, String> headers;
    public final AuctionRequestBuilder requestBuilder;
    public final String endpoint;

    public MarketplaceAuctionResponse(JSONObject auctionJson, double pricingValue, String markup, ReturnedAdType adType,
                                      Map<String, String> headers, AuctionRequestBuilder requestBuilder, String endpoint) {
        this.auctionJson = auctionJson;
        this.pricingValue = pricingValue;
        this.markup = markup;
        this.adType = adType;
        this.headers = headers;
        this.requestBuilder = requestBuilder;
        this.endpoint = endpoint;
    }
}
