/*
 * Drives MelderixSDK the way a publisher would, in a JUnit test under Robolectric. It makes the
 * configuration and init calls, loads and shows a rewarded video, and runs an interstitial through
 * load, show and destroy, with proxy listeners that print every callback. It then feeds LManager
 * one ad unit's sequence from load to close using a hand-built AdResponse, and finally prints
 * every event JMData collected.
 */
package com.melderix;

import android.app.Activity;

import com.jdtech.jmdata.JMData;
import com.mopub.jlog.LManager;
import com.mopub.network.AdResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A publisher's use of MelderixSDK under Robolectric, printing what the listeners and the analytics
 * library receive; then LManager's load and show events for one ad unit, called as the MoPub SDK
 * would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class MelderixExample {

    /**
     * The exit code is 0 only when every test passed; failure traces go to standard error.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(MelderixExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A listener that prints each call it gets. */
    @SuppressWarnings("unchecked")
    static <T> T printing(Class<T> type) {
        // Every proxied method returns null, so this suits only interfaces whose methods return
        // void or an object. A method with a primitive return type would throw when called.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, arguments) -> {
                    System.out.println("listener: " + method.getName() + Arrays.toString(arguments));
                    return null;
                });
    }

    @Test
    public void run() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MelderixSDK.DB();
        // RP receives a local JSON file as a file: URI, which JDAdMasterManager.init opens through
        // URL.openStream just as it would a server address.
        MelderixSDK.RP(new File("stubs/jdad-config.json").toURI().toString());
        MelderixSDK.PL();
        // The same unit id is used below to load, check and show the video.
        MelderixSDK.setMoPubAdUnitId("video-unit");
        MelderixSDK.initSDK(activity, "12", "34");
        MelderixSDK.setUserID("player-1");

        MelderixSDK.setRewardedVideoListener(printing(MelderixRewardedVideoListener.class));
        MelderixSDK.loadRewardedVideo("video-unit");
        System.out.println("hasRewardedVideo: " + MelderixSDK.hasRewardedVideo("video-unit"));
        MelderixSDK.showVideoAd("video-unit");

        MelderixInterstitial interstitial = new MelderixInterstitial(activity, "interstitial-unit");
        interstitial.setLister(printing(MelderixInterstitial.MelderixInterstitialAdListener.class));
        interstitial.load();
        System.out.println("isReady: " + interstitial.isReady());
        System.out.println("show: " + interstitial.show());
        interstitial.destroy();

        Map<String, String> extras = new HashMap<>();
        extras.put("applicationKey", "app1");
        extras.put("instanceId", "0");
        AdResponse response = new AdResponse("video-unit", "ironsource", "com.mopub.mobileads.IronSourceRewardedVideo",
                extras, "https://click.example/c?r=bid_price%3D1.5%26charge_price%3D1.2%26asc_price%3D1.1%26");
        String uuid = "load-1";
        // The calls trace one ad in order: load start, network return, delivery, load success,
        // then play start, finish and close for the same entry, and finally the batch end.
        LManager.MopubStartLoadAd(LManager.AD_TYPE_VIDEO, "video-unit", uuid);
        LManager.MopubNetReturnLoadAd(LManager.AD_TYPE_VIDEO, "video-unit", Collections.singletonList(response));
        LManager.deliverResponse(response);
        LManager.MopubSuccLoadAd(LManager.AD_TYPE_VIDEO, "video-unit", response);
        LManager.MopubStartPlayAd(LManager.AD_TYPE_VIDEO, "video-unit", "level-end", response);
        LManager.MopubFinishPlayAd(LManager.AD_TYPE_VIDEO, "video-unit", "level-end", response);
        LManager.MopubClosePlayAd(LManager.AD_TYPE_VIDEO, "video-unit", "level-end", response);
        LManager.MopubBatchLoadFinish();

        // Each collected event is printed as its JSON text.
        for (JSONObject event : JMData.events) {
            System.out.println("JMData: " + event);
        }
    }
}
