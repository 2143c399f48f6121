/*
 * Holds JSON to send; getBytes serialises it afresh on each call as UTF-8, matching the charset
 * named in CONTENT_TYPE, so later edits to the object are sent.
 */
package com.fyber.fairbid.http.body;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** A request body of JSON. */
public final class JsonRequestBody {
    public static final String CONTENT_TYPE = "application/json; charset=utf-8";
    private final JSONObject json;

    public JsonRequestBody(JSONObject json) {
        this.json = json;
    }

    public byte[] getBytes() {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
