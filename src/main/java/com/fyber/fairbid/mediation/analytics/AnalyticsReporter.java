/*
 * Builds parameter maps for auction and programmatic-network events and hands each one to
 * EventSender, which writes it as a single debug log line. baseParams supplies the request id, ad
 * type and placement id. pmnParams adds the model's name and instance id and the adapter's
 * marketing name. Each report method then adds its own keys. Auction failure and timeout also
 * attach a PMNEventData holding the exchange callback's status code and error text. The static
 * methods and the instance methods reached through getInstance all end in the same sendEvent call.
 */
package com.fyber.fairbid.mediation.analytics;

import androidx.annotation.Nullable;

import com.fyber.fairbid.auction.ExchangeCallback;
import com.fyber.fairbid.auction.ExchangeResponse;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNEventData;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.inneractive.sdk.network.EventType;

import java.util.HashMap;
import java.util.Map;

/** Reports the auction's analytics events: each is written to the log. */
public final class AnalyticsReporter {
    /**
     * The class has no instance fields, so the shared instance carries no state of its own.
     */
    private static final AnalyticsReporter INSTANCE = new AnalyticsReporter();

    public static AnalyticsReporter getInstance() {
        return INSTANCE;
    }

    public static final class EventSender {
        public static void send(EventType type, Map<String, Object> params, @Nullable PMNEventData eventData) {
            // The line reads event TYPE {params}, and the event data's text is appended only when
            // it is present. AuctionExample picks analytics lines out of the log by this event
            // prefix.
            Logger.debug("event " + type + " " + params + (eventData != null ? " " + eventData : ""));
        }
    }

    public static void sendEvent(EventType type, Map<String, Object> params, @Nullable PMNEventData eventData) {
        EventSender.send(type, params, eventData);
    }

    public static Map<String, Object> baseParams(MediationRequest request) {
        // A fresh map on each call, so callers can add keys without affecting any other event's
        // map.
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", request.requestId);
        params.put("ad_type", request.adType);
        params.put("placement_id", request.placementId);
        return params;
    }

    public static PMNEventData eventDataFor(Constants.AdType adType) {
        // Carries only the ad type, with status code 0 and no error.
        return new PMNEventData(adType, 0, null);
    }

    public static PMNEventData eventDataFromCallback(ExchangeCallback callback) {
        // The error is stored as its toString text; a null error stays null, and PMNEventData then
        // prints error=null.
        return new PMNEventData(null, callback.statusCode, callback.error != null ? callback.error.toString() : null);
    }

    public static Map<String, Object> pmnParams(NetworkModel model, NetworkAdapter adapter, MediationRequest request) {
        Map<String, Object> params = baseParams(request);
        params.put("network", model.name);
        params.put("instance_id", model.instanceId);
        params.put("marketing_name", adapter.getMarketingName());
        return params;
    }

    public static void reportAuctionFailure(ExchangeCallback callback, String reason, AdUnit adUnit) {
        Map<String, Object> params = baseParams(adUnit.mediationRequest);
        params.put("reason", reason);
        // The ad unit id is stored as text, so unit 5 becomes "5".
        params.put("ad_unit_id", Integer.toString(adUnit.getAdUnitId()));
        sendEvent(EventType.FAIRBID_AUCTION_FAILURE, params, eventDataFromCallback(callback));
    }

    public static void reportAuctionTimeout(ExchangeCallback callback, AdUnit adUnit) {
        Map<String, Object> params = baseParams(adUnit.mediationRequest);
        params.put("ad_unit_id", Integer.toString(adUnit.getAdUnitId()));
        sendEvent(EventType.FAIRBID_AUCTION_TIMEOUT, params, eventDataFromCallback(callback));
    }

    public static void reportExchangeFill(String networkName, @Nullable ExchangeResponse response) {
        Map<String, Object> params = new HashMap<>();
        params.put("network", networkName);
        // Records only whether a response arrived, not what it holds; a null response gives false.
        params.put("has_response", response != null);
        sendEvent(EventType.EXCHANGE_FILL, params, null);
    }

    public void reportPmnResponseFailure(NetworkModel model, NetworkAdapter adapter, MediationRequest request, String message) {
        Map<String, Object> params = pmnParams(model, adapter, request);
        params.put("error_message", message);
        sendEvent(EventType.AUCTION_PMN_RESPONSE_FAILURE, params, null);
    }

    public void reportPmnAdapterFailure(@Nullable NetworkAdapter adapter, MediationRequest request, String message) {
        Map<String, Object> params = baseParams(request);
        // With a null adapter the event simply has no network key.
        if (adapter != null) {
            params.put("network", adapter.getCanonicalName());
        }
        params.put("error_message", message);
        sendEvent(EventType.AUCTION_PMN_ADAPTER_FAILURE, params, null);
    }

    public void reportPmnLoadFailure(NetworkModel model, NetworkAdapter adapter, MediationRequest request, long latency, String message) {
        Map<String, Object> params = pmnParams(model, adapter, request);
        params.put("latency", latency);
        params.put("error_message", message);
        sendEvent(EventType.PMN_LOAD_FAILURE, params, null);
    }
}
