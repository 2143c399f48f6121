/*
 * Checks the analytics events LManager sends for config loading, ad loading, showing and logging,
 * run under Robolectric. JMData keeps each sent event in its static events list, and every
 * assertion reads that list back. setUp resets LManager's init flag, empties the list and points
 * JDAdMasterManager's config URL at a local JSON file before calling setUpLogger again, so each
 * test starts with only the config event. The tests call the lifecycle methods in the order a load
 * and show make them and check each event's params, along with the per-unit status in
 * JDAdMasterManager.adsQueue. LManager keeps this state in static fields, so a test that changes a
 * flag must reset it.
 */
package com.mopub.jlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.jdtech.jmdata.JMData;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.AdResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LManagerTest {
    /**
     * Every response built here carries this click URL. Its r parameter holds URL-encoded price
     * pairs, and the tests expect bid_price 1.5 and charge_price 1.2 to be read from it, while
     * asc_price reads as null.
     */
    private static final String CLICK = "https://click.example/c?r=bid_price%3D1.5%26charge_price%3D1.2%26asc_price%3D1.1";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, setUpLogger would see the init from the previous test and skip its
        // config load and event.
        LManager.hadInit = false;
        JMData.events.clear();
        // The config is fetched from this URL, so a local file gives a fixed rule set; the
        // otherEvents test points it at a file that does not exist to force the failure event.
        JDAdMasterManager.DEFAULT_SERVER_STRING = new File("stubs/jdad-config.json").toURI().toString();
        LManager.setUpLogger(app, "uid-1", "puid-1", "12", "34");
    }

    /**
     * Extras are read as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static AdResponse response(String network, String className, String... extras) {
        Map<String, String> serverExtras = new HashMap<>();
        for (int i = 0; i < extras.length; i += 2) {
            serverExtras.put(extras[i], extras[i + 1]);
        }
        return new AdResponse("unit", network, className, serverExtras, CLICK);
    }

    private static AdResponse ironSource() {
        // LManager names this response "ironsource" with placement "app1-0", which joins
        // applicationKey and instanceId.
        return response("ironsource", "com.mopub.mobileads.IronSourceRewardedVideo", "applicationKey", "app1", "instanceId", "0");
    }

    private static JSONObject params(String event) throws Exception {
        // Scans from the newest entry, so a repeated event such as MopubClosePlayAd yields its
        // latest params. If no event matches, the AssertionError fails the test.
        for (int i = JMData.events.size() - 1; i >= 0; i--) {
            if (JMData.events.get(i).getString("event").equals(event)) {
                return JMData.events.get(i).getJSONObject("params");
            }
        }
        throw new AssertionError("no event " + event);
    }

    @Test
    public void setUpLoggerInitialisesOnceAndKeepsIds() throws Exception {
        assertEquals("uid-1", LManager.currentUid);
        assertEquals("puid-1", LManager.currentPuid);
        // cgi is the two ids joined with an underscore: "12" and "34" give "12_34".
        assertEquals("12_34", LManager.cgi);
        assertEquals(app.getPackageName(), LManager.pn);
        assertEquals("default-rule", params("MopubGetConfigSucc").getString("ruleName"));
        assertEquals("puid-1", JMData.events.get(0).getString("puid"));
        assertTrue(JDAdMasterManager.FirstStartRefreshTs > 0);

        // A second setup replaces the puid and cgi but keeps the first uid and sends no new event.
        // The size check of 1 shows that the only event so far is the config event from setUp.
        LManager.setUpLogger(app, "uid-2", "puid-2", "56", "78", true);
        assertEquals("uid-1", LManager.currentUid);
        assertEquals("puid-2", LManager.currentPuid);
        assertEquals("56_78", LManager.cgi);
        assertEquals(1, JMData.events.size());
        LManager.sendEvent("probe", new HashMap());
        // cpid is still "12" from the first setup, so the analytics configuration is not rebuilt
        // by the second call.
        assertEquals("12", JMData.events.get(1).getString("cpid"));

        LManager.SetUpContext(app);
        assertEquals(app, LManager.getContext());
        assertFalse(LManager.isSendEvenBySDK());
        // When sendEventBySDk is set, sendEvent calls the reflected class and method. Pointing
        // them at onCustomEvent below lets the test capture the call.
        LManager.aClassErawowPlaySDKManager = LManagerTest.class;
        LManager.aMethodOnCustomEvent = LManagerTest.class.getMethod("onCustomEvent", Context.class, String.class, Map.class);
        LManager.sendEventBySDk = true;
        try {
            LManager.sendEvent("probe", new HashMap());
        } finally {
            LManager.sendEventBySDk = false;
        }
        assertEquals(Arrays.asList(app, "probe"), customEvent);
    }

    /**
     * Holds the context and event type from the most recent onCustomEvent call.
     */
    private static List<Object> customEvent;

    /** The custom event SDK's onCustomEvent, as SetUpContext looks it up. */
    public static void onCustomEvent(Context context, String type, Map data) {
        customEvent = Arrays.asList(context, type);
    }

    @Test
    public void loadEventsCarryTimeWaterfallAndAdapterFailures() throws Exception {
        LManager.MopubStartLoadAd(LManager.AD_TYPE_VIDEO, "unit", "uuid-1");
        assertEquals("uuid-1", params("MopubStartLoadAd").getString("adLoadingId"));
        // The waterfall event lists each response as network-placement, in the order given.
        LManager.MopubNetReturnLoadAd(LManager.AD_TYPE_VIDEO, "unit", Arrays.asList(ironSource(),
                response("facebook", "com.mopub.mobileads.FacebookRewardedVideo", "placement_id", "fb1")));
        assertEquals("[ironsource-app1-0, facebook-fb1]", params("MopubNetReturnLoadAd").getString("waterfall"));
        // Each delivered response raises the waterfall level, so two deliveries give
        // waterfallLevel 2 in the success event.
        LManager.deliverResponse(ironSource());
        LManager.deliverResponse(ironSource());
        // Adapter errors are collected in arrival order, which puts "unity" at index 1 of
        // adapterFailure.
        LManager.deliverAdapterError("unit", new JSONObject().put("network", "facebook"));
        LManager.deliverAdapterError("unit", new JSONObject().put("network", "unity"));
        LManager.MopubSuccLoadAd(LManager.AD_TYPE_VIDEO, "unit", ironSource());
        JSONObject success = params("MopubSuccLoadAd");
        assertEquals(2, success.getInt("waterfallLevel"));
        assertEquals("ironsource-app1-0", success.getString("loadingSucc"));
        assertEquals(12.5, success.getDouble("placementPrice"), 0);
        assertEquals("unity", success.getJSONArray("adapterFailure").getJSONObject(1).getString("network"));
        // loadingTime is measured from the MopubStartLoadAd call for the same unit.
        assertTrue(success.getLong("loadingTime") >= 0);
        assertEquals(JDAdStatus.AD_STATUS_LOAD_SUCCESS, JDAdMasterManager.adsQueue.get("unit"));

        // A new load start clears the level and the adapter failures, which is why the failure
        // event then reports 0 and an empty array.
        LManager.MopubStartLoadAd(LManager.AD_TYPE_VIDEO, "unit", "uuid-2");
        LManager.MopubFailLoadAd(LManager.AD_TYPE_VIDEO, "unit", MoPubErrorCode.MISSING_AD_UNIT_ID, 3);
        JSONObject failure = params("MopubFailLoadAd");
        assertEquals(0, failure.getInt("waterfallLevel"));
        assertEquals(0, failure.getJSONArray("adapterFailure").length());
        assertEquals(MoPubErrorCode.MISSING_AD_UNIT_ID.toString(), failure.getString("reason"));
        assertEquals(3, failure.getInt("errorStep"));
        assertEquals(JDAdStatus.AD_STATUS_LOAD_FAIL, JDAdMasterManager.adsQueue.get("unit"));

        // A success call with a null response leaves the unit's LOAD_FAIL status unchanged.
        LManager.MopubSuccLoadAd(LManager.AD_TYPE_VIDEO, "unit", null);
        assertEquals(JDAdStatus.AD_STATUS_LOAD_FAIL, JDAdMasterManager.adsQueue.get("unit"));
    }

    @Test
    public void batchFinishIsSentOnce() throws Exception {
        LManager.MopubBatchLoadFinish();
        assertTrue(params("MopubBatchLoadFinish").has("adunitNumber"));
        int sent = JMData.events.size();
        // The second call sends no event, so the batch-finish event goes out once per setup.
        LManager.MopubBatchLoadFinish();
        assertEquals(sent, JMData.events.size());
    }

    @Test
    public void showEventsCarryPricesEntranceAndQueue() throws Exception {
        LManager.MopubStartLoadAd(LManager.AD_TYPE_VIDEO, "unit", "uuid-1");
        LManager.MopubStartPlayAd(LManager.AD_TYPE_VIDEO, "unit", "shop", ironSource());
        JSONObject start = params("MopubStartPlayAd");
        assertEquals("ironsource", start.getString("adSource"));
        assertEquals("app1-0", start.getString("adPlacementId"));
        assertEquals("1.5", start.getString("bidPrice"));
        assertEquals("1.2", start.getString("chargePrice"));
        assertFalse(start.has("ascPrice"));
        // The unit has started loading but not succeeded, so its cacheStatus entry reads
        // "loading".
        assertEquals("loading", start.getJSONObject("cacheStatus").getString("unit"));
        assertEquals(JDAdStatus.AD_STATUS_SHOWING, JDAdMasterManager.adsQueue.get("unit"));

        // The entrance passed here is ignored. The finish event reports "shop", the entrance given
        // to MopubStartPlayAd.
        LManager.MopubFinishPlayAd(LManager.AD_TYPE_VIDEO, "unit", "ignored", ironSource());
        assertEquals("shop", params("MopubFinishPlayAd").getString("AdEntrance"));
        assertEquals(12.5, params("MopubFinishPlayAd").getDouble("placementPrice"), 0);
        // A click records its own entrance and moves the unit to READY_TO_CLICK_OR_CLOSE.
        LManager.MopubClickAd(LManager.AD_TYPE_INSERT, "unit", "menu", ironSource());
        assertEquals("menu", params("MopubClickAd").getString("AdEntrance"));
        assertEquals(JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, JDAdMasterManager.adsQueue.get("unit"));
        LManager.MopubClosePlayAd(LManager.AD_TYPE_VIDEO, "unit", "ignored", ironSource());
        // isFinish is true because a finish event came before this close. The second close below
        // reports false, so a close uses up the finish.
        assertTrue(params("MopubClosePlayAd").getBoolean("isFinish"));
        assertEquals(JDAdStatus.AD_STATUS_CLOSE_ADD, JDAdMasterManager.adsQueue.get("unit"));
        LManager.MopubClosePlayAd(LManager.AD_TYPE_VIDEO, "unit", "ignored", ironSource());
        assertFalse(params("MopubClosePlayAd").getBoolean("isFinish"));
    }

    @Test
    public void otherEvents() throws Exception {
        LManager.MopubInit();
        LManager.MopubInitSucc();
        assertEquals("uid-1", params("MopubInit").getString("uid"));
        assertEquals("ANDROID", params("MopubInitSucc").getString("os"));
        LManager.hadInit = false;
        // A config URL with no file behind it makes setUpLogger send MopubGetConfigFailed, whose
        // reason includes the path, and useCache is false.
        JDAdMasterManager.DEFAULT_SERVER_STRING = new File("stubs/missing.json").toURI().toString();
        LManager.setUpLogger(app, "uid-1", "puid-1", "12", "34");
        assertTrue(params("MopubGetConfigFailed").getString("reason").contains("missing.json"));
        assertFalse(params("MopubGetConfigFailed").getBoolean("useCache"));
    }

    @Test
    public void responsesMapToNetworksAndPlacements() {
        // For custom_native, the network comes from the class name. An empty class name gives
        // "null_custom_native", a null network gives "error" and a null response gives "adnull".
        assertEquals("admob", LManager.getNetworkType(response("custom_native", "com.mopub.mobileads.GooglePlayServicesBanner")));
        assertEquals("toutiao", LManager.getNetworkType(response("custom_native", "com.bytedance.ChuanshanjiaInterstitial")));
        assertEquals("null_custom_native", LManager.getNetworkType(response("custom_native", "")));
        assertEquals("applovin", LManager.getNetworkType(response("applovin_sdk", "x")));
        assertEquals("other", LManager.getNetworkType(response("other", "x")));
        assertEquals("error", LManager.getNetworkType(response(null, "x")));
        assertEquals("adnull", LManager.getNetworkType(null));

        // AdMob reads its placement from the "adunit" extra; without one the result is "unknow".
        // AdColony and Unity join two extras with a hyphen, and a missing second extra prints as
        // "null", as in "g-null".
        assertEquals("ad1", LManager.getPlacementId(response("admob_native", "com.mopub.mobileads.GooglePlayServicesRewardedVideo", "adunit", "ad1")));
        assertEquals("unknow", LManager.getPlacementId(response("admob_native", "com.mopub.mobileads.GooglePlayServicesBanner")));
        assertEquals("A-Z", LManager.getPlacementId(response("adcolony", "x", "appId", "A", "zoneId", "Z")));
        assertEquals("g-null", LManager.getPlacementId(response("unity", "x", "gameId", "g")));
        assertEquals("com.example.Custom", LManager.getPlacementId(response("custom_native", "com.example.Custom")));
        assertEquals("adnull", LManager.getPlacementId(null));

        assertEquals("vungle", LManager.getNetworkTypeFromClassName("com.mopub.mobileads.VungleInterstitial"));
        assertEquals("unity", LManager.getNetworkTypeFromClassName("com.mopub.mobileads.UnityRewardedVideo"));
        assertEquals("unknow", LManager.getNetworkTypeFromClassName("com.example.Other"));

        assertEquals("1.2", LManager.getPriceFromAdResponse(CLICK, "charge_price"));
        assertNull(LManager.getPriceFromAdResponse(CLICK, "asc_price"));
        assertNull(LManager.getPriceFromAdResponse((String) null, "bid_price"));
        assertNull(LManager.getPriceFromAdResponse((AdResponse) null, "bid_price"));

        // MoPub is initialised first so that getDeviceID has a value to return.
        MoPub.initializeSdk(app, new SdkConfiguration.Builder("unit").build(), null);
        assertNotNull(LManager.getDeviceID());
    }

    @Test
    public void oklogSplitsAtNewlinesAndFourThousandChars() {
        // oklog writes nothing unless showLoadingLog is set.
        LManager.showLoadingLog = true;
        ShadowLog.clear();
        StringBuilder longLine = new StringBuilder();
        for (int i = 0; i < 9000; i++) {
            longLine.append('x');
        }
        // Each newline starts a new entry, including empty lines. A line longer than 4000
        // characters is cut into 4000-character pieces, so 9000 characters give 4000, 4000 and
        // 1000.
        LManager.oklog("ab\n\ncd\n" + longLine);
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LManager.TAG)) {
            lengths.add(item.msg.length());
        }
        assertEquals(Arrays.asList(2, 0, 2, 4000, 4000, 1000), lengths);
        ShadowLog.clear();
        // An empty message produces no log entry at all.
        LManager.oklog("");
        assertTrue(ShadowLog.getLogsForTag(LManager.TAG).isEmpty());
    }
}
