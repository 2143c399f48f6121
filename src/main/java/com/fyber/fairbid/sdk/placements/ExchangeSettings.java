package com.fyber.fairbid.sdk.placements;

/** The exchange's settings id and endpoint. */
public final class ExchangeSettings {
    public final int id;
    public final String endpoint;

    public ExchangeSettings(int id, String endpoint) {
        this.id = id;
        this.endpoint = endpoint;
    }
}
