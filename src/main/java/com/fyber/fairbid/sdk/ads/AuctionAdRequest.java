package com.fyber.fairbid.sdk.ads;

import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AdUnit;

/** The marketplace's ad request: the waterfall's mediation request for this ad unit. */
public final class AuctionAdRequest {
    public final MediationRequest mediationRequest;
    public final AdUnit adUnit;

    public AuctionAdRequest(MediationRequest mediationRequest, AdUnit adUnit) {
        this.mediationRequest = mediationRequest;
        this.adUnit = adUnit;
    }
}
