/*
 * Runs one header-bidding auction for a placement and exposes its outcome as a single future of
 * NetworkResult. requestAuction gathers the waterfall's active programmatic networks, posts a JSON
 * auction request, and waits on the calling thread, within a time budget that counts from the
 * start of the call, for the exchange's reply. The reply's ad-type header decides the path: a TMN
 * answer confirms the ad unit's local fill, while PMN and marketplace answers are validated,
 * matched to a waterfall model and adapter, and fetched through startNetworkRequest. Every
 * failure, timeout or fetch outcome is funneled into resultFuture, which the comment at the
 * timeout catch treats as set-once, so the first completion wins. Analytics events are sent along
 * each branch, and deliverFill reports whichever exchange or PMN adapter is already ready.
 */
package com.fyber.fairbid.auction;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.FutureUtils;
import com.fyber.fairbid.common.concurrency.PausableRunnable;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.http.body.JsonRequestBody;
import com.fyber.fairbid.http.request.HttpRequest;
import com.fyber.fairbid.http.request.HttpRequestTask;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.marketplace.MarketplaceAuctionResponse;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.TrackingUrls;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.analytics.AnalyticsReporter;
import com.fyber.fairbid.mediation.display.DisplayResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNEventData;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.ads.AuctionAdRequest;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.ExchangeSettings;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.TimeoutProvider;
import com.fyber.fairbid.sdk.placements.Waterfall;
import com.fyber.inneractive.sdk.network.EventType;
import com.fyber.inneractive.sdk.network.ResponseHeader;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class performing the header-bidding auction
 */
public final class AuctionAgent {

    final Placement placement;
    /**
     * Wall-clock time at which resultFuture completed, written by the listener that requestAuction
     * registers; it stays 0 until then.
     */
    public long completedAt;
    private final Map<String, Object> extraParams;
    private final Waterfall waterfall;
    private final AdapterPool adapterPool;
    /**
     * Handed to the PausableRunnable built in startNetworkRequest, which runs the adapter start
     * and fetch steps.
     */
    private final PauseSignal pauseSignal;
    final AuctionLogger logger;
    private final ExchangeSettings settings;
    /**
     * When true, the builder passed on to MarketplaceAuctionResponse is the one returned by
     * withExtendedRequest(); the request that is actually sent is built before that choice.
     */
    private final boolean useExtendedRequest;
    private final Utils.FetchListener fetchListener;
    @NonNull
    final ScheduledExecutorService executor;
    @NonNull
    SettableFuture<NetworkResult> resultFuture = SettableFuture.create();
    @Nullable
    private ContextReference contextReference;
    @NonNull
    private TimeoutProvider timeoutProvider;
    /**
     * Start of the time budget, set in requestAuction before the first getTimeoutMillis call;
     * while it is still 0, the remaining-time formula would give a large negative value.
     */
    private long startedAt;

    public AuctionAgent(
            boolean useExtendedRequest,
            @NonNull TimeoutProvider timeoutProvider,
            Waterfall waterfall,
            @NonNull Placement placement,
            ExchangeSettings settings,
            Map<String, Object> extraParams,
            AdapterPool adapterPool,
            PauseSignal pauseSignal,
            ScheduledExecutorService executor,
            @Nullable ContextReference contextReference,
            Utils.FetchListener fetchListener) {
        this.useExtendedRequest = useExtendedRequest;
        this.timeoutProvider = timeoutProvider;
        this.waterfall = waterfall;
        this.placement = placement;
        this.settings = settings;
        this.extraParams = extraParams;
        this.adapterPool = adapterPool;
        this.pauseSignal = pauseSignal;
        this.executor = executor;
        this.contextReference = contextReference;
        this.fetchListener = fetchListener;
        // The logger receives this agent, so it must be created last, once every field it might
        // read has already been assigned.
        this.logger = new AuctionLogger(placement.id, placement.adType, this);
    }

    public AuctionAgent(
            @NonNull TimeoutProvider timeoutProvider,
            Waterfall waterfall,
            Placement placement,
            ExchangeSettings settings,
            Map<String, Object> extraParams,
            AdapterPool adapterPool,
            PauseSignal pauseSignal,
            ScheduledExecutorService executor,
            @Nullable ContextReference contextReference,
            Utils.FetchListener fetchListener) {
        // Convenience constructor that disables the extended request and otherwise forwards every
        // argument unchanged.
        this(false,
                timeoutProvider,
                waterfall,
                placement,
                settings,
                extraParams,
                adapterPool,
                pauseSignal,
                executor,
                contextReference,
                fetchListener);
    }

