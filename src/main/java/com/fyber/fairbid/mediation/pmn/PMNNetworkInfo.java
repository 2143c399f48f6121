package com.fyber.fairbid.mediation.pmn;

/** A programmatic network as the exchange is told of it. */
public final class PMNNetworkInfo {
    public final String networkName;
    public final String placementId;

    public PMNNetworkInfo(String networkName, String placementId) {
        this.networkName = networkName;
        this.placementId = placementId;
    }
}
