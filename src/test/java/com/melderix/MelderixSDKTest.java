/*
 * Checks the MelderixSDK facade and MelderixInterstitial through the public static fields of
 * LManager, JDAdMasterManager, JMData and MoPub. That static state outlives a single test, so
 * setUp resets it. Listeners are dynamic proxies that append each call to calls, so callback order
 * can be compared as one list. RP, DB and PL called before initSDK set the config URI, debug and
 * load-status flags, and their effect is checked after init.
 */
package com.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jdtech.jmdata.JMData;
import com.jdtech.jmdata.id.Puid;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.jlog.JDAdMasterManager;
import com.mopub.jlog.LManager;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MelderixSDKTest {
    /**
     * Each test gets a new instance, so this list starts empty per test.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // hadInit is reset so initSDK does its setup again instead of returning early; the other
        // resets clear the identity, recorded events and manager flags left by earlier tests.
        LManager.hadInit = false;
        LManager.currentUid = "";
        JMData.events.clear();
        JDAdMasterManager.DEFAULT_SERVER_STRING = null;
        JDAdMasterManager.isDebug = false;
        JDAdMasterManager.printLoadStatus = false;
    }

    /** A listener that records each call as "name[arguments]", and throws for the id "bad". */
    @SuppressWarnings("unchecked")
    private <T> T recording(Class<T> type) {
        // Each call is recorded as its method name plus Arrays.toString of its arguments, for
        // example onRewardedVideoLoadSuccess("video") becomes "onRewardedVideoLoadSuccess[video]".
        // The throw for "bad" happens after recording, so failing calls still appear in calls.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, arguments) -> {
            calls.add(method.getName() + Arrays.toString(arguments));
            if ("bad".equals(arguments[0])) {
                throw new IllegalStateException("listener failed");
            }
            return null;
        });
    }

    private JSONObject lastEvent() {
        // The latest JMData event; this throws if no events have been recorded.
        return JMData.events.get(JMData.events.size() - 1);
    }

    @Test
    public void initSetsUpTheLoggerAndMoPub() throws Exception {
        // RP receives a file URI for the config. After init, the last event must be
        // MopubGetConfigSucc with cpid 12, gameid 34, and cgi joined as "12_34".
        MelderixSDK.RP(new File("stubs/jdad-config.json").toURI().toString());
        MelderixSDK.setMoPubAdUnitId("video-unit");
        MelderixSDK.initSDK(activity, "12", "34");
        assertEquals("video-unit", MoPub.adUnitId);
        JSONObject event = lastEvent();
        assertEquals("MopubGetConfigSucc", event.getString("event"));
        assertEquals("12", event.getString("cpid"));
        assertEquals("34", event.getString("gameid"));
        assertEquals(Puid.getPuid(activity), LManager.currentPuid);
        assertEquals("", LManager.currentUid);
        assertEquals("12_34", LManager.cgi);
        assertTrue(MoPub.canCollectPersonalInformation());

        // hadInit is cleared again so the second init is not skipped. Passing a puid puts it on
        // the event and sets currentUid to "testUid".
        LManager.hadInit = false;
        MelderixSDK.initSDKWithPuid(activity, "56", "78", "puid-9");
        assertEquals("puid-9", lastEvent().getString("puid"));
        assertEquals("testUid", LManager.currentUid);
    }

    @Test
    public void serverDebugAndLoadStatusReachTheManager() {
        MelderixSDK.RP(new File("stubs/jdad-config.json").toURI().toString());
        MelderixSDK.DB();
        MelderixSDK.PL();
        MelderixSDK.initSDK(activity, "12", "34");
        assertEquals("default-rule", JDAdMasterManager.ruleName);
        assertTrue(LManager.showLoadingLog);
        ShadowLog.clear();
        LManager.MopubStartLoadAd(LManager.AD_TYPE_VIDEO, "unit", "uuid");
        // With PL called before init, starting a load logs a line under the manager's tag
        // containing "unit=loading".
        assertTrue(ShadowLog.getLogsForTag(JDAdMasterManager.TAG).get(0).msg.contains("unit=loading"));
    }

    @Test
    public void userIdMustNotBeEmpty() {
        MelderixSDK.setUserID("player");
        // Empty and null ids are ignored, so "player" stays; setUserId with different casing also
        // sets the id.
        MelderixSDK.setUserID("");
        MelderixSDK.setUserID(null);
        assertEquals("player", LManager.currentUid);
        MelderixSDK.setUserId("other");
        assertEquals("other", LManager.currentUid);
    }

    @Test
    public void rewardedVideoReachesTheListener() throws Exception {
        MelderixSDK.initSDK(activity, "12", "34");
        MelderixSDK.setRewardedVideoListener(recording(MelderixRewardedVideoListener.class));
        // Trace: a load reports success; the first show reports started, completed and closed, and
        // uses up the video. A second show reports playback error code 3. Loading with an empty id
        // reports load failure code 1.
        MelderixSDK.loadRewardedVideo("video");
        assertTrue(MelderixSDK.hasRewardedVideo("video"));
        MelderixSDK.showVideoAd("video");
        assertFalse(MelderixSDK.hasRewardedVideo("video"));
        MelderixSDK.showVideoAd("video");
        MelderixSDK.loadRewardedVideo("");
        assertEquals(Arrays.asList("onRewardedVideoLoadSuccess[video]", "onRewardedVideoStarted[video]",
                "onRewardedVideoCompleted[video]", "onRewardedVideoClosed[video]",
                "onRewardedVideoPlaybackError[video, 3, No video loaded for ad unit.]",
                "onRewardedVideoLoadFailure[, 1, Unable to serve ad due to missing ad unit id.]"), calls);
    }

    @Test
    public void completionIsOncePerAdUnitEvenWhenOneFails() throws Exception {
        MelderixSDK.setRewardedVideoListener(recording(MelderixRewardedVideoListener.class));
        // Reflection reads the static listener installed by setRewardedVideoListener, so its
        // callbacks can be driven directly.
        Field field = MoPubRewardedVideos.class.getDeclaredField("listener");
        field.setAccessible(true);
        MoPubRewardedVideoListener moPubListener = (MoPubRewardedVideoListener) field.get(null);
        // LinkedHashSet keeps the order bad, a, b. The listener throws for bad, yet a and b still
        // get completion, and no exception reaches the test.
        moPubListener.onRewardedVideoCompleted(new LinkedHashSet<>(Arrays.asList("bad", "a", "b")), new MoPubReward("coins", 1));
        moPubListener.onRewardedVideoClicked("bad");
        assertEquals(Arrays.asList("onRewardedVideoCompleted[bad]", "onRewardedVideoCompleted[a]",
                "onRewardedVideoCompleted[b]", "onRewardedVideoClicked[bad]"), calls);
    }

    @Test
    public void interstitialCallbacksCarryTheAdUnitId() {
        MelderixSDK.initSDK(activity, "12", "34");
        MelderixInterstitial interstitial = new MelderixInterstitial(activity, "inter");
        interstitial.setLister(recording(MelderixInterstitial.MelderixInterstitialAdListener.class));
        interstitial.load();
        assertTrue(interstitial.isReady());
        // show succeeds once and then returns false until a new load. After destroy, the
        // interstitial is not ready.
        assertTrue(interstitial.show());
        assertFalse(interstitial.show());
        interstitial.load();
        interstitial.destroy();
        assertFalse(interstitial.isReady());
        MelderixInterstitial empty = new MelderixInterstitial(activity, "");
        empty.setLister(recording(MelderixInterstitial.MelderixInterstitialAdListener.class));
        // An empty ad unit id makes load report failure code 1 with the empty id.
        empty.load();
        assertEquals(Arrays.asList("onInterstitialLoaded[inter]", "onInterstitialShown[inter]",
                "onInterstitialDismissed[inter]", "onInterstitialLoaded[inter]",
                "onInterstitialFailed[, 1, Unable to serve ad due to missing ad unit id.]"), calls);
    }

    @Test
    public void lifecycleForwardsToMoPub() {
        MelderixSDK.onResume(activity);
        assertTrue(MoPub.resumed);
        MelderixSDK.onPause(activity);
        assertFalse(MoPub.resumed);
        MelderixSDK.onResume(activity);
        // onStop also clears resumed, so MoPub sees the activity as not resumed after a resume
        // followed by a stop.
        MelderixSDK.onStop(activity);
        assertFalse(MoPub.resumed);
    }
}
