/* Stand-in for MoPub's ad response (see MoPub in stubs/): what a network's reply says of an ad. */
package com.mopub.network;

import java.util.Map;

public class AdResponse {
    private final String adUnitId;
    private final String networkType;
    private final String customEventClassName;
    private final Map<String, String> serverExtras;
    private final String clickTrackingUrl;

    /**
     * MoPub builds an ad response only through its Builder; this stub takes every field in a
     * public constructor.
     */
    public AdResponse(String adUnitId, String networkType, String customEventClassName,
                      Map<String, String> serverExtras, String clickTrackingUrl) {
        this.adUnitId = adUnitId;
        this.networkType = networkType;
        this.customEventClassName = customEventClassName;
        this.serverExtras = serverExtras;
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }
}
