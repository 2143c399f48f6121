package com.fyber.fairbid.internal;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public final class Utils {
    private Utils() {
    }

    /** Told of fetches by whoever started the auction. */
    public interface FetchListener {
    }

    /** The named object, or an empty one when it is missing. */
    @NonNull
    public static JSONObject optJsonObject(JSONObject json, String name) {
        JSONObject value = json.optJSONObject(name);
        return value != null ? value : new JSONObject();
    }
}
