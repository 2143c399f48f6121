package com.fyber.fairbid.sdk.ads;

/** A programmatic network's ad won at the exchange. */
public final class PMNAd {
    public String id;
    public String markup;
    public double price;
    public String placementId;

    @Override
    public String toString() {
        return "PMNAd{id=" + id + ", price=" + price + ", placementId=" + placementId + "}";
    }
}
