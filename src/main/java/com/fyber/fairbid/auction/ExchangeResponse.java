package com.fyber.fairbid.auction;

import org.json.JSONObject;

import java.util.Map;

/** The exchange's reply: its JSON body and its headers. */
public final class ExchangeResponse {
    public final JSONObject body;
    public final Map<String, String> headers;

    public ExchangeResponse(JSONObject body, Map<String, String> headers) {
        this.body = body;
        this.headers = headers;
    }
}
