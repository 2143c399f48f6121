/*
 * Runs the auction agent end to end against local HTTP exchanges. auction() wires a placement, a
 * waterfall of the current models, exchange settings with an endpoint, an adapter pool, and the
 * shared pause signal and executor into an AuctionAgent, then returns the future from
 * requestAuction. Replies come from ExampleExchange or from serve(), a loopback server that
 * answers with a fixed status, headers and body after a delay. Test adapters record the fetch
 * options they receive and can return preset fetch or start futures. Results are checked on the
 * NetworkResult, on the failure cause, and on tagged log lines found with logged().
 */
package com.fyber.fairbid.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.adnetwork.ExampleNetworkAdapter;
import com.example.exchange.ExampleExchange;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.ExchangeSettings;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.TimeoutProvider;
import com.fyber.fairbid.sdk.placements.Waterfall;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class AuctionAgentTest {
    /**
     * The same canonical name is used for the marketplace adapter and its model, so the pool and
     * the waterfall match on it.
     */
    private static final String MARKETPLACE = Network.FYBERMARKETPLACE.getCanonicalName();
    /**
     * Shared tracking fragment spliced into PMN replies. It includes click_url because
     * tmnReplyNeedsALocalTmnFill shows a reply without one fails with "Missing tracking click
     * url".
     */
    private static final String TRACKING = "\"tracking\":{\"impression_url\":\"i\",\"click_url\":\"c\",\"completion_url\":\"done\"}";
    /**
     * Four threads serve the auction work; tearDown shuts them down with shutdownNow.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * The pause signal is shared with every agent built here. pausedWorkWaitsForResume pauses it
     * before starting an auction.
     */
    private final PauseSignal pauseSignal = new PauseSignal();
    /**
     * Programmatic mediation model for adnet. Its pmn_placement_id "pp-1" must reach the adapter's
     * fetch options. JUnit builds a new test instance per method, so changing fetchTimeoutMillis
     * in one test does not carry over to others.
     */
    private final NetworkModel pmnModel = new NetworkModel("adnet", 7, NetworkModel.Type.PROGRAMMATIC_MEDIATION, 1, 10,
            Collections.emptyList(), Collections.singletonMap("pmn_placement_id", "pp-1"), 2.0);
    private final NetworkModel marketModel = new NetworkModel(MARKETPLACE, 8, NetworkModel.Type.FYBER_MARKET_PLACE, 1, 10,
            Collections.emptyList(), Collections.emptyMap(), 1.0);
    /**
     * auction() reads this list when it is called, so tests reassign it before calling auction().
     */
    private List<NetworkModel> models = Arrays.asList(pmnModel, marketModel);
    /**
     * Stays null unless a test builds a local TMN fill. It is passed into the AdUnit, and the TMN
     * reply path returns this same instance.
     */
    private NetworkResult tmnResult;
    /**
     * Kept so a test can check that the marketplace adapter received this exact ad unit.
     */
    private AdUnit adUnit;

    /** An adapter that keeps what it was asked to fetch, and may answer with a given fetch or start. */
    static class TestAdapter extends ExampleNetworkAdapter {
        /**
         * Holds the options from the latest fetch call. It is set before any reply is chosen, so
         * it is filled in even when fetchReply fails.
         */
        FetchOptions fetched;
        SettableFuture<FetchResult> fetchReply;
        SettableFuture<Boolean> startReply;

        TestAdapter(String name) {
            // The second argument is the upper-cased name, for example ADNET for adnet.
            // pmnReplyIsFetchedByTheNamedAdapter expects the demand source "ADNET bidder".
            super(name, name.toUpperCase());
        }

        @Override
        public SettableFuture<Boolean> start() {
            // A null startReply means the inherited ExampleNetworkAdapter behaviour is used; the
            // banner test sets a failing one.
            return startReply != null ? startReply : super.start();
        }

        @Override
        public SettableFuture<FetchResult> fetch(FetchOptions options) {
            fetched = options;
            return fetchReply != null ? fetchReply : super.fetch(options);
        }
    }

    private final TestAdapter adnet = new TestAdapter("adnet");
    private final TestAdapter marketplace = new TestAdapter(MARKETPLACE);

    @After
    public void tearDown() {
        servers.forEach(server -> server.stop(0));
        executor.shutdownNow();
        // The endpoint property is JVM-wide, so it is cleared to keep the override from reaching
        // later tests.
        System.clearProperty("fairbid.exchange.endpoint");
    }

    /** An exchange that answers every request with this reply, after the delay. */
    private String serve(int status, String body, long delayMillis, String... headers) throws IOException {
        // Binding port 0 on the loopback address lets the system pick a free port; the URL
        // returned at the end reads that port back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The handler waits the given delay before replying. If interrupted, it returns
                // without sending anything.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                return;
            }
            // headers holds alternating names and values, so ("x-ad-type", "3") adds one header.
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, a length of -1 means no body, while 0 would mean chunked. An empty
            // body, as in the 204 case, therefore sends headers only.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private String pmnReply(String network, String markup) throws IOException {
        // A successful PMN reply with pricing 4.5, the given markup, pmn_id naming the network
        // whose adapter should fetch, the shared tracking URLs, and the headers x-ad-type 3 and
        // session id s-1.
        return serve(200, "{\"auction\":{\"pricing_value\":4.5},\"ad\":{\"markup\":\"" + markup + "\"},\"pmn\":{\"pmn_id\":\""
                + network + "\"}," + TRACKING + "}", 0, "x-ad-type", "3", "x-session-id", "s-1");
    }

    private SettableFuture<NetworkResult> auction(Constants.AdType type, String endpoint, long budget, NetworkAdapter... adapters) {
        Placement placement = new Placement(10, "main", type);
        MediationRequest request = new MediationRequest(type, 10);
        // A new AdUnit is built per auction with the current tmnResult. Placement and request both
        // use id 10.
        adUnit = new AdUnit(5, placement, request, tmnResult);
        // budget goes into TimeoutProvider. In exchangeFailuresFailTheAuctionAndAreReported, 300
        // ms against a 1500 ms server delay produces the timeout failure.
        return new AuctionAgent(new TimeoutProvider(budget), new Waterfall(models, request), placement,
                new ExchangeSettings(1, endpoint), Collections.singletonMap("level", 3), new AdapterPool(adapters),
                pauseSignal, executor, new ContextReference(RuntimeEnvironment.getApplication()), null)
                .requestAuction(adUnit);
    }

    private NetworkResult result(SettableFuture<NetworkResult> future) throws Exception {
        // The five-second bound turns a hung auction into a test failure instead of a blocked run.
        return future.get(5, TimeUnit.SECONDS);
    }

    /**
     * Returns the cause of the ExecutionException. A successful auction raises AssertionError. If
     * get itself times out, its own TimeoutException propagates, which differs from a
     * TimeoutException returned as the cause.
     */
    private Throwable failure(SettableFuture<NetworkResult> future) throws Exception {
        try {
            future.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("the auction did not fail");
    }

    /** Whether a line of the log holds all these parts. */
    private static boolean logged(String... parts) {
        // Only messages logged under Logger.TAG are searched, and every part must appear in the
        // same message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            if (Arrays.stream(parts).allMatch(item.msg::contains)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pmnReplyIsFetchedByTheNamedAdapter() throws Exception {
        ExampleExchange exchange = new ExampleExchange();
        try {
            // The ExampleExchange reply is expected to name adnet, so adnet fetches while the
            // marketplace adapter stays unused.
            NetworkResult result = result(auction(Constants.AdType.INTERSTITIAL, exchange.endpoint(), 5000, adnet, marketplace));
            assertTrue(result.fetchResult.isSuccess());
            assertEquals("ADNET bidder", result.demandSource);
            assertEquals(3.0, result.pricingValue, 0);
            assertTrue(result.trackingUrls.impressionUrl.endsWith("/impression"));
            assertEquals("pp-1", adnet.fetched.pmnAd.placementId);
            assertTrue(adnet.fetched.headerBidding);
            assertEquals(36, result.impressionId.length());
            assertTrue(logged("event PMN_LOAD_SUCCESS"));
        } finally {
            exchange.stop();
        }
    }

    @Test
    public void marketplaceReplyCarriesTheHeadersAndTheAdRequest() throws Exception {
        models = Collections.singletonList(marketModel);
        ExampleExchange exchange = new ExampleExchange();
        // The settings endpoint points at an unused port, yet success is expected, so this
        // property must take precedence over it.
        System.setProperty("fairbid.exchange.endpoint", exchange.endpoint());
        try {
            NetworkResult result = result(auction(Constants.AdType.REWARDED, "http://localhost:9/unused", 5000, adnet, marketplace));
            assertTrue(result.fetchResult.isSuccess());
            assertEquals("advertiser.example", result.advertiserDomain);
            assertEquals("campaign-1", result.campaignId);
            assertTrue(result.creativeId.startsWith("creative-"));
            assertEquals("Example Exchange", result.demandSource);
            // The marketplace result is expected to carry an empty impression URL but a completion
            // URL from the exchange.
            assertEquals("", result.trackingUrls.impressionUrl);
            assertTrue(result.trackingUrls.completionUrl.endsWith("/completion"));
            assertSame(adUnit, marketplace.fetched.mediationAdRequest.adUnit);
            assertTrue(marketplace.fetched.adMarkupResponse.markup.contains("Example ad"));
            // A second auction is run because, as exchangeFillIsReportedForTheReadySource shows,
            // the first auction does not log EXCHANGE_FILL.
            result(auction(Constants.AdType.REWARDED, "http://localhost:9/unused", 5000, adnet, marketplace));
            assertTrue(logged("event EXCHANGE_FILL", "network=" + MARKETPLACE));
        } finally {
            exchange.stop();
        }
    }

    @Test
    public void tmnReplyNeedsALocalTmnFill() throws Exception {
        models = Collections.singletonList(new NetworkModel("tmnnet", 9, NetworkModel.Type.TRADITIONAL_MEDIATION, 1, 10,
                Collections.emptyList(), Collections.emptyMap(), 1.5));
        ExampleExchange exchange = new ExampleExchange();
        try {
            // With only a traditional mediation model and no tmnResult, a TMN reply fails. Once
            // tmnResult is set, that same instance becomes the result, with an impression id and
            // click URL filled in.
            assertEquals("Auction replied with a TMN fill but there is no local TMN fill",
                    failure(auction(Constants.AdType.INTERSTITIAL, exchange.endpoint(), 5000, adnet)).getMessage());
            tmnResult = new NetworkResult.Builder(null, FetchResult.success()).build();
            NetworkResult result = result(auction(Constants.AdType.INTERSTITIAL, exchange.endpoint(), 5000, adnet));
            assertSame(tmnResult, result);
            assertEquals(36, result.impressionId.length());
            assertTrue(result.trackingUrls.clickUrl.endsWith("/click"));
        } finally {
            exchange.stop();
        }
        // A reply with ad type header 14 whose tracking lacks click_url fails validation.
        String noClick = serve(200, "{\"tracking\":{\"impression_url\":\"i\"}}", 0, "x-ad-type", "14");
        assertEquals("Missing tracking click url", failure(auction(Constants.AdType.INTERSTITIAL, noClick, 5000, adnet)).getMessage());
    }

    @Test
    public void exchangeFailuresFailTheAuctionAndAreReported() throws Exception {
        // A 204 with an empty body counts as no fill: the message names the status, a no-fill line
        // is logged, and no server error event is logged.
        assertTrue(failure(auction(Constants.AdType.INTERSTITIAL, serve(204, "", 0), 5000, adnet)).getMessage().contains("204"));
        assertTrue(logged("Auction finished with no fill for INTERSTITIAL"));
        assertFalse(logged("FAIRBID_AUCTION_SERVER_ERROR"));

        // A 500 is reported as a server error event carrying the status code.
        failure(auction(Constants.AdType.INTERSTITIAL, serve(500, "oops", 0), 5000, adnet));
        assertTrue(logged("event FAIRBID_AUCTION_SERVER_ERROR", "status_code=500"));

        // A 200 whose body is not JSON fails with a JSONException as the cause of the returned
        // error and logs reason=parse.
        assertTrue(failure(auction(Constants.AdType.INTERSTITIAL, serve(200, "not json", 0), 5000, adnet)).getCause() instanceof JSONException);
        assertTrue(logged("reason=parse"));

        // The server waits 1500 ms against a 300 ms budget, so the auction fails with
        // TimeoutException and logs reason=tta.
        assertTrue(failure(auction(Constants.AdType.INTERSTITIAL, serve(200, "{}", 1500, "x-ad-type", "3"), 300, adnet)) instanceof TimeoutException);
        assertTrue(logged("event FAIRBID_AUCTION_FAILURE", "reason=tta"));
    }

    @Test
    public void incompleteRepliesFailValidation() throws Exception {
        // Validation runs in this order: an unknown ad type header, then a missing ad markup, then
        // a missing auction object. A type 3 reply with an empty auction object fails only while
        // being parsed.
        assertEquals("There was an error retrieving the ad type from the response",
                failure(auction(Constants.AdType.INTERSTITIAL, serve(200, "{}", 0, "x-ad-type", "99"), 5000, adnet)).getMessage());
        assertEquals("Missing 'markup' key from the response",
                failure(auction(Constants.AdType.INTERSTITIAL, serve(200, "{}", 0, "x-ad-type", "1"), 5000, adnet)).getMessage());
        assertEquals("Missing 'auction' key from the response", failure(auction(Constants.AdType.INTERSTITIAL,
                serve(200, "{\"ad\":{\"markup\":\"m\"}}", 0, "x-ad-type", "1"), 5000, adnet)).getMessage());
        assertTrue(failure(auction(Constants.AdType.INTERSTITIAL, serve(200, "{\"ad\":{\"markup\":\"m\"},\"auction\":{}}",
                0, "x-ad-type", "3"), 5000, adnet)) instanceof JSONException);
        assertTrue(logged("reason=parse"));
    }

    @Test
    public void missingAdapterOrWaterfallModelFailsTheAuction() throws Exception {
        // The reply names ghost, which matches no adapter in the pool.
        assertEquals("processExchangeAdResponseProgrammatic cannot find PMN adapter for ghost",
                failure(auction(Constants.AdType.INTERSTITIAL, pmnReply("ghost", "m"), 5000, adnet)).getMessage());
        models = Collections.singletonList(marketModel);
        // The adnet adapter exists, but models holds no adnet entry, so the waterfall lookup fails
        // and logs AUCTION_PMN_ADAPTER_FAILURE.
        assertEquals("There was an issue retrieving the proper network configuration from the waterfall",
                failure(auction(Constants.AdType.INTERSTITIAL, pmnReply("adnet", "m"), 5000, adnet)).getMessage());
        assertTrue(logged("event AUCTION_PMN_ADAPTER_FAILURE"));
        models = Collections.singletonList(pmnModel);
        // The marketplace adapter is in the pool but its model is not in models, and a type 1
        // reply still fails with this message.
        assertEquals("Exchange adapter is missing", failure(auction(Constants.AdType.INTERSTITIAL,
                serve(200, "{\"ad\":{\"markup\":\"m\"},\"auction\":{}}", 0, "x-ad-type", "1"), 5000, adnet, marketplace)).getMessage());
    }

    @Test
    public void failedOrTimedOutFetchStillCompletesTheAuction() throws Exception {
        adnet.fetchReply = SettableFuture.create();
        // A fetch that completes with NO_FILL does not fail the auction; the result carries the
        // failed fetch instead.
        adnet.fetchReply.set(new FetchResult(RequestFailure.NO_FILL, "none"));
        NetworkResult failed = result(auction(Constants.AdType.INTERSTITIAL, pmnReply("adnet", "m"), 5000, adnet));
        assertEquals(RequestFailure.NO_FILL, failed.fetchResult.fetchFailure.errorType);
        assertTrue(logged("event PMN_LOAD_FAILURE"));

        adnet.fetchReply = SettableFuture.create();
        // A fetch future that fails with an exception is turned into a SKIPPED fetch failure that
        // keeps the exception message.
        adnet.fetchReply.setException(new IllegalStateException("adapter crashed"));
        NetworkResult crashed = result(auction(Constants.AdType.INTERSTITIAL, pmnReply("adnet", "m"), 5000, adnet));
        assertEquals(RequestFailure.SKIPPED, crashed.fetchResult.fetchFailure.errorType);
        assertEquals("adapter crashed", crashed.fetchResult.fetchFailure.errorMessage);

        adnet.fetchReply = SettableFuture.create();
        // The reply future is never completed, so the 200 ms fetch timeout turns it into a SKIPPED
        // failure whose message starts with "Timed out".
        pmnModel.fetchTimeoutMillis = 200;
        NetworkResult timedOut = result(auction(Constants.AdType.INTERSTITIAL, pmnReply("adnet", "m"), 5000, adnet));
        assertEquals(RequestFailure.SKIPPED, timedOut.fetchResult.fetchFailure.errorType);
        assertTrue(timedOut.fetchResult.fetchFailure.errorMessage.startsWith("Timed out"));
        assertTrue(logged("event PMN_LOAD_TIMEOUT"));
    }

    @Test
    public void bannerAdaptersStartBeforeTheyFetch() throws Exception {
        assertTrue(result(auction(Constants.AdType.BANNER, pmnReply("adnet", "m"), 5000, adnet)).fetchResult.isSuccess());
        // For banners the adapter is started before fetching. A failed start fails the whole
        // auction with a TimeoutException whose message names the adapter.
        adnet.startReply = SettableFuture.create();
        adnet.startReply.setException(new IllegalStateException("no start"));
        Throwable error = failure(auction(Constants.AdType.BANNER, pmnReply("adnet", "m"), 5000, adnet));
        assertTrue(error instanceof TimeoutException);
        assertTrue(error.getMessage().contains("while starting adapter adnet for banners"));
    }

    @Test
    public void pausedWorkWaitsForResume() throws Exception {
        pauseSignal.pause();
        SettableFuture<NetworkResult> future = auction(Constants.AdType.INTERSTITIAL, pmnReply("adnet", "m"), 5000, adnet);
        // The 200 ms sleep gives the paused auction time to finish if the pause were ignored; it
        // must still be pending.
        Thread.sleep(200);
        assertFalse(future.isDone());
        pauseSignal.resume();
        assertTrue(result(future).fetchResult.isSuccess());
    }

    @Test
    public void exchangeFillIsReportedForTheReadySource() throws Exception {
        result(auction(Constants.AdType.INTERSTITIAL, pmnReply("adnet", "m"), 5000, adnet, marketplace));
        // The log is not cleared between the first two auctions, so EXCHANGE_FILL is absent after
        // the first and present after the second. The 500 cases then report has_response=false
        // only while the marketplace adapter is in the pool.
        assertFalse(logged("event EXCHANGE_FILL"));
        result(auction(Constants.AdType.INTERSTITIAL, pmnReply("adnet", "m"), 5000, adnet, marketplace));
        assertTrue(logged("event EXCHANGE_FILL", "network=adnet", "has_response=true"));
        ShadowLog.clear();
        failure(auction(Constants.AdType.INTERSTITIAL, serve(500, "", 0), 5000, adnet, marketplace));
        assertTrue(logged("event EXCHANGE_FILL", "network=adnet", "has_response=false"));
        ShadowLog.clear();
        failure(auction(Constants.AdType.INTERSTITIAL, serve(500, "", 0), 5000, adnet));
        assertFalse(logged("event EXCHANGE_FILL"));
    }
}
