/*
 * Identifies one ad request by a random UUID string, made at construction, together with its ad
 * type and placement id.
 */
package com.fyber.fairbid.mediation.request;

import com.fyber.fairbid.internal.Constants;

import java.util.UUID;

/** One request for an ad of a placement. */
public final class MediationRequest {
    public final String requestId = UUID.randomUUID().toString();
    public final Constants.AdType adType;
    public final int placementId;

    public MediationRequest(Constants.AdType adType, int placementId) {
        this.adType = adType;
        this.placementId = placementId;
    }
}
