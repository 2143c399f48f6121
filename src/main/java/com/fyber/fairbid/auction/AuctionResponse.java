/*
 * Holds one exchange reply as immutable fields. Its three package-visible reply constructors, one
 * per kind of reply, feed a private one and leave the fields that kind lacks null, false or zero.
 * parseAdType reads the ad type number from the reply's headers, and Validation carries whether a
 * reply is usable with its reason.
 */
package com.fyber.fairbid.auction;

import com.fyber.fairbid.mediation.TrackingUrls;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.inneractive.sdk.network.ResponseHeader;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import org.json.JSONObject;

import java.util.Map;

/** The exchange's reply as the auction reads it. */
final class AuctionResponse {
    final String impressionId;
    final NetworkModel.Type networkType;
    final TrackingUrls tracking;
    final String advertiserDomain;
    final String creativeId;
    final String campaignId;
    final String demandSource;
    final double pricingValue;
    /**
     * Only the marketplace and programmatic constructors can set it; the empty and TMN ones leave
     * it false.
     */
    final boolean hasAd;
    final JSONObject auctionJson;
    final ReturnedAdType adType;
    final TrackingUrls fallbackTracking;
    final String markup;
    final JSONObject pmnJson;

    /**
     * Assigns every field; the parameter order differs from the field order, with pmnJson coming
     * before pricingValue.
     */
    private AuctionResponse(String impressionId, NetworkModel.Type networkType, TrackingUrls tracking,
                            String advertiserDomain, String creativeId, String campaignId, String demandSource,
                            JSONObject pmnJson, double pricingValue, boolean hasAd, JSONObject auctionJson,
                            ReturnedAdType adType, TrackingUrls fallbackTracking, String markup) {
        this.impressionId = impressionId;
        this.networkType = networkType;
        this.tracking = tracking;
        this.advertiserDomain = advertiserDomain;
        this.creativeId = creativeId;
        this.campaignId = campaignId;
        this.demandSource = demandSource;
        this.pmnJson = pmnJson;
        this.pricingValue = pricingValue;
        this.hasAd = hasAd;
        this.auctionJson = auctionJson;
        this.adType = adType;
        this.fallbackTracking = fallbackTracking;
        this.markup = markup;
    }

    /** An empty response: it has no network type. */
    AuctionResponse() {
        // Pricing is 0 and tracking uses TrackingUrls.DEFAULT rather than null, so readers of
        // tracking need no null check here.
        this(null, null, TrackingUrls.DEFAULT, null, null, null, null, null, 0, false, null, null, null, null);
    }

    /** A traditional mediation (TMN) reply. */
    AuctionResponse(String impressionId, NetworkModel.Type networkType, TrackingUrls tracking, double pricingValue) {
        // Keeps only the impression, network type, tracking and price; markup, auction JSON and
        // fallback tracking stay null.
        this(impressionId, networkType, tracking, null, null, null, null, null, pricingValue, false, null, null, null, null);
    }

    /** A marketplace reply. */
    AuctionResponse(String impressionId, NetworkModel.Type networkType, TrackingUrls tracking, String advertiserDomain,
                    String creativeId, String campaignId, String demandSource, double pricingValue, boolean hasAd,
                    JSONObject auctionJson, ReturnedAdType adType, TrackingUrls fallbackTracking, String markup) {
        // Leaves pmnJson null, which is what sets it apart from a programmatic reply.
        this(impressionId, networkType, tracking, advertiserDomain, creativeId, campaignId, demandSource, null,
                pricingValue, hasAd, auctionJson, adType, fallbackTracking, markup);
    }

    /** A programmatic (PMN) reply. */
    AuctionResponse(String impressionId, NetworkModel.Type networkType, TrackingUrls tracking, JSONObject pmnJson,
                    double pricingValue, boolean hasAd, JSONObject auctionJson, ReturnedAdType adType,
                    TrackingUrls fallbackTracking, String markup) {
        // Leaves the advertiser domain, creative, campaign and demand source null.
        this(impressionId, networkType, tracking, null, null, null, null, pmnJson, pricingValue, hasAd, auctionJson,
                adType, fallbackTracking, markup);
    }

    /** The ad type number of the reply's header, or -1 when it has none. */
    static int parseAdType(Map<String, String> headers) {
        // A missing header gives null and so a NullPointerException on trim, and text such as
        // "abc" a NumberFormatException; both are caught as RuntimeException and give -1, while "
        // 2 " gives 2.
        try {
            return Integer.parseInt(headers.get(ResponseHeader.AD_TYPE.key).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Whether the reply can be used, and why not. */
    static final class Validation {
        /**
         * Set by the constructor used: the message form is always invalid, the no-argument form
         * always valid with a null message.
         */
        final boolean valid;
        final String message;

        Validation(String message) {
            this.valid = false;
            this.message = message;
        }

        Validation() {
            this.valid = true;
            this.message = null;
        }
    }
}
