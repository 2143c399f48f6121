package com.fyber.fairbid.sdk.placements;

import androidx.annotation.Nullable;

import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.TrackingUrls;
import com.fyber.fairbid.mediation.request.MediationRequest;

/** An ad unit of a placement, with the result its traditional (TMN) waterfall fetched, if any. */
public final class AdUnit {
    private final int adUnitId;
    public final Placement placement;
    public final MediationRequest mediationRequest;
    @Nullable
    public final NetworkResult networkResult;
    public TrackingUrls trackingUrls;
    public String impressionId;

    public AdUnit(int adUnitId, Placement placement, MediationRequest mediationRequest, @Nullable NetworkResult networkResult) {
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.mediationRequest = mediationRequest;
        this.networkResult = networkResult;
    }

    public int getAdUnitId() {
        return adUnitId;
    }

    public boolean hasTmnFill() {
        return networkResult != null && networkResult.fetchResult.isSuccess();
    }

    /** Also applied to the TMN result, when there is one. */
    public void setTrackingUrls(TrackingUrls urls) {
        trackingUrls = urls;
        if (networkResult != null) {
            networkResult.trackingUrls = urls;
        }
    }

    /** Also applied to the TMN result, when there is one. */
    public void setImpressionId(String id) {
        impressionId = id;
        if (networkResult != null) {
            networkResult.impressionId = id;
        }
    }
}