    /**
     * Blocks the caller for at most the remaining budget while the exchange replies, then either
     * completes resultFuture directly or starts a network fetch and returns. The returned future
     * may therefore still be pending, and it completes later from the fetch listener or from the
     * timeout.
     */
    @NonNull
    public final SettableFuture<NetworkResult> requestAuction(@NonNull final AdUnit adUnit) {
        // Runs on any completion, whether success or exception, so completedAt records when the
        // auction ended regardless of outcome.
        resultFuture.addListener(new SettableFuture.Listener() {
            @Override
            public final void onComplete(Object result, Throwable error) {
                // Capture the completed time
                completedAt = System.currentTimeMillis();
            }
        }, executor);

        logger.log("go");
        // Must be set before getTimeoutMillis is first called, because both the overall timeout
        // below and the wait for the reply are measured from this instant.
        startedAt = System.currentTimeMillis();


        // Right after startedAt is set this is almost the full provider timeout. For example, a
        // 3000 ms timeout gives roughly 3000 here.
        long timeoutMillis = getTimeoutMillis();
        logger.log("setting timeout for %d millis", timeoutMillis);
        // Fail the auction if it does not complete within the timeout
        FutureUtils.withTimeout(resultFuture, executor, timeoutMillis, TimeUnit.MILLISECONDS).addListener(new SettableFuture.Listener<NetworkResult>() {
            @Override
            public final void onComplete(NetworkResult result, Throwable error) {
                // Whichever way the timed wrapper completes, this tries to fail resultFuture.
                // Because of set-once completion, it only changes the outcome if nothing else has
                // completed the auction first.
                resultFuture.setException(new TimeoutException("Auction timed out"));
            }
        }, executor);


        // First, compute the list of active programmatic networks
        List<PMNNetworkInfo> activePMNs = new ArrayList<>();
        // Only PMNNetworkAdapter instances that return non-null network info are sent as active
        // PMNs. Models with no adapter in the pool are skipped silently, and any other adapter
        // type is logged and left out.
        for (NetworkModel networkModel : waterfall.networkModels) {
            NetworkAdapter networkAdapter = adapterPool.getAdapter(networkModel.name);
            if (networkAdapter != null) {
                if (networkAdapter instanceof PMNNetworkAdapter) {
                    PMNNetworkInfo pmnInfo = ((PMNNetworkAdapter) networkAdapter).getPMNNetworkInfo(networkModel, placement.adType);
                    if (pmnInfo != null) {
                        activePMNs.add(pmnInfo);
                    }
                } else {
                    logger.log("NetworkModel[ " + networkModel.name + "] is defined as PMN, but does not support it!");
                }
            }
        }

        //Build request.
        final AuctionRequestBuilder requestBuilder = new AuctionRequestBuilder()
                .setContext(contextReference)
                .addAppInfo()
                .addDeviceInfo()
                .addConnectionInfo()
                .addSdkInfo()
                .setIds(placement.name, settings.id)
                .addAuctionParams(adUnit, waterfall.networkModels, extraParams, activePMNs);
        // The body is taken from the base builder here, so the extended variant chosen on the next
        // line never changes what is sent.
        JsonRequestBody requestBody = new JsonRequestBody(requestBuilder.requestJson);

        final AuctionRequestBuilder responseRequestBuilder = useExtendedRequest ? requestBuilder.withExtendedRequest() : requestBuilder;
        // Make the actual request
        String endpoint = System.getProperty("fairbid.exchange.endpoint");
        if (TextUtils.isEmpty(endpoint)) {
            endpoint = settings.endpoint;
        }


        // Handed to ExchangeCallback, and the wait below relies on that callback to complete it.
        // The callback's statusCode and error fields are also read later to classify failures.
        final SettableFuture<ExchangeResponse> exchangeRawResult = SettableFuture.create();

        ExchangeCallback callback = new ExchangeCallback(exchangeRawResult);
        Logger.debug("Requesting " + placement.adType.toString().toLowerCase(Locale.ENGLISH) + " from Example Exchange - " + endpoint);
        // Analytics for the outgoing request, tagged with the ad unit id as a decimal string.
        Map<String, Object> requestParams = AnalyticsReporter.baseParams(adUnit.mediationRequest);
        requestParams.put("ad_unit_id", Integer.toString(adUnit.getAdUnitId()));
        PMNEventData requestEventData = AnalyticsReporter.eventDataFor(adUnit.placement.adType);
        AnalyticsReporter.sendEvent(EventType.FAIRBID_AUCTION_REQUEST, requestParams, requestEventData);

        HttpRequest.Builder httpRequestBuilder = HttpRequest.builder(endpoint);
        httpRequestBuilder.callback = callback;
        HttpRequestTask requestTask = httpRequestBuilder.withBody(requestBody).build();

        // The request runs asynchronously on the executor, while this thread blocks on
        // exchangeRawResult just below.
        executor.submit(requestTask);

        ExchangeResponse response = null;
        try {
            // The wait uses the budget that is left after the request was built, not the full
            // timeout. For example, with 3000 ms configured and 400 ms already spent, it waits at
            // most about 2600 ms.
            response = exchangeRawResult.get(getTimeoutMillis(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            logger.log("Auction request timed out");
            // A timed-out reply is always reported as a "tta" failure, but the dedicated timeout
            // event is sent only if this catch is the one that completed resultFuture.
            AnalyticsReporter.reportAuctionFailure(callback, "tta", adUnit);
            // Only report the timeout if this call completed the result
            if (resultFuture.setException(e)) {
                AnalyticsReporter.reportAuctionTimeout(callback, adUnit);
            }
        } catch (InterruptedException | ExecutionException e) {
            logger.log("Auction - exception performing the request %s", e.getLocalizedMessage());
            AnalyticsReporter.reportAuctionFailure(callback, "exception", adUnit);

            // Status 204 is logged as a no-fill, and the failure handling below still applies to
            // it.
            if (callback.statusCode == 204) {
                Logger.automation("Auction finished with no fill for " + adUnit.placement.adType);
            }

            // True only when this call completed resultFuture, so the analytics below are skipped
            // if the overall timeout or another path already ended the auction.
            boolean completedExceptionally = resultFuture.setException(e);

            // Only report if this call completed the result
            if (completedExceptionally) {
                Throwable cause = e.getCause();

                // A socket timeout two levels down the cause chain counts as an auction timeout
                // rather than a server error.
                if (cause != null && cause.getCause() instanceof SocketTimeoutException) {
                    AnalyticsReporter.reportAuctionTimeout(callback, adUnit);
                    //Server Errors
                } else if (!(callback.statusCode >= 200 && callback.statusCode < 300 && callback.error == null)) {
                    PMNEventData errorEventData = AnalyticsReporter.eventDataFromCallback(callback);
                    Map<String, Object> errorParams = AnalyticsReporter.baseParams(adUnit.mediationRequest);
                    errorParams.put("status_code", callback.statusCode);
                    errorParams.put("ad_unit_id", Integer.toString(adUnit.getAdUnitId()));
                    AnalyticsReporter.sendEvent(EventType.FAIRBID_AUCTION_SERVER_ERROR, errorParams, errorEventData);
                }
            }
        }

        if (response != null) {
            try {
                logger.log("Request success - returned response - %s", response.body.toString());
                // Fill reporting happens before parsing, so it still runs even when the reply
                // later fails validation or parsing.
                deliverFill(response);

                JSONObject responseBody = response.body;
                Map<String, String> headers = response.headers;

                int type = AuctionResponse.parseAdType(headers);

                /*
                 * check we received an ad type
                 * if not then its a waterfall response
                 * if waterfall then fallback to old flow
                 */
                AuctionResponse auctionResponse;
                // fromValue yields null for values it does not know. The PMN type maps to
                // programmatic, any other known type maps to marketplace, and only an unknown raw
                // value of 14 maps to traditional mediation. Every other value leaves the network
                // type null.
                ReturnedAdType adType = ReturnedAdType.fromValue(type);
                NetworkModel.Type receivedNetworkType = null;

                if (adType != null) {
                    if (adType == ReturnedAdType.RETURNED_ADTYPE_PMN) {
                        receivedNetworkType = NetworkModel.Type.PROGRAMMATIC_MEDIATION;
                    } else {
                        receivedNetworkType = NetworkModel.Type.FYBER_MARKET_PLACE;
                    }
                } else if (type == 14) {
                    receivedNetworkType = NetworkModel.Type.TRADITIONAL_MEDIATION;
                }

                TrackingUrls tracking;

                // Every type except marketplace, including a null type, takes all tracking URLs
                // from the body. Marketplace keeps the default impression and click URLs and takes
                // only the completion URL from the response.
                if (receivedNetworkType != NetworkModel.Type.FYBER_MARKET_PLACE) {
                    // Parse the tracking URLs from the response
                    tracking = TrackingUrls.fromJson(responseBody);
                } else {
                    // Default tracking with the completion URL from the response
                    TrackingUrls defaultTracking = TrackingUrls.DEFAULT;
                    tracking = new TrackingUrls(
                            defaultTracking.impressionUrl,
                            defaultTracking.clickUrl,
                            TrackingUrls.fromJson(responseBody).completionUrl);
                }

                String impressionId = headers.get(ResponseHeader.SESSION_ID.key);
                // Missing "auction" or "pricing_value" yields a price of 0.
                double pricingValue = Utils.optJsonObject(responseBody, "auction").optDouble("pricing_value", 0d);

                // A TMN reply carries only the impression id, tracking and price, and the ad
                // markup fields are never read for it.
                if (receivedNetworkType == NetworkModel.Type.TRADITIONAL_MEDIATION) {
                    auctionResponse = new AuctionResponse(impressionId, receivedNetworkType, tracking, pricingValue);
                } else {
                    boolean hasAd = responseBody.has("ad");
                    JSONObject auctionJson = responseBody.optJSONObject("auction");
                    TrackingUrls fallbackTracking = null;

                    JSONObject mediationFallback = responseBody.optJSONObject("mediation_fallback");
                    if (mediationFallback != null) {
                        fallbackTracking = TrackingUrls.fromJson(mediationFallback);
                    }

                    // Missing markup stays null here and is rejected during validation with a
                    // JSONException.
                    String markup = Utils.optJsonObject(responseBody, "ad").optString("markup", null);

                    if (receivedNetworkType == NetworkModel.Type.FYBER_MARKET_PLACE) {

                        String adDomain = headers.get(ResponseHeader.AD_DOMAIN.key);
                        String creativeId = headers.get(ResponseHeader.CREATIVE_ID.key);
                        String campaignId = headers.get(ResponseHeader.CAMPAIGN_ID.key);
                        String demandSource = headers.get(ResponseHeader.AD_NETWORK.key);

                        auctionResponse = new AuctionResponse(impressionId, receivedNetworkType, tracking,
                                adDomain, creativeId, campaignId, demandSource, pricingValue, hasAd, auctionJson, adType,
                                fallbackTracking, markup);
                    } else if (receivedNetworkType == NetworkModel.Type.PROGRAMMATIC_MEDIATION) {
                        JSONObject pmnJson = Utils.optJsonObject(responseBody, "pmn");
                        auctionResponse = new AuctionResponse(impressionId, NetworkModel.Type.PROGRAMMATIC_MEDIATION,
                                tracking, pmnJson, pricingValue, hasAd, auctionJson, adType, fallbackTracking, markup);
                    } else {
                        // A null network type ends up here, and the first validation check then
                        // turns it into the "ad type" error.
                        auctionResponse = new AuctionResponse(); // empty; fails the validation below
                    }
                }

                /*
                 * now we have the initial response parsed
                 * we can start distinguishing the type of request we are going to make
                 */

                AuctionResponse.Validation validation;
                // Check order matters. TMN needs impression and click URLs. Other types first need
                // markup, then "auction", then "ad", and PMN also needs "pmn". A missing markup or
                // pmn throws a JSONException, which is reported as a "parse" failure, while the
                // other checks fail resultFuture with a plain Exception carrying the message.
                if (auctionResponse.networkType == null) {
                    validation = new AuctionResponse.Validation("There was an error retrieving the ad type from the response");
                } else if (auctionResponse.networkType == NetworkModel.Type.TRADITIONAL_MEDIATION) {
                    if (TextUtils.isEmpty(auctionResponse.tracking.impressionUrl)) {
                        validation = new AuctionResponse.Validation("Missing tracking impression url");
                    } else if (TextUtils.isEmpty(auctionResponse.tracking.clickUrl)) {
                        validation = new AuctionResponse.Validation("Missing tracking click url");
                    } else {
                        validation = new AuctionResponse.Validation();
                    }
                } else if (auctionResponse.markup == null) {
                    throw new JSONException("Missing 'markup' key from the response");
                } else if (auctionResponse.auctionJson == null) {
                    validation = new AuctionResponse.Validation("Missing 'auction' key from the response");
                } else if (!auctionResponse.hasAd) {
                    validation = new AuctionResponse.Validation("Missing 'ad' key from the response");
                } else {
                    if (auctionResponse.networkType == NetworkModel.Type.PROGRAMMATIC_MEDIATION && auctionResponse.pmnJson == null) {
                        throw new JSONException("Missing 'pmn' key from the response");
                    }
                    validation = new AuctionResponse.Validation();
                }

                if (validation.valid) {
                    // Automation: print out of new Tracking URLs
                    if (TrackingUrls.DEFAULT != auctionResponse.tracking) {
                        TrackingUrls tracked = auctionResponse.tracking;
                        Logger.automation("[" + adUnit.placement.adType.name() + "] Tracking URLs: impression=" + tracked.impressionUrl + " click=" + tracked.clickUrl + " completion=" + tracked.completionUrl);
                    }

                    if (auctionResponse.networkType == NetworkModel.Type.TRADITIONAL_MEDIATION) {
                        // The auction only confirms a fill already held by the ad unit. With no
                        // local TMN fill, the auction fails.
                        if (adUnit.hasTmnFill()) {
                            adUnit.setTrackingUrls(auctionResponse.tracking);
                            adUnit.setImpressionId(auctionResponse.impressionId);

                            Logger.automation("Auction finished with a TMN fill for " + adUnit.placement.adType);
                            // The ad unit's own network result becomes the auction result, after
                            // the server tracking and impression id have been applied to the unit.
                            resultFuture.set(adUnit.networkResult);
                        } else {
                            resultFuture.setException(new Exception("Auction replied with a TMN fill but there is no local TMN fill"));
                        }
                    } else {
                        // Apply the fallback tracking if present
                        if (auctionResponse.fallbackTracking != null) {
                            adUnit.setTrackingUrls(auctionResponse.fallbackTracking);
                            adUnit.setImpressionId(auctionResponse.impressionId);
                        }

                        // Branching on adType matches branching on the network type here, because
                        // only the PMN ad type was mapped to programmatic mediation.
                        if (auctionResponse.adType == ReturnedAdType.RETURNED_ADTYPE_PMN) {
                            // JSON "pmn" key
                            JSONObject jsonObject = auctionResponse.pmnJson;
                            String markup = auctionResponse.markup;
                            double bidPrice = auctionResponse.pricingValue;

                            PMNAd pmnDataModel = new PMNAd();
                            try {

                                // getString throws if "pmn_id" is missing. The catch below reports
                                // it and rethrows, and the outer handler then fails the auction as
                                // a parse error.
                                pmnDataModel.id = jsonObject.getString("pmn_id");
                                pmnDataModel.markup = markup;
                                pmnDataModel.price = bidPrice;

                                logger.log("processProgrammaticResponse called for : [" + pmnDataModel + "]");

                                // Look up the adapter for 'pmn_id'
                                NetworkAdapter pmnAdapter = adapterPool.getAdapter(pmnDataModel.id);
                                if (pmnAdapter instanceof PMNNetworkAdapter) {
                                    // Find the waterfall model for the PMN adapter
                                    NetworkModel pmnModel = findNetworkModel(pmnAdapter.getCanonicalName());
                                    if (pmnModel != null) {
                                        PMNNetworkInfo pmnNetworkInfo = ((PMNNetworkAdapter) pmnAdapter).getPMNNetworkInfo(pmnModel, placement.adType);
                                        // Missing placement info is only reported. The fetch still
                                        // goes ahead, with pmnDataModel.placementId left unset.
                                        if (pmnNetworkInfo != null) {
                                            pmnDataModel.placementId = pmnNetworkInfo.placementId;
                                            Map<String, Object> pmnParams = AnalyticsReporter.pmnParams(pmnModel, pmnAdapter, adUnit.mediationRequest);
                                            AnalyticsReporter.sendEvent(EventType.AUCTION_PMN_RESPONSE_SUCCESS, pmnParams, null);
                                        } else {
                                            AnalyticsReporter.getInstance().reportPmnResponseFailure(pmnModel, pmnAdapter, adUnit.mediationRequest, "The programmatic network does not have a placement ID to request");
                                        }

                                        //then we can fetch the PMN object
                                        FetchOptions.Builder fetchOptionsBuilder = FetchOptions.builder(pmnModel.name, placement.adType);
                                        fetchOptionsBuilder.smashId = pmnModel.instanceId;
                                        fetchOptionsBuilder.headerBidding = true;
                                        // Setting pmnAd is what makes startNetworkRequest treat
                                        // this fetch as PMN and send the PMN load analytics.
                                        fetchOptionsBuilder.pmnAd = pmnDataModel;
                                        fetchOptionsBuilder.adapterPoolId = placement.id;
                                        FetchOptions fo = fetchOptionsBuilder.build();

                                        DisplayOptions.Builder displayOptionsBuilder = DisplayOptions.builder(placement.adType);
                                        displayOptionsBuilder.adapterPoolId = placement.id;
                                        displayOptionsBuilder.networkModel = pmnModel;
                                        DisplayOptions displayOptions = displayOptionsBuilder.build();

                                        logger.log("processExchangeAdResponseProgrammatic success for network: " + pmnDataModel.id
                                                + " [" + displayOptions.getAdType() + "]");

                                        // For example, an adapter whose marketing name is "Net"
                                        // reports "Net bidder" as its demand source.
                                        String demandSource = pmnAdapter.getMarketingName() + " " + "bidder";

                                        startNetworkRequest(pmnAdapter, pmnModel, fo, displayOptions, adUnit, auctionResponse, demandSource);

                                    } else {
                                        AnalyticsReporter.getInstance().reportPmnAdapterFailure(pmnAdapter, adUnit.mediationRequest, "The waterfall doesn't contain this network as a programmatic one");
                                        logger.log("There was an issue retrieving the proper network configuration from the waterfall");
                                        resultFuture.setException(new Exception("There was an issue retrieving the proper network configuration from the waterfall"));
                                    }
                                } else {
                                    AnalyticsReporter.getInstance().reportPmnAdapterFailure(null, adUnit.mediationRequest, "The programmatic adapter could not be found");
                                    String message = "processExchangeAdResponseProgrammatic cannot find PMN adapter for " + pmnDataModel.id;
                                    logger.log(message);
                                    resultFuture.setException(new Exception(message));
                                }

                            } catch (JSONException e) {
                                AnalyticsReporter.getInstance().reportPmnAdapterFailure(null, adUnit.mediationRequest, "There was a problem parsing the json for a programmatic response");
                                throw e;
                            }
                        } else {

                            // Marketplace flow

                            JSONObject auctionJson = auctionResponse.auctionJson;

                            // The marketplace response gets the chosen request builder and
                            // endpoint in addition to the parsed auction data, and its networkName
                            // selects the waterfall model.
                            MarketplaceAuctionResponse marketPlaceResponse = new MarketplaceAuctionResponse(auctionJson, auctionResponse.pricingValue, auctionResponse.markup,
                                    auctionResponse.adType, headers, responseRequestBuilder, endpoint);

                            NetworkModel networkModel = findNetworkModel(marketPlaceResponse.networkName);

                            // With no matching model, the adapter is treated as missing and the
                            // auction fails below.
                            NetworkAdapter networkAdapter = networkModel == null ? null : adapterPool.getAdapter(networkModel.name);
                            if (networkAdapter != null) {
                                FetchOptions.Builder foBuilder = FetchOptions.builder(networkModel.name, placement.adType);
                                foBuilder.smashId = networkModel.instanceId;
                                foBuilder.headerBidding = true;
                                foBuilder.adMarkupResponse = marketPlaceResponse;
                                foBuilder.adapterPoolId = placement.id;

                                // Only the marketplace adapter receives an AuctionAdRequest built
                                // from the waterfall's mediation request and this ad unit.
                                if (networkAdapter.getCanonicalName().equals(Network.FYBERMARKETPLACE.getCanonicalName())) {
                                    // Only the marketplace adapter gets the mediation ad request
                                    MediationRequest mr = waterfall.mediationRequest;
                                    foBuilder.mediationAdRequest =
                                            new AuctionAdRequest(mr, adUnit);
                                }

                                FetchOptions fetchOptions = foBuilder.build();
                                DisplayOptions displayOptions = buildDisplayOptions(networkModel);

                                logger.log("processExchangeResponse [" + displayOptions.getAdType() + "]");

                                // The demand source comes from the AD_NETWORK response header,
                                // captured when the response was parsed.
                                startNetworkRequest(networkAdapter, networkModel, fetchOptions, displayOptions, adUnit, auctionResponse, auctionResponse.demandSource);

                            } else {
                                resultFuture.setException(new Exception("Exchange adapter is missing"));
                            }
                        }
                    }
                } else {
                    resultFuture.setException(new Exception(validation.message));
                }

            } catch (JSONException e) {
                logger.log("Error parsing the response - %s", e.getLocalizedMessage());
                AnalyticsReporter.reportAuctionFailure(callback, "parse", adUnit);
                resultFuture.setException(e);
            }
        } else {
            // response is null after a timeout or a transport failure. Only a JSON error from the
            // callback is additionally reported as a parse failure.
            if (callback.error instanceof JSONException) {
                AnalyticsReporter.reportAuctionFailure(callback, "parse", adUnit);
            }

            // Fill is reported even when the exchange gave no usable response, and null is passed
            // in place of a response.
            deliverFill(null);
        }

        return resultFuture;
    }

    /**
     * Reports at most one ready source: the marketplace adapter if it is ready for a zero-price
     * exchange model, otherwise the first waterfall PMN adapter that is ready and whose model is
     * programmatic. If the marketplace adapter is not in the pool, nothing is reported at all,
     * PMNs included.
     */
    private void deliverFill(@Nullable ExchangeResponse exchangeResponse) {
        String exchangeSdkNetworkName = Network.FYBERMARKETPLACE.getCanonicalName();
        NetworkAdapter adapter = adapterPool.getAdapter(exchangeSdkNetworkName);

        if (adapter == null) {
            return;
        }

        NetworkModel exchangeNetworkModel = createExchangeModel(0);
        DisplayOptions options = buildDisplayOptions(exchangeNetworkModel);
        boolean exchangeIsReady = adapter.isReady(options);

        if (exchangeIsReady) {
            AnalyticsReporter.reportExchangeFill(exchangeSdkNetworkName, exchangeResponse);
            return;
        }

        for (NetworkModel model : this.waterfall.networkModels) {
            NetworkAdapter candidate = adapterPool.getAdapter(model.name);
            if (!(candidate instanceof PMNNetworkAdapter)) {
                continue;
            }
            PMNNetworkAdapter pmnAdapter = (PMNNetworkAdapter) candidate;

            DisplayOptions displayOptions = buildDisplayOptions(model);

            // isReady is asked before the programmatic flag is checked, and the first match in
            // waterfall order wins.
            if (pmnAdapter.isReady(displayOptions) && model.isProgrammatic()) {
                AnalyticsReporter.reportExchangeFill(model.name, exchangeResponse);
                return;
            }
        }
    }

    @NonNull
    private NetworkModel createExchangeModel(double price) {
        return new NetworkModel(Network.FYBERMARKETPLACE.getCanonicalName(), -1, NetworkModel.Type.FYBER_MARKET_PLACE, settings.id, placement.id, Collections.emptyList(), Collections.emptyMap(), price);
    }

    /**
     * Display options keyed to this placement's adapter pool id, matching the pool id set on the
     * fetch options.
     */
    private DisplayOptions buildDisplayOptions(NetworkModel networkModel) {
        DisplayOptions.Builder builder = DisplayOptions.builder(placement.adType);
        builder.adapterPoolId = placement.id;
        builder.networkModel = networkModel;
        return builder.build();
    }

    /**
     * Waits up to 7 seconds for the adapter to start. Interruption, a start failure and a timeout
     * are all turned into a TimeoutException on resultFuture, and false is returned so the caller
     * skips the fetch.
     */
    final boolean awaitAdapterStart(NetworkAdapter networkAdapter, @NonNull SettableFuture<Boolean> startFuture) {
        try {
            startFuture.get(7, TimeUnit.SECONDS);
            return true;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            String exceptionMessage = String.format(Locale.ENGLISH, "Timeout of %d seconds occurred while starting adapter %s for banners - %s",
                    7,
                    networkAdapter.getCanonicalName(),
                    e.getLocalizedMessage());

            logger.log(exceptionMessage);
            resultFuture.setException(new TimeoutException(exceptionMessage));
            return false;
        }
    }

    @Nullable
    private NetworkModel findNetworkModel(String networkName) {
        for (int i = 0, networksSize = waterfall.networkModels.size(); i < networksSize; i++) {
            NetworkModel model = waterfall.networkModels.get(i);
            if (networkName.equals(model.name)) {
                return model;
            }
        }

        return null;
    }

    /**
     * Starts the adapter when needed, fetches with the model's own timeout, then converts whatever
     * happens into a NetworkResult and sets it on resultFuture. Execution goes through a
     * PausableRunnable bound to pauseSignal and the executor.
     */
    private void startNetworkRequest(@NonNull final NetworkAdapter adapter,
                                     final NetworkModel model,
                                     @NonNull final FetchOptions fetchOptions,
                                     final DisplayOptions displayOptions,
                                     final AdUnit adUnit,
                                     final AuctionResponse auctionResponse,
                                     @Nullable final String demandSource) {

        logger.log("startNetworkRequest called for adapter: " + adapter.getCanonicalName() + "[" + fetchOptions.getAdType() + "]");
        new PausableRunnable(pauseSignal, executor) {
            @Override
            public final void execute() {
                logger.log("startNetworkRequest calling adapter start: " + adapter.getCanonicalName()
                        + "[" + fetchOptions.getAdType() + "]"
                        + " fo = " + fetchOptions
                );

                // Only banners must wait for the adapter to start before fetching, and a failed
                // start ends the request without fetching.
                if (placement.adType == Constants.AdType.BANNER) {
                    SettableFuture<Boolean> startFuture = adapter.start();

                    if (!awaitAdapterStart(adapter, startFuture)) {
                        return;
                    }
                }
                final SettableFuture<FetchResult> future = adapter.fetch(fetchOptions);
                // The per-model fetch timeout is separate from the auction budget, and whichever
                // limit is reached first decides the outcome.
                final SettableFuture<FetchResult> futureWithTimeout =
                        FutureUtils.withTimeout(future, executor, model.fetchTimeoutMillis, TimeUnit.MILLISECONDS);
                // This holds the fetch start time, and the PMN latency is derived from it when the
                // fetch completes.
                final long latencyInMillis = System.currentTimeMillis();
                // True only for fetches built in the PMN branch, which is the only branch that
                // attaches a PMNAd.
                final boolean isPmn = fetchOptions.getPMNAd() != null;

                if (isPmn) {
                    Map<String, Object> pmnParams = AnalyticsReporter.pmnParams(model, adapter, adUnit.mediationRequest);
                    AnalyticsReporter.sendEvent(EventType.PMN_LOAD_REQUEST, pmnParams, null);
                }

                futureWithTimeout.addListener(new SettableFuture.Listener<FetchResult>() {
                    @Override
                    public final void onComplete(FetchResult fetchResult, Throwable error) {

                        // Wraps the raw fetch future rather than the timed one, so the code below
                        // can tell whether the adapter itself finished.
                        final DisplayResult displayResult = new DisplayResult(future, adapter, displayOptions);

                        if (isPmn) {
                            long latency = System.currentTimeMillis() - latencyInMillis;
                            if (fetchResult != null) {
                                if (fetchResult.isSuccess()) {
                                    Map<String, Object> pmnParams = AnalyticsReporter.pmnParams(model, adapter, adUnit.mediationRequest);
                                    pmnParams.put("latency", latency);
                                    AnalyticsReporter.EventSender.send(EventType.PMN_LOAD_SUCCESS, pmnParams, null);
                                } else {
                                    AnalyticsReporter.getInstance().reportPmnLoadFailure(model, adapter, adUnit.mediationRequest, latency, "The fetch was unsuccessful");
                                }
                            } else if (error != null) {
                                // A timed-out wrapper reports a TimeoutException as its cause.
                                // That is sent as a PMN load timeout with latency, while other
                                // errors are sent as load failures carrying the message.
                                if (error.getCause() instanceof TimeoutException) {
                                    Map<String, Object> pmnParams = AnalyticsReporter.pmnParams(model, adapter, adUnit.mediationRequest);
                                    pmnParams.put("latency", latency);
                                    AnalyticsReporter.EventSender.send(EventType.PMN_LOAD_TIMEOUT, pmnParams, null);
                                } else {
                                    AnalyticsReporter.getInstance().reportPmnLoadFailure(model, adapter, adUnit.mediationRequest, latency, "The following error arose when fetching the network: " + error.getMessage());
                                }
                            }
                        }

                        if (fetchResult != null) {
                            if (fetchResult.isSuccess()) {
                                Logger.debug("AuctionAgent - Fetch succeeded for network: " + model.name);
                            } else {
                                Logger.debug("AuctionAgent - Fetch failed for network: " + model.name);
                            }
                        } else if (error != null) {
                            Logger.debug("AuctionAgent" + String.format(" - There was an error while fetching \"%s\" with fo=%s. Error - %s", model.name, fetchOptions, error.getMessage()));
                            // The cause's message becomes the failure message, and the result is
                            // marked failed so it is converted to SKIPPED below.
                            String errorMessage = error.getCause().getMessage();
                            displayResult.failed = true;
                            displayResult.failureMessage = errorMessage;
                        }

                        // Failed maps to SKIPPED with the message. A raw fetch that is not done
                        // maps to the adapter's last fetch failure, or to a TIMEOUT of "Display
                        // timed out" when there is none. Otherwise the raw result is used, with
                        // UNKNOWN if reading it throws.
                        FetchResult finalFetchResult;
                        if (displayResult.failed) {
                            finalFetchResult = new FetchResult(RequestFailure.SKIPPED, displayResult.failureMessage);
                        } else if (!displayResult.fetchFuture.isDone()) {
                            FetchFailure lastFetchFailure = displayResult.adapter.getLastFetchFailure(displayResult.displayOptions);
                            final FetchFailure failure;
                            if (lastFetchFailure != null) {
                                failure = lastFetchFailure;
                            } else {
                                failure = new FetchFailure(RequestFailure.TIMEOUT, "Display timed out");
                            }
                            finalFetchResult = new FetchResult(failure);
                        } else {
                            try {
                                finalFetchResult = displayResult.fetchFuture.get();
                            } catch (Exception e) {
                                finalFetchResult =
                                        new FetchResult(RequestFailure.UNKNOWN, e.getMessage());
                            }
                        }

                        if (finalFetchResult != null && finalFetchResult.isSuccess()) {
                            // The exchange is identified by the model name matching the
                            // marketplace canonical name, and any other network is logged as a PMN
                            // fill.
                            boolean isExchange = Network.FYBERMARKETPLACE.getCanonicalName().equals(displayResult.displayOptions.networkModel.name);
                            String sdk = isExchange ? "Example Exchange" : "PMN";
                            Logger.automation("Auction finished with a " + sdk + " fill for " + displayResult.displayOptions.getAdType());
                        }

                        // Auction metadata such as tracking, price, impression id, advertiser
                        // domain, creative and campaign is attached to the network's result.
                        final NetworkResult networkResult = new NetworkResult.Builder(
                                displayResult, finalFetchResult)
                                .setTrackingUrls(auctionResponse.tracking)
                                .setPricingValue(auctionResponse.pricingValue)
                                .setDemandSource(demandSource)
                                .setImpressionId(auctionResponse.impressionId)
                                .setAdvertiserDomain(auctionResponse.advertiserDomain)
                                .setCreativeId(auctionResponse.creativeId)
                                .setCampaignId(auctionResponse.campaignId)
                                .build();

                        // Both successful and failed fetches complete resultFuture normally here,
                        // so a fetch failure travels inside the FetchResult rather than as an
                        // exception.
                        resultFuture.set(networkResult);

                        logger.log("setAuctionResult finished: %s  - ct: [%s] %s", displayResult.adapter.getCanonicalName(), displayResult.displayOptions.getAdType(), !displayResult.failed ? "success" : "failed: " + displayResult.failureMessage);
                    }
                }, executor);
            }
        }.run();
    }

    private long getTimeoutMillis() {
        // Remaining budget, which can be negative. For example, with startedAt = 10,000, a timeout
        // of 3000 and now = 10,800, it returns 2200.
        return startedAt + timeoutProvider.getTimeoutMillis() - System.currentTimeMillis();
    }
}
