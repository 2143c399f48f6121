package com.fyber.inneractive.sdk.network;

/** The exchange's reply headers, by their lower-case names. */
public enum ResponseHeader {
    AD_TYPE("x-ad-type"),
    SESSION_ID("x-session-id"),
    AD_DOMAIN("x-advertiser-domain"),
    CREATIVE_ID("x-creative-id"),
    CAMPAIGN_ID("x-campaign-id"),
    AD_NETWORK("x-ad-network");

    public final String key;

    ResponseHeader(String key) {
        this.key = key;
    }
}
