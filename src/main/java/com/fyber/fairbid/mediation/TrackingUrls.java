package com.fyber.fairbid.mediation;

import org.json.JSONObject;

/** Where an ad's impression, click and completion are reported. */
public final class TrackingUrls {
    public static final TrackingUrls DEFAULT = new TrackingUrls("", "", "");
    public final String impressionUrl;
    public final String clickUrl;
    public final String completionUrl;

    public TrackingUrls(String impressionUrl, String clickUrl, String completionUrl) {
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.completionUrl = completionUrl;
    }

    /** The URLs of the JSON's "tracking" object; DEFAULT when it has none. */
    public static TrackingUrls fromJson(JSONObject json) {
        JSONObject tracking = json.optJSONObject("tracking");
        if (tracking == null) {
            return DEFAULT;
        }
        return new TrackingUrls(tracking.optString("impression_url"), tracking.optString("click_url"),
                tracking.optString("completion_url"));
    }
}
