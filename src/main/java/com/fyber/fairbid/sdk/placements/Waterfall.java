/*
 * Pairs an ordered list of network models with the mediation request they serve. The list
 * reference is kept as passed, so callers see the models in the order they were given.
 */
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.List;

/** The network instances a placement's request goes through, in order. */
public final class Waterfall {
    public final List<NetworkModel> networkModels;
    public final MediationRequest mediationRequest;

    public Waterfall(List<NetworkModel> networkModels, MediationRequest mediationRequest) {
        this.networkModels = networkModels;
        this.mediationRequest = mediationRequest;
    }
}
