/*
 * Runs one auction end to end as a JUnit test under Robolectric, started either by a test runner
 * or through main. The test builds an interstitial placement, an ad unit with no traditional
 * result, a two-model waterfall priced 2.0 and 1.0, and an adapter pool whose names match the
 * models. It hands these to AuctionAgent with a 5 s budget, then prints the result's fields and
 * the analytics lines AnalyticsReporter logged under Logger.TAG.
 */
package com.fyber.fairbid.auction;

import com.example.adnetwork.ExampleNetworkAdapter;
import com.example.exchange.ExampleExchange;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.ExchangeSettings;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.TimeoutProvider;
import com.fyber.fairbid.sdk.placements.Waterfall;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One header-bidding auction under Robolectric: AuctionAgent asks the stand-in exchange for an
 * interstitial, with a programmatic and a marketplace model in the waterfall, and the stand-in
 * adapter fetches the winning bid. Prints the result and the analytics events.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionExample {

    /**
     * Each failure's trace goes to standard error, and the exit code is 0 only when every test
     * passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AuctionExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ExampleExchange exchange = new ExampleExchange();
        // Two pool threads serve as AuctionAgent's executor. The finally block shuts them down,
        // since live non-daemon threads would keep the JVM running.
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
        try {
            Placement placement = new Placement(10, "main", Constants.AdType.INTERSTITIAL);
            MediationRequest request = new MediationRequest(Constants.AdType.INTERSTITIAL, placement.id);
            // The null network result means the unit has no TMN fill, so hasTmnFill returns false.
            AdUnit adUnit = new AdUnit(5, placement, request, null);
            String marketplace = Network.FYBERMARKETPLACE.getCanonicalName();
            // Both models use placement 10 and settings id 1; only the programmatic one has a
            // pmn_placement_id in its instance data.
            Waterfall waterfall = new Waterfall(Arrays.asList(
                    new NetworkModel("adnet", 7, NetworkModel.Type.PROGRAMMATIC_MEDIATION, 1, placement.id,
                            Collections.emptyList(), Collections.singletonMap("pmn_placement_id", "pp-1"), 2.0),
                    new NetworkModel(marketplace, 8, NetworkModel.Type.FYBER_MARKET_PLACE, 1, placement.id,
                            Collections.emptyList(), Collections.emptyMap(), 1.0)), request);
            // Adapters are found by canonical name, so these names must equal the models' names.
            AdapterPool adapters = new AdapterPool(new ExampleNetworkAdapter("adnet", "AdNet"),
                    new ExampleNetworkAdapter(marketplace, "Marketplace"));
            AuctionAgent agent = new AuctionAgent(new TimeoutProvider(5000), waterfall, placement,
                    new ExchangeSettings(1, exchange.endpoint()), Collections.emptyMap(), adapters,
                    new PauseSignal(), executor, new ContextReference(RuntimeEnvironment.getApplication()), null);

            // Waits at most 10 s, which is longer than the 5000 ms auction budget; if the future
            // is not done by then, get throws and the test fails.
            NetworkResult result = agent.requestAuction(adUnit).get(10, TimeUnit.SECONDS);
            System.out.println("fetched: " + result.fetchResult.isSuccess());
            System.out.println("demand source: " + result.demandSource);
            System.out.println("price: " + result.pricingValue);
            System.out.println("impression id: " + result.impressionId);
            System.out.println("tracking: impression " + result.trackingUrls.impressionUrl + ", click "
                    + result.trackingUrls.clickUrl + ", completion " + result.trackingUrls.completionUrl);
            // Only lines that start with "event " are analytics events, and that prefix is cut off
            // before printing.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
                if (item.msg.startsWith("event ")) {
                    System.out.println("analytics: " + item.msg.substring("event ".length()));
                }
            }
        } finally {
            executor.shutdownNow();
            exchange.stop();
        }
    }
}
