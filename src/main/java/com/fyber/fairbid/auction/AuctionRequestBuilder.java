/*
 * Assembles the exchange request as one JSON object: each add or set call writes one or more
 * top-level keys into requestJson and returns the builder, so calls chain and a repeated call
 * replaces that key. The app and connection sections read the Android context given by setContext,
 * so that call must come first for them to carry device data. withExtendedRequest forks a copy
 * that later calls can change without touching the original. JSON errors surface as unchecked
 * exceptions rather than JSONException.
 */
package com.fyber.fairbid.auction;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.Nullable;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.sdk.placements.AdUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Builds the JSON request sent to the exchange. */
public final class AuctionRequestBuilder {
    /**
     * Exposed so callers can read or send the built request; it is the same object every call
     * writes into.
     */
    public final JSONObject requestJson;
    @Nullable
    private Context context;

    public AuctionRequestBuilder() {
        this(new JSONObject());
    }

    private AuctionRequestBuilder(JSONObject requestJson) {
        this.requestJson = requestJson;
    }

    public AuctionRequestBuilder setContext(@Nullable ContextReference contextReference) {
        // Only the application context is kept; a null reference clears it, after which addAppInfo
        // writes nothing and addConnectionInfo reports "unknown".
        context = contextReference != null ? contextReference.getApplicationContext() : null;
        return this;
    }

    private AuctionRequestBuilder put(String name, Object value) {
        try {
            requestJson.put(name, value);
        } catch (JSONException e) {
            // org.json rejects a null name or a NaN or infinite number, e.g. a waterfall price of
            // NaN, and that failure is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * Expects alternating name, value pairs, e.g. ("type", "wifi") gives {"type":"wifi"}; with
     * org.json a null value leaves its name out.
     */
    private static JSONObject object(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The app's package and version; nothing without a context. */
    public AuctionRequestBuilder addAppInfo() {
        if (context == null) {
            return this;
        }
        // Stays null when the package lookup fails, and a null version is then left out of the
        // "app" object.
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            // no version to tell
        }
        return put("app", object("bundle", context.getPackageName(), "version", version));
    }

    public AuctionRequestBuilder addDeviceInfo() {
        return put("device", object("os", "android", "os_version", Build.VERSION.RELEASE,
                "manufacturer", Build.MANUFACTURER, "model", Build.MODEL,
                "locale", Locale.getDefault().toString()));
    }

    /** The connection's type, "unknown" without a context or a network. */
    public AuctionRequestBuilder addConnectionInfo() {
        String type = "unknown";
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
            if (network != null && network.isConnected()) {
                // Any connected network other than Wi-Fi, ethernet included, is reported as
                // "cellular".
                type = network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
            }
        }
        return put("connection", object("type", type));
    }

    public AuctionRequestBuilder addSdkInfo() {
        return put("sdk", object("version", Constants.SDK_VERSION));
    }

    public AuctionRequestBuilder setIds(String placementName, int settingsId) {
        return put("placement_name", placementName).put("settings_id", settingsId);
    }

    public AuctionRequestBuilder addAuctionParams(AdUnit adUnit, List<NetworkModel> networkModels,
                                                  @Nullable Map<String, Object> extraParams, List<PMNNetworkInfo> pmns) {
        put("ad_unit", object("id", adUnit.getAdUnitId(), "ad_type", adUnit.placement.adType.name(),
                "placement_id", adUnit.placement.id, "request_id", adUnit.mediationRequest.requestId));
        // One entry per network model in list order; an empty list gives an empty array.
        JSONArray waterfall = new JSONArray();
        for (NetworkModel model : networkModels) {
            waterfall.put(object("network", model.name, "instance_id", model.instanceId,
                    "type", model.type.name(), "price", model.price));
        }
        put("waterfall", waterfall);
        // The "extra" key is written only when params are given, so a null map leaves any earlier
        // "extra" value in place.
        if (extraParams != null) {
            put("extra", new JSONObject(extraParams));
        }
        JSONArray programmatic = new JSONArray();
        for (PMNNetworkInfo pmn : pmns) {
            programmatic.put(object("network", pmn.networkName, "placement_id", pmn.placementId));
        }
        return put("pmn", programmatic);
    }

    /** A builder of the extended request: this request, marked extended. */
    public AuctionRequestBuilder withExtendedRequest() {
        try {
            // Copies by serialising and reparsing so the fork shares no objects with this request;
            // the new builder gets no context, so its app and connection calls see none.
            return new AuctionRequestBuilder(new JSONObject(requestJson.toString())).put("extended", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
