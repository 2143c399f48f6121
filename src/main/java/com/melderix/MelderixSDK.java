/*
 * Static entry point that sets up LManager and the MoPub SDK, exposes rewarded video load, check
 * and show, and forwards activity lifecycle calls to MoPub. Both init methods build their
 * SdkConfiguration from the stored MoPub ad unit id, so setMoPubAdUnitId must run first.
 * loadRewardedVideo reads LManager.currentUid on every call, so a user id set through setUserID
 * applies to later loads. Rewarded callbacks reach a MelderixRewardedVideoListener through an
 * adapter that turns error codes into an int plus text and absorbs exceptions.
 */
package com.melderix;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.jlog.JDAdMasterManager;
import com.mopub.jlog.LManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Set;

public class MelderixSDK {

    public static HashMap<String,MoPubInterstitial> mapInterstitial = new HashMap<>();

    /**
     * Read only when an init method builds its SdkConfiguration; a value set afterwards is not
     * used until an init method runs again.
     */
    private static String mopubAdUnitId = "YOUR_MOPUB_AD_UNIT_ID";

    /**
     * 在初始化之前设置 MoPub 初始化用的广告位 id (any ad unit id of the app)
     */
    public static void setMoPubAdUnitId(String adUnitId) {
        mopubAdUnitId = adUnitId;
    }

    /**
     * 不传入uid的初始化
     * @param context
     * @param platformCode 参数请至平台网站注册，并至媒体管理-A联系托管，获取信息。
     * @param pid 参数请至平台网站注册，并至媒体管理-联系托管，获取信息。
     */
    public  static void initSDK(Context context,String platformCode, String pid) {
        Log.i("MelderixSDK", "initSDK without puid");
        // Passes the fixed "testUid", an empty puid and a trailing true, which initSDKWithPuid
        // does not pass, so the two init paths call different setUpLogger overloads.
        LManager.setUpLogger(context, "testUid" , "", platformCode,pid,true);
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubAdUnitId).build();
        // The null third argument means no initialization listener is registered, so nothing here
        // is told when MoPub finishes starting.
        MoPub.initializeSdk(context, sdkConfiguration, null);
    }


    /**
     * 如果用户登录了，在初始化的时候要传入uid
     * @param context
     * @param platformCode 参数请至平台网站注册，并至媒体管理-A联系托管，获取信息。
     * @param pid 参数请至平台网站注册，并至媒体管理-联系托管，获取信息。
     */
    public  static void initSDKWithPuid(Context context,String platformCode, String pid,String puid) {
        Log.i("MelderixSDK", "initSDK with puid");
        // Same as initSDK except the caller's puid is passed and the trailing boolean is left off.
        LManager.setUpLogger(context, "testUid" , puid, platformCode,pid);
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubAdUnitId).build();
        MoPub.initializeSdk(context, sdkConfiguration, null);
    }

    /**
     * 设置默认服务器地址
     */
    public static void RP(String defaultServerString){
        // RP, DB and PL each write one public static field of JDAdMasterManager, and none of them
        // checks its input.
        JDAdMasterManager.DEFAULT_SERVER_STRING = defaultServerString;
    }

    /**
     * 启动debug模式
     */
    public static void DB(){
        JDAdMasterManager.isDebug = true;
    }

    /**
     * 启动打印加载状态
     */
    public static void PL(){
        JDAdMasterManager.printLoadStatus = true;
    }

    /**
     * 在初始化以后设置 uid
     *
     */
    public static void setUserID(String currentUid) {
        // Null and empty ids only log an error and keep the previous LManager.currentUid. For
        // example, setUserID("") leaves the old id in place, while setUserID("42") makes later
        // loads send "42".
        if(currentUid != null && currentUid.length() > 0){
            LManager.currentUid = currentUid;
        }else{
            Log.e("MelderixSDK", "setUserID params is null");
        }
    }

    /**
     * 在初始化以后设置 uid
     *
     */
    public static void setUserId(String currentUid) {
        // Unlike setUserID, this hands the value to LManager.setUserId without any null or empty
        // check.
        LManager.setUserId(currentUid);
    }

    /**
     * load video ad
     */
    public static void loadRewardedVideo(String adUnitId) {
        // Every load uses the same keywords, so callers cannot supply their own. The customer id
        // is the current user's id.
        MoPubRewardedVideos.loadRewardedVideo(adUnitId, new MoPubRewardedVideoManager.RequestParameters("","",null,LManager.currentUid));
    }
    /**
     * check is ready to play video ad
     */
    public static boolean hasRewardedVideo(String adUnitId) {
        try {
            // Any exception from MoPub is turned into false, so a caller treats an error the same
            // as no video loaded.
            return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
        } catch (Exception e) {
            // do nothing
        }
        return false;
    }


    /**
     * show the video ad
     *
     */
    public static void showVideoAd(String adUnitId) {
        // 客户端显示视频
        // show video
        MoPubRewardedVideos.showRewardedVideo(adUnitId);
    }


    /**
     * Set the listener
     */
    public static void setRewardedVideoListener(final MelderixRewardedVideoListener listener) {
        // Each callback checks for a null listener on every call and catches any exception, so a
        // null listener silences all callbacks and nothing thrown here propagates back into MoPub.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {

            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                try {
                    if (listener != null) {
                        listener.onRewardedVideoLoadSuccess(adUnitId);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                try {
                    if (listener != null) {
                        // The error code becomes getIntCode plus toString, the same conversion
                        // used for playback errors below.
                        listener.onRewardedVideoLoadFailure(adUnitId, errorCode.getIntCode(),errorCode.toString());
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                try {
                    if (listener != null) {
                        listener.onRewardedVideoStarted(adUnitId);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                try {
                    if (listener != null) {
                        listener.onRewardedVideoPlaybackError(adUnitId, errorCode.getIntCode(),errorCode.toString());
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                try {
                    if (listener != null) {
                        listener.onRewardedVideoClicked(adUnitId);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                try {
                    if (listener != null) {
                        listener.onRewardedVideoClosed(adUnitId);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {

                try {
                    if (listener != null) {
                        // MoPub reports one completion for a set of ids together with a reward.
                        // Here the reward is dropped and the listener is called once per id. The
                        // inner try keeps the loop going: for ids {a, b}, if the call for a
                        // throws, b is still reported.
                        for (String adUnitId : adUnitIds) {
                            try {
                                listener.onRewardedVideoCompleted(adUnitId);
                            } catch (Exception e) {
                                //do nothing
                            }
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }


    /**
     * onPause should be called in the onPause of the activity.
     *
     * @param activity activity
     */
    public static void onPause(@NonNull Activity activity) {
        // The three lifecycle methods forward straight to MoPub and, as their docs state, belong
        // in the matching Activity callback.
        MoPub.onPause(activity);
    }

    /**
     * onStop should be called in the onStop of the activity.
     *
     * @param activity activity
     */
    public static void onStop(@NonNull Activity activity) {
        MoPub.onStop(activity);
    }

    /**
     * onResume should be called in the onResume of the activity.
     *
     * @param activity activity
     */
    public static void onResume(@NonNull Activity activity) {
        MoPub.onResume(activity);
    }
}
