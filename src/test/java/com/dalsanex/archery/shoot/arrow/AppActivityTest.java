/*
 * Runs the app's main activity under Robolectric and checks that start-up loads the bundled page,
 * registers the script bridge and starts the ad, analytics and sign-in SDKs. It then calls the
 * bridge methods that the page uses. Before each test, AppStart.start() builds the activity and
 * returns the page recorder, and the static AppActivity_zd.appActivity field supplies the
 * activity. Tests read the recorder's loaded list to see the URLs and script calls the activity
 * pushed into the page, often clearing it first. Helpers capture standard output while draining
 * the main looper, run bridge calls on a worker thread, and reload the page with sign-in cleared.
 */
package com.dalsanex.archery.shoot.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.firebase.auth.FirebaseAuth;
import com.ironsource.mediationsdk.IronSource;
import com.jdtech.jmdata.id.Puid;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Registering PageRecorder as a shadow lets the tests reach the activity's web view through
 * loaded, getWebChromeClient and getJavascriptInterface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class AppActivityTest {
    /**
     * Several tests clear page.loaded just before an action, so that index 0 becomes the first URL
     * produced by that action.
     */
    private PageRecorder page;
    private AppActivity_zd activity;

    @Before
    public void start() {
        // The activity is read after AppStart.start() returns, so that it refers to the activity
        // set up by that call.
        page = AppStart.start();
        activity = AppActivity_zd.appActivity;
    }

    /**
     * Swaps System.out for an auto-flushing in-memory stream, runs the action, then restores the
     * original stream in finally even if the action throws. The captured text is decoded with the
     * platform charset and returned.
     */
    private static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
            // Idling happens inside the try block, so anything printed by tasks that the action
            // posted to the main looper is captured before System.out is restored.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    /** Calls the bridge the way the web view does: on its own thread, not the main one. */
    private static void onBridgeThread(Runnable call) throws Exception {
        // A one-element array is used because the lambda can capture only effectively final
        // locals; it carries any throwable from the worker thread back to the test thread.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // join makes the worker's write to thrown visible to this thread before it is read. The
        // error is then rethrown as an AssertionError so the test fails with the bridge error as
        // its cause.
        bridge.join();
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
        // Bridge calls made off the main thread post their view changes to it, so the looper is
        // drained here before the caller checks visibility.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button giftButton() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The button is taken to be the last child of the content view. If another view were added
        // after it, this cast would throw ClassCastException.
        return (Button) content.getChildAt(content.getChildCount() - 1);
    }

    /** Loads the page again as if sign-in had not finished. */
    private String userMessageWithoutSignIn() throws Exception {
        // Reflection clears the private firebaseUser field, so the page-loaded handler takes the
        // path used when nobody is signed in.
        Field user = AppActivity_zd.class.getDeclaredField("firebaseUser");
        user.setAccessible(true);
        user.set(activity, null);
        WebView view = (WebView) activity.webView.getView();
        page.loaded.clear();
        // Progress 100 stands for a finished page load. With loaded cleared, index 0 holds the
        // platform call and index 1 holds the user message, matching
        // pageLoadedSendsPlatformAndSignedInUser.
        page.getWebChromeClient().onProgressChanged(view, 100);
        return page.loaded.get(1);
    }

    @Test
    public void startShowsThePageAndStartsTheSdks() {
        WebView view = (WebView) activity.webView.getView();
        assertSame(activity.webView, activity.findViewById(R.id.webView));
        assertEquals("file:///android_asset/www/index.html", page.loaded.get(0));
        assertSame(activity, page.getJavascriptInterface("JSCallAndroid"));
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The key must be exactly the string configured in the activity.
        assertEquals("YOUR_IRONSOURCE_APP_KEY", IronSource.appKey);
        // The interstitial is expected to be ready straight after start;
        // interstitialShowsWhenReadyElseNoAds then uses it up.
        assertTrue(IronSource.isInterstitialReady());
        assertEquals(View.VISIBLE, giftButton().getVisibility());
        assertEquals("Gift", giftButton().getText().toString());
        assertTrue(ShadowLog.getLogs().toString().contains("setCustomerUserId = " + Puid.getPuid(activity)));
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void pageLoadedSendsPlatformAndSignedInUser() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The sublist skips index 0, the asset URL loaded at start, so calls.get(0) is the first
        // script call after the page loaded.
        List<String> calls = page.loaded.subList(1, page.loaded.size());
        assertEquals("javascript:PlatformListener('Google Play')", calls.get(0));
        assertEquals("javascript:UserMessage(\"" + uid + "\")", calls.get(1));
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void withoutSignInAnIdIsMadeOnceAndKept() throws Exception {
        // Clearing the "data" preferences removes any stored id, so the first reload has to create
        // one.
        activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
        String first = userMessageWithoutSignIn();
        String id = activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("id", null);
        // The generated id must be thirteen or more digits and nothing else.
        assertTrue(id.matches("\\d{13,}"));
        assertEquals("javascript:UserMessage(\"" + id + "\")", first);
        assertEquals(id, IronSource.userId);
        assertEquals(id, activity.UserId);
        // A second reload with the same preferences must give the same message, which shows the
        // stored id is reused and not made again.
        assertEquals(first, userMessageWithoutSignIn());
    }

    @Test
    public void rewardedVideoRewardsThePageThenHasNoAds() {
        page.loaded.clear();
        activity.ShowRewardVideoAds("tourTicket");
        // The ad callbacks reach the page through the main looper, so it is drained before loaded
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tourTicket", activity.RewardVideoId);
        assertEquals("javascript:callFromJava(\"onRewardedVideoAdOpened\")", page.loaded.get(0));
        assertEquals("javascript:callFromJava(\"onRewarded\")", page.loaded.get(1));
        page.loaded.clear();
        // The same call a second time finds no video, so the page is sent noAds instead of the
        // opened and rewarded pair.
        activity.ShowRewardVideoAds("tourTicket");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:callFromJava(\"noAds\")", page.loaded.get(0));
    }

    @Test
    public void interstitialShowsWhenReadyElseNoAds() {
        String shown = printed(activity::ShowInterstitialAd);
        // The captured output is passed as the failure message, so a failing run shows what was
        // printed.
        assertTrue(shown, shown.contains("onInterstitialAdShowSucceeded"));
        // Showing the interstitial uses it up, so the second call prints noAds.
        assertFalse(IronSource.isInterstitialReady());
        assertTrue(printed(activity::ShowInterstitialAd).contains("noAds"));
    }

    @Test
    public void facebookEventsAreLogged() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Debug mode and APP_EVENTS logging make the SDK write events to the log. Clearing it
        // first stops earlier lines from satisfying the checks.
        ShadowLog.clear();
        activity.FaceBookEvent("level_done");
        activity.FaceBookEventValue("coins", "25");
        String log = ShadowLog.getLogs().toString();
        assertTrue(log, log.contains("level_done"));
        // The (?s) flag lets . match across line breaks in the joined log text; the pattern
        // requires "coins" somewhere before "25".
        assertTrue(log, log.matches("(?s).*coins.*25.*"));
    }

    @Test
    public void giftButtonShowsHidesAndRewards() throws Exception {
        // hideGPCard and showGPCard run on a worker thread as the page would call them;
        // onBridgeThread drains the looper so the visibility change has landed.
        onBridgeThread(activity::hideGPCard);
        assertEquals(View.GONE, giftButton().getVisibility());
        onBridgeThread(activity::showGPCard);
        assertEquals(View.VISIBLE, giftButton().getVisibility());
        // activeGPCard runs on the test thread, and only its printed marker is checked.
        assertTrue(printed(activity::activeGPCard).contains("GP 激励成功调用"));
    }

    @Test
    public void toastsShowTheTextLong() {
        activity.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Only the first toast method has its duration checked; for showToast2 only the text is
        // compared.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        activity.showToast2("again");
        assertEquals("again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTextUnlessANamedAppIsThere() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> shared = new ArrayList<>();
        // One resolver is added on each pass and none are removed. The first share sees only
        // Notes; the second sees Notes and Facebook.
        for (String label : new String[]{"Notes", "Facebook"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "app." + label;
            info.activityInfo.name = "app." + label + ".Share";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
            activity.shareText();
            // The started intent wraps the share intent in EXTRA_INTENT. A second
            // getNextStartedActivity returning null shows that one share started exactly one
            // activity.
            shared.add(shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // With only Notes installed, the share carries this subject and an https stream URI; once
        // Facebook is present, the intent is aimed at its package.
        assertEquals("I'm at Archery Master: GO!", shared.get(0).getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https", shared.get(0).<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        assertEquals("app.Facebook", shared.get(1).getPackage());
    }

    @Test
    public void deviceInfo() {
        assertEquals(Build.VERSION.RELEASE, AppActivity_zd.getAndroidSystemVersion());
        assertEquals(Build.MODEL, AppActivity_zd.getAndroidSystemModel());
        assertEquals(Build.BRAND, AppActivity_zd.getAndroidDeviceBrand());
    }

    @Test
    public void backKeyIsSwallowedOthersAreNot() {
        // Back returns true, so the key is consumed; any other key, such as A, returns false and
        // goes on to default handling.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void lifecycleForwardsToTheSdks() {
        // resumed is already true because starting the activity forwarded onResume.
        assertTrue(IronSource.resumed);
        activity.onPause();
        assertFalse(IronSource.resumed);
        String before = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A new anonymous sign-in changes the current user. onStart must pick it up so the reload
        // below sends the new uid at index 1.
        FirebaseAuth.getInstance().signInAnonymously();
        activity.onStart();
        page.loaded.clear();
        page.getWebChromeClient().onProgressChanged((WebView) activity.webView.getView(), 100);
        assertNotEquals(before, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(page.loaded.get(1).contains(FirebaseAuth.getInstance().getCurrentUser().getUid()));
    }

    @Test
    public void playTimeCountsSeconds() throws Exception {
        // This is a real wall-clock sleep, not looper idling. Within 1.2 seconds the tracking log
        // line must appear and playTime must reach 1.
        Thread.sleep(1200);
        assertTrue(ShadowLog.getLogs().toString().contains("sendTrackingWithEvent: YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(activity.playTime >= 1);
    }

    @Test
    public void imeiAnswersFixedCodesWithoutPermissionElseTheDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        // Without READ_PHONE_STATE a fixed code is returned. With the permission but no device id
        // a different fixed code is returned. Once the telephony shadow has an id, that id is
        // returned.
        assertEquals("1234567890", AppActivity_zd.getIMEI(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("1234567891", AppActivity_zd.getIMEI(app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals("356938035643809", AppActivity_zd.getIMEI(app));
    }
}
