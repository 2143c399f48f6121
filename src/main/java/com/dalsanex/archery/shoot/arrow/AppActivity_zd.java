/*
 * Runs the game as a local HTML page inside a Tencent X5 WebView and links that page to native
 * services: crash reporting, attribution and event tracking, anonymous Firebase sign-in,
 * IronSource interstitial and rewarded ads, a reward gift widget, sharing and device details.
 * onCreate does all SDK setup once, loads the page through initWebView and starts a one-second
 * play timer. The page calls into this activity through the @JavascriptInterface methods, exposed
 * under the name JSCallAndroid. Native events go back to the page as javascript: URLs, mostly
 * through JavaBridge, which calls the page's callFromJava. Bridge calls can arrive off the UI
 * thread, so work on views or ad SDKs is posted with runOnUiThread or webView.post.
 */
package com.dalsanex.archery.shoot.arrow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.jdtech.jmdata.id.Puid;
import com.sdk.rewardlib.RewardCallBack;
import com.sdk.rewardlib.RewardLib;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AppActivity_zd extends Activity {
    /**
     * Assigned in onCreate just before initWebView. Every native-to-page message goes through this
     * view.
     */
    WebView webView;
    /**
     * Set to this in onCreate. It is static so SDK calls and anonymous callbacks can reach the
     * most recently created instance as their context.
     */
    public static AppActivity_zd appActivity;
    public static String AD = "RewardAD-tourTicket";

    /**
     * Assigned in onCreate before sign-in starts. onStart reads it again, and onStart always runs
     * after onCreate.
     */
    private FirebaseAuth firebaseLogin;
    /**
     * Null until anonymous sign-in succeeds or onStart finds an existing user. onProgressChanged
     * uses it to choose which user id is sent to the page.
     */
    private FirebaseUser firebaseUser;

    private final static String AF_Appsfyer_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static FrameLayout.LayoutParams mBannerParams;
    private final boolean DEBUG = false;

    /**
     * Created once near the end of onCreate. Both Facebook event bridge methods log through it.
     */
    private static AppEventsLogger logger;

    /**
     * The order of setup matters. appActivity is set before any callback that uses it. webView is
     * looked up before initWebView. The IronSource listeners are registered after IronSource.init
     * and before initAdmob asks for the first interstitial.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取当前界面布局
        setContentView(R.layout.activity_app);
        //异常捕获
        Context context = getApplicationContext();
        // Crash reporting is set up first, so failures in the rest of onCreate are reported.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(true);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        appActivity = this;

        //af日志上传
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                Log.d("TAG", "onInstallConversionDataLoaded");
            }

            @Override
            public void onInstallConversionFailure(String s) {
                Log.d("TAG", "onInstallConversionFailure");
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Log.d("TAG", "onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("TAG", "onAttributionFailure");
            }
        };
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The SDK is initialised with the key and listener before tracking starts, and the
        // customer user id is set after that.
        AppsFlyerLib.getInstance().init(AF_Appsfyer_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(getApplication());
        //af用户id
        String aid = Puid.getPuid(getApplicationContext());
        AppsFlyerLib.getInstance().setCustomerUserId(aid);

        /** firebase匿名登录*/
        firebaseLogin = FirebaseAuth.getInstance();
        // Sign-in runs asynchronously. Because the listener is tied to this activity, the Tasks
        // API drops it when the activity stops, so a late result is then not seen.
        firebaseLogin.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success the user comes from getCurrentUser. On failure the field is
                        // reset to null, so the page later gets a locally stored or random id
                        // instead.
                        if (task.isSuccessful()) {
                            // 登录成功之后获取FirebaseUser 可以获取用户的一些信息如：id
                            System.out.println("signInAnonymously:success");
                            firebaseUser = firebaseLogin.getCurrentUser();
                            System.out.println(firebaseUser.getUid() + "-----------id");

                        } else {
                            // 登录失败，用户置为null。
                            firebaseUser = null;
                            Log.w("------", "signInAnonymously:failure", task.getException());
                        }
                    }
                });

        /**腾讯 X5 内核的 Webview*/
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                if (b) {
                    System.out.println("x5 init callback=============");
                } else {
                    System.out.println("x5 failed use system core=============");
                }
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);

        // The view is looked up after X5 initialisation has been requested. The settings and the
        // page load happen in initWebView.
        webView = findViewById(R.id.webView);
        initWebView();

        /**广告功能*/
        IronSource.shouldTrackNetworkState(this, true);
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");// 需登录平台生成appkey

        /*UMENG 统计*/
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        //切换页面统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // Interstitial callbacks only log; none of them tells the page about ad state.
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * 表示插页广告已缓存并准备在应用程序中显示
             */
            @Override
            public void onInterstitialAdReady() {
                System.out.println("onInterstitialAdReady=================");
            }

            /**
             * @param ironSourceError error object contains the error code and error description
             *                        加载插页广告时发生错误
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                System.out.println("onInterstitialAdLoadFailed=================" + ironSourceError);
            }

            /**
             * 显示插页广告时触发调用
             */
            @Override
            public void onInterstitialAdOpened() {
                System.out.println("onInterstitialAdOpened=================");
            }

            /**
             * 当插页广告即将关闭时调用
             */
            @Override
            public void onInterstitialAdClosed() {
                System.out.println("onInterstitialAdClosed=================");
            }

            /**
             * 插页广告展示成功时调用
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
                System.out.println("onInterstitialAdShowSucceeded=================");
            }

            /**
             * @param ironSourceError 在显示广告时出现错误时调用
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                System.out.println("onInterstitialAdShowFailed=================");
            }

            /**
             * 当用户点击的插页广告时被调用
             */
            @Override
            public void onInterstitialAdClicked() {
                System.out.println("onInterstitialAdClicked=================");
            }
        });
        // Only three rewarded callbacks reach the page: opened sends "onRewardedVideoAdOpened",
        // rewarded sends "onRewarded", and show failure sends "noAds". The others only log.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /**
             * 当广告可用状态变化时触发
             * @param b true/false
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                System.out.println("onRewardedVideoAvailabilityChanged=================" + b);
            }

            /**
             * 激励广告展示时被调用
             */
            @Override
            public void onRewardedVideoAdOpened() {
                JavaBridge("onRewardedVideoAdOpened");
                System.out.println("onRewardedVideoAdOpened=================");
            }

            /**
             * 当激励广告被关闭时调用，关闭并不影响激励
             */
            @Override
            public void onRewardedVideoAdClosed() {
                System.out.println("onRewardedVideoAdClosed=================");
            }

            /**
             * 激励广告开始时调用
             */
            @Override
            public void onRewardedVideoAdStarted() {
                System.out.println("onRewardedVideoAdStarted=================");
            }

            /**
             * 激励广告结束时调用
             */
            @Override
            public void onRewardedVideoAdEnded() {
                System.out.println("onRewardedVideoAdEnded=================");
            }

            /**
             * @param placement 用户获得激励时调用
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                System.out.println("onRewardedVideoAdRewarded============");
                // The game should grant its reward only on this message, since, per the listener's
                // own note, closing the video does not affect the reward.
                JavaBridge("onRewarded");
            }

            /**
             * @param ironSourceError 展示广告错误时调用
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                System.out.println("onRewardedVideoAdShowFailed=================");
                // The same "noAds" message is sent by ShowRewardVideoAds when no video is
                // available. The page cannot tell the two cases apart.
                JavaBridge("noAds");
            }

            /**
             * @param placement 当广告被点击调用
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                System.out.println("onRewardedVideoAdClicked=================");
            }
        });


       /* AF埋点*/
        String eventValue = "YOUR_APPSFLYER_DEV_KEY";
        String eventName = "";
        AppsFlyerLog(eventValue, eventName);

        /*游戏时长统计*/
        upData();

        /*facebook 事件统计*/
        logger = AppEventsLogger.newLogger(appActivity);

        // 初始化并加载插页广告
        initAdmob();

        // Prints the device id, or one of getIMEI's fixed fallback strings.
        System.out.println("====================="+getIMEI(this));

        // On this first call the gift SDK is not yet initialised, so this runs the init branch of
        // showGPCard.
        showGPCard();
    }

    /*
     *游戏时长统计
     * */
    public int playTime = 0;
    private Timer playTimer;

    /**
     * Ticks every 1000 ms starting at once. Trace: logs the 30-second message at 30, 60 … 270. At
     * 300 neither branch matches, because both tests are strict. The 5-minute message then appears
     * at 600, 900 and so on.
     */
    public void upData() {
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                playTime++;
                if (playTime < 300 && playTime % 30 == 0) {
                    System.out.println("游戏时间30秒+++++++");
                } else if (playTime > 300 && playTime % 300 == 0) {
                    System.out.println("游戏时间5分钟+++++++");
                }
            }
        }, 0, 1000);
    }

    /*
     * facebook 事件统计
     * */
    @JavascriptInterface
    public void FaceBookEvent(final String eE) {
        // Logs a Facebook event named by the page, with no parameters.
        logger.logEvent(eE);
    }

    /*
     * facebook 事件统计携带数值
     * */
    @JavascriptInterface
    public void FaceBookEventValue(final String eE, final String eV) {
        // The value is passed as a string under the key "value"; it is not converted to a number.
        Bundle params = new Bundle();
        params.putString("value", eV);
        logger.logEvent(eE, params);
    }

    /*
     * AF统计数据
     * */
    public void AppsFlyerLog(final String eE, final String eN) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> AppsFlyer = new HashMap<>();
                AppsFlyer.put(eE, eN);
                AppsFlyerLib.getInstance().trackEvent(appActivity, eE, AppsFlyer);
            }
        });
    }

    /**
     * 加载插页广告
     */
    public void initAdmob() {
        // Only requests an interstitial. IronSource.init must already have run, which onCreate
        // ensures.
        LoadInterstitialAd();
    }

    /*
     *BannerAd
     * */
    public void LoadBannerAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /*
     *javascript call java
     * */
    @JavascriptInterface
    public void ShowBannerAd() {
        System.out.println("11111111111");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadBannerAd();
            }
        });
    }

    @JavascriptInterface
    public void HideBannerAd() {
        System.out.println("111111111112");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Called from onCreate and from the page. The first call configures the floating button and
     * initialises the SDK. Later calls only make the button visible again.
     */
    @JavascriptInterface
    public void showGPCard() {
        // 检查SDK是否已经初始化。
        if (RewardLib.isInitialized()) {
            // 直接修改启动按钮的可见性即可。
            RewardLib.setGiftVisibility(appActivity, true);   //显示GPcard
            return;
        }
        // 这是初始化SDK所必须的步骤。
        //设置距离左右边的距离
        RewardLib.setFloatConfig(true, 10, 10);
        // 最后用Context执行初始化操作。
        RewardLib.init(this);
    }

    @JavascriptInterface
    public void activeGPCard() {
        // Starts the gift reward flow. The success callback only logs; the order id is not passed
        // to the page.
        RewardLib.onEvent(appActivity, new RewardCallBack() {
            // 激励成功回调
            @Override
            public void onGetBonus(String orderid) {
                System.out.println("GP 激励成功调用");
            }
        });

    }

    @JavascriptInterface
    public void hideGPCard() {
        System.out.println("the hideGPCard is called");
        // Hides the floating gift button. The SDK keeps its initialised state, so the next
        // showGPCard only shows it again.
        RewardLib.setGiftVisibility(this, false);

    }

    /*
     *InterstitialAd
     * */
    public void LoadInterstitialAd() {
        // Posted to the UI thread. Per the comment inside, each load requests a new ad and takes
        // time, so isInterstitialReady stays false until it finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 每次加载请求一次新的广告，请求是需要花费时间的
                System.out.println("Load interstitial ");

                IronSource.loadInterstitial();
            }
        });
    }

    /*
     *javascript call java
     * */
    @JavascriptInterface
    public void ShowInterstitialAd() {
        System.out.println("show InterstitialAd entry");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The readiness check runs on the UI thread. If no interstitial is ready, only a
                // log line is written and the page is not told.
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                } else {
                    System.out.println("noAds");
                }
            }
        });
    }


    /*
     *RewardVideo Ad
     * */
    public void LoadRewardVideoAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public String RewardVideoId = "";
    /**
     * Set in onProgressChanged when no Firebase user exists, and also passed to IronSource as its
     * user id.
     */
    public String UserId = "";

    /*
     *javascript call java
     * */
    @JavascriptInterface
    public void ShowRewardVideoAds(final String id) {
        // Bridge entry point for rewarded videos. The page's id is stored in RewardVideoId, and
        // the outcome returns later through the rewarded listener or as an immediate "noAds".
        System.out.println("+++++++++++++++++++" + id);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardVideoId = id;
                boolean isReady = IronSource.isRewardedVideoAvailable();
                System.out.println("+++++++++++++++++++showInter2" + isReady);
                if (isReady) {
                    // From here on, the rewarded listener sends the page its messages: opened,
                    // rewarded, or "noAds" on failure.
                    IronSource.showRewardedVideo();
                }else {
                    JavaBridge("noAds");
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // 获取当前用户（如果尚未登录用户为空）
        firebaseUser = firebaseLogin.getCurrentUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 这些功能记录会话的开始以及相关信息（设备、标识符、时间戳和应用程序程序包）。
        // 这些数据用于网络分析、应用程序监视和帮助您解决操作问题
        IronSource.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 这些功能记录会话的开始以及相关信息（设备、标识符、时间戳和应用程序程序包）。
        // 这些数据用于网络分析、应用程序监视和帮助您解决操作问题
        IronSource.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // playTimer always exists here, because onCreate calls upData before the activity can be
        // destroyed.
        playTimer.cancel();
        RewardLib.onDestroy(this);
    }

    /**
     * 配置WebView属性
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();//WebSettings在Webview中用于配置、管理WebView状态
        //使JS可用
        webSettings.setJavaScriptEnabled(true);
        //使JS可以打开window （这个API比较危险，有安全隐患）
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置映射
        webSettings.setAllowFileAccess(true);
        //设置缩放，默认为true
        webSettings.setSupportZoom(true);
        //设置是否显示缩放按钮（适配平板）
        webSettings.setBuiltInZoomControls(true);
        //提高html渲染速度
        webSettings.setUseWideViewPort(true);
        //窗口的支持
        webSettings.setSupportMultipleWindows(true);
        //设置默认的字体编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置应用缓存
        webSettings.setAppCacheEnabled(true);
        //Domstorage Android webview的存储没有开启，localstorage的问题
        webSettings.setDomStorageEnabled(true);
        //设置appCache缓存文件的最大尺寸 Long.MAX
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // 设置缓存的工作方式
        //LOAD_DEFAULT	默认，根据cache-control决定是否从网络上取数据。
        //LOAD_CACHE_ELSE_NETWORK	只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        //LOAD_NO_CACHE	不使用缓存，只从网络获取数据。
        //LOAD_CACHE_ONLY	不使用网络，只读取本地缓存数据。
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        //支持跨域
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        //设置webviewclient，指定一些操作监听
        webView.setWebViewClient(new WebViewClient() {
            //开始加载url
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                System.out.println("onPageStarted::::" + url);
                super.onPageStarted(webView, url, bitmap);
            }

            //加载完毕URL
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("finish::::" + view.getX5HitTestResult());
            }

            //控制网页在WebView中打开，以免跳转到系统自带浏览器。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 执行网页跳转
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // 证书验证失败时取消加载
                handler.cancel();
            }
        });
        //设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            //输出对话框
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                System.out.println("s:::" + s);
                System.out.println("s1:::" + s1);
                return super.onJsAlert(webView, s, s1, jsResult);
            }

            //当webview的标题发生变化时,回调此函数
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            //设置网页加载的进度条
            @Override
            public void onProgressChanged(WebView view, int i) {
                super.onProgressChanged(view, i);
                //通知 h5 为GooglePlay渠道
                if (i == 100) {//表示webview加载完成，通知h5
                    String platformName = "Google Play";
                    // Tells the page its store channel through its global PlatformListener
                    // function.
                    view.loadUrl("javascript:PlatformListener('" + platformName + "')");
                    // The Firebase uid is used only if sign-in has already finished by the time
                    // the page loads; otherwise the local id below is used.
                    if (null != firebaseUser) {
                        view.loadUrl("javascript:UserMessage(\"" + firebaseUser.getUid() + "\")");
                    } else {
                        SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
                        // Reads the id that SaveData stored in the same "data" file under "id",
                        // with the literal passed as the default.
                        String pidID = preferences.getString("id", "123456789");
                        // When the returned value is that default literal, RandomId makes a new id
                        // and saves it, so later launches reuse the stored one.
                        if (pidID == "123456789") {
                            pidID = RandomId();
                        }
                        UserId = pidID;
                        // The same local id is given to IronSource as its user id and passed to
                        // the page's UserMessage.
                        IronSource.setUserId(UserId);
                        view.loadUrl("javascript:UserMessage(\"" + pidID + "\")");
                        System.out.println("//////////////" + pidID);
                    }
                    // The view is set visible only after the platform and user messages have been
                    // sent.
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        //添加通信接口，JS 通过 JSCallAndroid 对象调用
        webView.addJavascriptInterface(this, "JSCallAndroid");

        //index.html为项目的进入页面
        webView.loadUrl("file:///android_asset/www/index.html");
    }

    //控制WebView返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }


    private String values;

    //Java调JS
    private void JavaBridge(String callback) {
        this.values = callback;
        webView.post(new Runnable() {
            @Override
            public void run() {
                //不能直接调用callFromJava()
                webView.loadUrl("javascript:callFromJava(\"" + callback + "\")");
            }
        });
    }


    @JavascriptInterface
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void showToast2(String text) {
        // Behaves exactly like showToast.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }


    //分享给朋友
    @JavascriptInterface
    public void shareText() {
        Intent shareIntent = new Intent();
        //设置分享行为
        shareIntent.setAction(Intent.ACTION_SEND);
        // NEW_TASK lets this intent start an activity from any context; here it is started from
        // the activity itself.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置分享类型
        shareIntent.setType("text/plain");
        //设置分享图片
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("https://s3-eu-west-1.amazonaws.com/images.playcanvas.com/projects/165040/531808/B173C4-image-25.jpg"));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "See who is king，I put down the challenge Arena");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I'm at Archery Master: GO!");

        // 创建发送分享的intent
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        // 获取能分享的所有应用
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resolveInfoList.isEmpty()) {
            // 创建一个存放分享可用应用的intent
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            for (ResolveInfo resInfo : resolveInfoList) {
                // Each target intent names its package and activity directly, so selecting it in
                // the chooser opens that app.
                Intent targetIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetIntent.setType("text/plain");

                ActivityInfo activityInfo = resInfo.activityInfo;

                //分享图片
                targetIntent.putExtra(Intent.EXTRA_TEXT, "https://currentres.landintheair.com/mining/share/share2.png");
                targetIntent.putExtra(Intent.EXTRA_SUBJECT, "主题");
                targetIntent.setPackage(activityInfo.packageName);
                targetIntent.setClassName(activityInfo.packageName, resInfo.activityInfo.name);
                PackageManager pm = this.getApplication().getPackageManager();
                // 只保留 Facebook、Messenger、Twitter
                if (resInfo.activityInfo.applicationInfo.loadLabel(pm).toString().equals("Facebook")
                        || resInfo.activityInfo.applicationInfo.loadLabel(pm).toString().equals("Messenger")
                        || resInfo.activityInfo.applicationInfo.loadLabel(pm).toString().equals("Twitter")) {
                    targetShareIntents.add(targetIntent);
                }
            }
            // 没有 Facebook、Messenger、Twitter 时，展示普通分享窗口
            if (targetShareIntents.isEmpty()) {
                // No allowed app matched, so the user gets the plain system chooser with the
                // generic share text.
                startActivity(Intent.createChooser(shareIntent, "share"));
                return;
            }
            // 已存在的intent，展示分享窗口
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "share");
            if (chooserIntent == null) {
                return;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                // Shown when no activity can handle the chooser, instead of letting the exception
                // escape.
                Toast.makeText(this, "找不到该分享应用组件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the telephony device id, or one of three distinct fixed strings. The strings mark
     * the outcome: permission not granted, a null id, or an exception while reading.
     */
    public static final String getIMEI(Context context) {
        String imei = null;
        try {
            //实例化TelephonyManager对象
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            //获取IMEI号
            System.out.println("111111111" + ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "1234567890";
            }
            imei = telephonyManager.getDeviceId();
            if (imei == null) {
                return "1234567891";
            }
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1234567892";
    }

    //创建userId
    public String RandomId() {
        // Joins the current time in milliseconds with a random number from 0 to 9999999, with no
        // padding. Example: time 1000 and random 42 give "100042", so the length varies.
        Random r = new Random();
        int n = r.nextInt(10000000);
        String res = String.valueOf(n);
        res = System.currentTimeMillis() + res;
        //持久化保存用户ID
        SaveData(res);
        return res;
    }


    //通过SharedPreferences保存
    public void SaveData(String values) {
        // Uses the same file name and "id" key that onProgressChanged reads. Two fixed extra keys
        // are written alongside the id.
        SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("id", values);
        editor.putInt("age", 12);
        editor.putBoolean("isMarried", false);
        //提交
        editor.commit();
    }


    @JavascriptInterface
    public void test() {
    }

    @JavascriptInterface
    public static String getAndroidSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    @JavascriptInterface
    public static String getAndroidSystemModel() {
        return Build.MODEL;
    }

    @JavascriptInterface
    public static String getAndroidDeviceBrand() {
        return Build.BRAND;
    }

}
