/*
 * Records ad lifecycle analytics events for a MoPub-based app. The events cover SDK init, config
 * outcome, load start, the network waterfall returned, load success or failure, and show, finish,
 * click and close. Each event method builds a fresh parameter map from getBaseParamsMap, adds
 * ad-unit, network, placement and price fields, updates the ad unit's queue status in
 * JDAdMasterManager, and passes the map to sendEvent. sendEvent forwards it by reflection either
 * to an optional payment SDK or to an analytics library. Static per-ad-unit maps carry state
 * between calls: MopubStartLoadAd records the loading id, start time and a cleared waterfall
 * count, deliverResponse and deliverAdapterError add to them, and MopubSuccLoadAd or
 * MopubFailLoadAd read them back. setUpLogger or SetUpContext has to run first so sendEvent has a
 * context and a target; without them sending fails and is only logged.
 */
package com.mopub.jlog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.mopub.common.ClientMetadata;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.AdResponse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LManager {
    public static String TAG = "LManager";
    /**
     * Shared context used by sendEvent and the reflective initialisation; set by SetUpContext, or
     * by setUpLogger when it is given a non-null context.
     */
    public static Context mContext = null;
    /**
     * Guards the once-only analytics and ad-manager initialisation in setUpLogger; it is set
     * before the reflective calls run, so a failed initialisation is not attempted again by later
     * calls.
     */
    public static  Boolean  hadInit=false;
    /**
     * Reflected analytics class, resolved lazily by setUpLogger or sendEvent, whichever needs it
     * first, and then reused.
     */
    public  static  Class classJMData ;
    public  static Class aClassErawowPlaySDKManager;
    public  static Method aMethodOnCustomEvent;
    /**
     * True only after SetUpContext found the optional SDK class and its onCustomEvent(Context,
     * String, Map) method; sendEvent then routes every event there instead of to the analytics
     * class.
     */
    public static  boolean sendEventBySDk =false;
    /**
     * Gates elog and ilog; as a static boolean it starts false, so those two helpers print nothing
     * until it is set to true.
     */
    public static  boolean showLoadingLog;
    public static String pn;
    /**
     * Ad type strings; only AD_TYPE_VIDEO is compared in this class, to swap in the stored
     * entrance and to decide when adapter failures are attached.
     */
    public static final String AD_TYPE_INSERT ="interstitial";
    public static final String AD_TYPE_VIDEO ="reward";
    public static  String appVersionName="1";
    public static  String SdkVersion="1.2.2";

    /**
     * Ad unit id to ad type, written by MopubStartLoadAd through setAduitType.
     */
    public static  HashMap<String,String> map_adUnitType=new HashMap<>();
    /**
     * Ad unit id to the loading id of its latest load, so later callbacks that know only the ad
     * unit can tag their events with the same adLoadingId.
     */
    static HashMap<String,String>  map_network_request_uuid=new HashMap<>();
    /**
     * Ad unit id to the wall-clock millisecond time its latest load started, read by
     * GET_Time_COST.
     */
    static  HashMap<String,Long>  map_adunit_ts_startLoad=new HashMap<>();
    /**
     * Ad unit id to whether the current video reached its finish callback; cleared on load start
     * and again after close.
     */
    static HashMap<String,Boolean> map_mark_video_play_finish=new HashMap<>();
    /**
     * Ad unit id to the number of responses delivered since its last load start, reported as
     * waterfallLevel.
     */
    static HashMap<String,Integer> map_water_fall=new HashMap<>();
    /**
     * Keyed by loading id, not ad unit, so adapter errors from an earlier request stay apart from
     * those of a newer one.
     */
    public  static HashMap<String,JSONArray> mapAdapterError=new HashMap<>();

    /**
     * Empty means no user id; getBaseParamsMap adds uid only when this is non-empty.
     */
    public static String currentUid ="";
    public static String currentPuid ="";

    /**
     * Splits a message first at each newline and then into pieces of at most 4000 characters,
     * passing each piece to ilog. A 9000-character line with no newline is logged as 4000, 4000
     * and 1000 characters, and "a\n\nb" gives "a", an empty piece and "b". An empty string logs
     * nothing, and a null one throws inside the try and is swallowed.
     */
    public static  void  oklog(String loginfo) {
        try {
            int strLength = loginfo.length();
            int start = 0;
            int end = strLength;
            // 把长度设置为4000
            final int maxLength = 4000;
            while (start < strLength) {
                end = strLength;
                // The next newline at or after start bounds the current line; when none is left
                // the line runs to the end of the string.
                int indexOfN = loginfo.indexOf('\n', start);
                if (indexOfN != -1) {
                    end = indexOfN;
                }
                while (true) {
                    // The piece ends at the line end or 4000 characters on, whichever comes first;
                    // if it was cut short, the inner loop continues from minEnd on the same line.
                    int minEnd = Math.min(end, start + maxLength);
                    String sub = loginfo.substring(start, minEnd);
                    ilog(sub);
                    // 如果加上4000之后小于结束的地方
                    if (minEnd < end) {
                        start = minEnd;
                    } else {
                        break;
                    }
                }
                // start 换行之后继续换行
                start = end + 1;
            }
        } catch (Exception e) {

        }

    }

    public   static  void  elog(String log) {
        try {
            if (showLoadingLog) {
                Log.e(TAG, log);
            }
        }catch  (Exception e) {

        }

    }
    public   static  void  ilog(String log) {
        try {
            if (showLoadingLog) {
                Log.i(TAG, log);
            }
        }catch  (Exception e) {

        }

    }
    /**
     * Builds a new map on every call, so each event method can add its own keys without affecting
     * other events. The rule, road and model names come from JDAdMasterManager and are left out
     * while null; uid is left out while empty.
     */
    public  static   Map getBaseParamsMap()  {
        Map  data=new HashMap();
        data.put("SdkVersion", SdkVersion);
        data.put("os","ANDROID");
        data.put("version", appVersionName);
        if(JDAdMasterManager.ruleName!=null)
            data.put("ruleName", JDAdMasterManager.ruleName);
        if(JDAdMasterManager.roadName!=null)
            data.put("roadName", JDAdMasterManager.roadName);
        if(JDAdMasterManager.adModelName!=null)
            data.put("adModelName", JDAdMasterManager.adModelName);
        if (currentUid != null && currentUid.length() != 0)
            data.put("uid", currentUid);
        return data;
    }
    /**
     * Adds adUnitId and adType on top of the base map, each only when it is non-null and
     * non-empty.
     */
    public  static   Map getBaseParamsMapWithAdUnitAndAdtype(String adUnit,String adType)  {
        Map  data= getBaseParamsMap();
        if(adUnit!=null&& adUnit.length()>0)
             data.put("adUnitId",adUnit);
        if(adType!=null&& adType.length()>0)
             data.put("adType",adType);
        return data;
    }
    public  static String getSdkVersion( ) {
        return  SdkVersion;
    }
    /**
     * Stores the context and probes for the optional SDK by reflection. If the class or its
     * onCustomEvent method cannot be found, sendEventBySDk becomes false and sendEvent falls back
     * to the analytics class. An unknown package name only prints a stack trace and keeps the
     * previous appVersionName.
     */
    public  static void SetUpContext(Context context) {
        try {
            appVersionName= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mContext=  context;
        try {
            aClassErawowPlaySDKManager = Class.forName("com.erawow.paysdk.ErawowPlaySDKManager");
            aMethodOnCustomEvent = aClassErawowPlaySDKManager.getMethod("onCustomEvent", Context.class, String.class, Map.class);
            sendEventBySDk = true;
        } catch (Exception e) {
            sendEventBySDk = false;
        }
    }
    public static Context getContext() {
        return mContext;
    }
    public static boolean isSendEvenBySDK( ) {
        return  sendEventBySDk;
    }
     /**
      * Set by setUpLogger to cpid and gameid joined by an underscore, for example "12_34"; a null
      * part appears as the text "null".
      */
     public static  String  cgi;
    /**
     * Ignores null or empty ids, unlike setCurrentUid, which stores whatever it is given.
     */
    public static void  setUserId(String  uid)  {
        if (uid != null && uid.length() >0) {
            currentUid = uid;
        }
    }
    public static  void setUpLogger(Context context, String uid, String puid, String cpid,
                                    String gameid) {
        setUpLogger(context,uid,puid,cpid,gameid,false);
    }

    /**
     * The steps before the hadInit check run on every call, so version name, context, cgi, puid,
     * uid and package name are refreshed each time even after initialisation. When BaseUid is
     * true, the caller's uid is ignored and the puid is later replaced by one read from the
     * analytics library. Any exception that escapes the inner handlers is caught by the outer one
     * and only logged.
     */
    public static  void setUpLogger(Context context,String uid,String puid,String cpid, String gameid,Boolean BaseUid)  {
        try{
            try {
                appVersionName= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                e.printStackTrace();
            }
            Log.i(TAG,"setUpLogger");
            Log.i(TAG,"setUpLogger-uid:"+uid);
            Log.i(TAG,"setUpLogger-puid:"+puid);
            Log.i(TAG,"setUpLogger-cpid:"+cpid);
            Log.i(TAG,"setUpLogger-gameid:"+gameid);

            if (context == null) {
                Log.e(TAG,"setUpLogger-mContext:is null");
            }else{
                mContext=context;
                Log.i(TAG,"setUpLogger-mContext:not null");
            }
        cgi = cpid + "_" + gameid;
        if (puid != null && puid.length() > 0)
            currentPuid = puid;
        // With BaseUid true the previous currentUid is kept.
        if (!BaseUid) {
            //if un use the baseUid
            if (uid != null && uid.length() > 0)
                currentUid = uid;
        }
        // Reads from mContext rather than the argument, so a call with a null context uses the
        // context stored earlier.
        pn = mContext.getPackageName();
        if (hadInit) {
            return ;
        }
        hadInit = true;
        try{
            Class<?> classJMConfiguration = Class.forName("com.jdtech.jmdata.config.JMConfiguration");
            Method methedInit = classJMConfiguration.getMethod("init", String.class, String.class);
            // init works as a factory here: its return value is the configuration object that the
            // setters below and the data class's init receive.
            Object aobjectJMCinfig = methedInit.invoke(classJMConfiguration, cpid,gameid);

            Method setAnalyticsUploadHost = classJMConfiguration.getMethod("setAnalyticsUploadHost", String.class);
            setAnalyticsUploadHost.invoke(aobjectJMCinfig, "https://apigateway.analytics.example/prod/");
            // The caller's puid goes into the configuration only when BaseUid is false; in the
            // other case the puid comes from the library after its initialisation below.
            if (!BaseUid && currentPuid != null && currentPuid.length() > 0) {
                Method setPUID = classJMConfiguration.getMethod("setPUID", String.class);
                setPUID.invoke(aobjectJMCinfig, currentPuid);
            }
            if (classJMData == null) {
                classJMData = Class.forName("com.jdtech.jmdata.JMData");
            }
            Method methedJMInit = classJMData.getMethod("init", new Class[]{Context.class,classJMConfiguration});
            methedJMInit.invoke(classJMConfiguration,mContext,aobjectJMCinfig);
            // the base puid is only read after JMData was initialised
            try{
               if (BaseUid) {
                   Class<?> classFingerInfo= Class.forName("com.jdtech.jmdata.common.model.FingerInfo");
                   Constructor conFingerInfo=classFingerInfo.getConstructor(Context.class);
                   Object objectFingerInfo=conFingerInfo.newInstance(mContext);
                   Method getUid=classFingerInfo.getMethod("getUid", Context.class);
                   String basePuid=(String) getUid.invoke(objectFingerInfo,mContext);
                   Log.e("LManager","getPuid From base:"+basePuid);
                   currentPuid=basePuid;
                  }
            } catch (Exception e) {
                Log.e("LManager","ERROR get base puid");
            }
        }catch (Exception e) {
            elog("Init--JMData---Error");

        }
        try{
            // Runs even if the analytics setup above failed, because those failures are caught
            // separately.
            JDAdMasterManager.init(mContext);
        }catch (Exception e) {
           elog("classJDAdManager init error");
           e.printStackTrace();
        }
       }catch (Exception e) {
           Log.e(TAG,"setUpLogger-Error:");
           e.printStackTrace();
        }
    }



    public static void setAduitType(String adunit,String aduitType)
    {
        if (map_adUnitType==null) {
            map_adUnitType=new HashMap<>();
        }
        map_adUnitType.put(adunit,aduitType);
    }
    /**
     * HashMap.get returns null for an ad unit never registered, which replaces the "unknow"
     * default; that default is returned only if the lookup itself throws.
     */
    public static String  getAdunitType(String adunit)
    {
        String ret="unknow";
        try{
          ret=map_adUnitType.get(adunit);
        }catch (Exception e) {

        }
        return  ret;
    }

    public static void setCurrentPuid(String puid) {
        currentPuid = puid;
    }

    public static void setCurrentUid(String uid) {
        currentUid = uid;
    }

    public static void MopubInit() {
        try {
            Log.i(TAG, "OnMopubInit===idfa:"+getDeviceID());
            sendEvent("MopubInit",getBaseParamsMap());
        }catch (Exception e) {
            Log.i(TAG, "MopubInit===ERR");
        }
    }
    public static void MopubInitSucc() {
        try {
            Log.i(TAG, "MopubInitSucc===idfa:"+getDeviceID());
            sendEvent("MopubInitSucc",getBaseParamsMap());
        }catch (Exception e) {
            Log.i(TAG, "MopubInitSucc===ERR");
        }
    }
    /**
     * Adds the pair only when key and value are both non-null and non-empty, so missing network or
     * price data is left out of the event rather than sent as null or "".
     */
    private static  void CheckNotNullAndAddToMap(String key,String value,Map data)
    {
        if (key != null && value != null && key.length() > 0 && value.length() > 0) {
            data.put(key, value);
        }
    }

    /**
     * For reward ads the entrance is replaced by the one JDAdMasterManager stored for the ad unit;
     * other types keep adEntry. Besides network, placement and the three prices parsed from the
     * click tracking url, it attaches the cached placement price and cache status. It also moves
     * the queue entry to the showing state before sending. Each extra lookup has its own try, so a
     * failure drops only that field.
     */
    public static void MopubStartPlayAd(String ad_type,String adUnit,String adEntry,AdResponse mAdResponse) {
        try {
            String entry = adEntry;
            if (ad_type.equals(AD_TYPE_VIDEO)) {
                entry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            }
             Map data= getBaseParamsMapWithAdUnitAndAdtype(adUnit,ad_type);
                String adSource=getNetworkType(mAdResponse);
                 String  adPlacementId=getPlacementId(mAdResponse);
                 String  bidPrice=getPriceFromAdResponse(mAdResponse,"bid_price");//bid_price
                 String  chargePrice=getPriceFromAdResponse(mAdResponse,"charge_price");//charge_price
                 String  ascPrice=getPriceFromAdResponse(mAdResponse,"asc_price");//asc_price
                 CheckNotNullAndAddToMap("adSource",adSource,data);
                 CheckNotNullAndAddToMap("adPlacementId",adPlacementId,data);
                 CheckNotNullAndAddToMap("bidPrice",bidPrice,data);
                 CheckNotNullAndAddToMap("chargePrice",chargePrice,data);
                 CheckNotNullAndAddToMap("ascPrice",ascPrice,data);
                 CheckNotNullAndAddToMap("AdEntrance",entry,data);
                try {
                    data.put("placementPrice", JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit));
                }catch (Exception e) {

                }
                try {
                    Map  mapid_price=JDAdMasterManager.getCacheStatus(adUnit,adEntry,ad_type);
                    data.put("cacheStatus",mapid_price);
                }catch (Exception e) {
                     Log.e(TAG, "MopubStartPlayAd---ERROR");
                     e.printStackTrace();
                }
                try {
                    JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_SHOWING,getPlacementId(mAdResponse));
                }catch (Exception e)
                {
                    elog("onRewardedVideoStarted---err---video");
                }
                 sendEvent("MopubStartPlayAd",data);
            Log.i(TAG, "MopubStartPlayAd-------AdEntrance==" + entry + "===adType:" + ad_type + "===adUnit:" + adUnit + "===adSource:" + getNetworkType(mAdResponse)+"======adPlacementId:" + getPlacementId(mAdResponse)+"===chargePrice:" + chargePrice);

        }catch (Exception e) {
            Log.i(TAG, "MopubStartPlayAd===ERR");
        }
    }
    /**
     * Picks its target from sendEventBySDk: either the optional SDK's onCustomEvent with the
     * stored context, or the analytics class's onEvent(String, Map). The onEvent Method is looked
     * up once and cached in the onEvent field. Any reflection failure is logged and the event is
     * dropped; callers never see an exception.
     */
    public static void sendEvent(String type,Map data) {
        try {
            if (isSendEvenBySDK()) {
                aMethodOnCustomEvent.invoke(aClassErawowPlaySDKManager, getContext(), type, data);
            } else {
                if (classJMData == null) {
                    classJMData = Class.forName("com.jdtech.jmdata.JMData");
                }
                if (onEvent == null) {
                     onEvent=classJMData.getMethod("onEvent", new Class[]{String.class, Map.class});
                }
                onEvent.invoke(classJMData,type,data);
            }
        }catch (Exception e) {
            elog("LManager sendEvent Error");
            e.printStackTrace();

        }
    }
    public static  Method onEvent=null;


    /**
     * Marks the ad unit's video as finished so a later close event reports isFinish true, and
     * moves its queue entry to ready-to-click-or-close.
     */
    public static  void  MopubFinishPlayAd(String ad_type,String adUnit, String adEntry, AdResponse mAdResponse) {
        try {
            String entry = adEntry;
            if (ad_type.equals(AD_TYPE_VIDEO)) {
                entry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            }
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE,getPlacementId(mAdResponse));
            }catch (Exception e)
            {
                elog("ModifyAdsQueue---Error---onRewardedVideoCompleted");
            }
            mark_video_play_finish(adUnit,true);
            Map data= getBaseParamsMapWithAdUnitAndAdtype(adUnit,ad_type);


            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String  MpPrice=getMpPrice(mAdResponse);

            String  bidPrice=getPriceFromAdResponse(mAdResponse,"bid_price");//bid_price
            String  chargePrice=getPriceFromAdResponse(mAdResponse,"charge_price");//charge_price
            String  ascPrice=getPriceFromAdResponse(mAdResponse,"asc_price");//asc_price

            CheckNotNullAndAddToMap("bidPrice",bidPrice,data);
            CheckNotNullAndAddToMap("chargePrice",chargePrice,data);
            CheckNotNullAndAddToMap("ascPrice",ascPrice,data);

            CheckNotNullAndAddToMap("adSource",adSource,data);
            CheckNotNullAndAddToMap("adPlacementId",adPlacementId,data);
            CheckNotNullAndAddToMap("MpPrice",MpPrice,data);

            CheckNotNullAndAddToMap("AdEntrance",entry,data);
                try {
                    data.put("placementPrice", JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit));
                }catch (Exception e) {
                    elog("MopubFinishPlayAd--get place error");
                }
              sendEvent("MopubFinishPlayAd",data);

            Log.i(TAG, "MopubFinishPlayAd-------AdEntrance==" + entry + "===adType:" + ad_type + "===adUnit:" + adUnit + "===adSource:" + getNetworkType(mAdResponse)+"===chargePrice:" +chargePrice+"===adPlacementId:" + getPlacementId(mAdResponse));

        }catch (Exception e) {
            Log.i(TAG, "MopubFinishPlayAd===ERR");
        }
    }

    /**
     * Reads the finish flag before clearing it, and clears it only after sending, so the next show
     * of the same ad unit starts unfinished. For example, load start, finish and close gives
     * isFinish true, while load start followed directly by close gives false.
     */
    public static void MopubClosePlayAd(String ad_type,String adUnit, String adEntry,AdResponse mAdResponse) {
        try {
            String entry = adEntry;
            if (ad_type.equals(AD_TYPE_VIDEO)) {
                entry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            }
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_CLOSE_ADD,getPlacementId(mAdResponse));
            }catch (Exception e)
            {
                elog("ModifyAdsQueue---err---video");
            }
            Map data= getBaseParamsMapWithAdUnitAndAdtype(adUnit,ad_type);
            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String  MpPrice=getMpPrice(mAdResponse);
            Boolean isFinish=id_video_play_finish(adUnit);


            String  bidPrice=getPriceFromAdResponse(mAdResponse,"bid_price");//bid_price
            String  chargePrice=getPriceFromAdResponse(mAdResponse,"charge_price");//charge_price
            String  ascPrice=getPriceFromAdResponse(mAdResponse,"asc_price");//asc_price

            CheckNotNullAndAddToMap("bidPrice",bidPrice,data);
            CheckNotNullAndAddToMap("chargePrice",chargePrice,data);
            CheckNotNullAndAddToMap("ascPrice",ascPrice,data);

            CheckNotNullAndAddToMap("adSource",adSource,data);
            CheckNotNullAndAddToMap("adPlacementId",adPlacementId,data);
            CheckNotNullAndAddToMap("AdEntrance",entry,data);
            CheckNotNullAndAddToMap("MpPrice",MpPrice,data);
            data.put("isFinish", isFinish);
                try {
                    data.put("placementPrice", JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit));
                }catch (Exception e) {
                    elog("MopubClosePlayAd--get place error");
                }
             sendEvent("MopubClosePlayAd",data);
            Log.i(TAG, "MopubClosePlayAd-------AdEntrance==" + entry + "===adType:" + ad_type + "===adUnit:" + adUnit + "===adSource:" + getNetworkType(mAdResponse)+"===chargePrice:" +chargePrice+ "===adPlacementId:" + getPlacementId(mAdResponse)+"===PlayFinish:"+isFinish);
            mark_video_play_finish(adUnit,false);

        }
        catch (Exception e) {
            Log.i(TAG, "MopubClosePlayAd===ERR");
        }
    }

    /**
     * Moves the queue entry to ready-to-click-or-close, the same status the finish event sets, and
     * sends the click with the same network, placement and price fields.
     */
    public static void  MopubClickAd(String ad_type,String adUnit, String adEntry,AdResponse mAdResponse)
    {
        try {
            String entry = adEntry;
            if (ad_type.equals(AD_TYPE_VIDEO)) {
                entry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            }
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE,getPlacementId(mAdResponse));
            }catch (Exception e)
            {
                elog("MopubClickAd---err---video");
            }
            Map data= getBaseParamsMapWithAdUnitAndAdtype(adUnit,ad_type);
            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String  MpPrice=getMpPrice(mAdResponse);

            String  bidPrice=getPriceFromAdResponse(mAdResponse,"bid_price");//bid_price
            String  chargePrice=getPriceFromAdResponse(mAdResponse,"charge_price");//charge_price
            String  ascPrice=getPriceFromAdResponse(mAdResponse,"asc_price");//asc_price

            CheckNotNullAndAddToMap("bidPrice",bidPrice,data);
            CheckNotNullAndAddToMap("chargePrice",chargePrice,data);
            CheckNotNullAndAddToMap("ascPrice",ascPrice,data);

            CheckNotNullAndAddToMap("adSource",adSource,data);
            CheckNotNullAndAddToMap("MpPrice",MpPrice,data);
            CheckNotNullAndAddToMap("adPlacementId",adPlacementId,data);
            CheckNotNullAndAddToMap("AdEntrance",entry,data);
                try {
                    data.put("placementPrice", JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit));
                }catch (Exception e) {
                    elog("MopubClickAd--get place error");
                }
             sendEvent("MopubClickAd",data);
            Log.i(TAG, "MopubClickAd-------AdEntrance==" + entry + "===adType:" + ad_type + "===adUnit:" + adUnit + "===adSource:" + getNetworkType(mAdResponse)+"===chargePrice:" +chargePrice+ "===adPlacementId:" + getPlacementId(mAdResponse));

        }
        catch (Exception e) {
            Log.i(TAG, "MopubClickAd===ERR");
        }
    }

    /**
     * Incremented by every MopubStartLoadAd call in this process and reported as adunitNumber by
     * MopubBatchLoadFinish.
     */
    public static long totalLoad=0;
    /**
     * Limits MopubBatchLoadFinish to one successful send per process.
     */
    private static boolean hadSendMopubBatchLoadFinish=false;
    /**
     * Starts the per-ad-unit bookkeeping that the success and failure events read back. It stores
     * the type, stamps the start time, clears the waterfall count and the finish flag, and records
     * uuid as the current loading id. It has to run before the load callbacks, because
     * loadingTime, waterfallLevel and adLoadingId are derived from this state.
     */
    public static void MopubStartLoadAd(String ad_type,String adUnit,String uuid) {
        try {
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_LOAD_ING,"");
            }catch (Exception e)
            {
                elog("MopubStartLoadAd---ModifyAdsQueue---err---video");
            }
            setAduitType(adUnit,ad_type);
            MarkAdUnit_TS_StartLoad(adUnit);//start load ,mark the ts
            reset_count_to_map_water_fall(adUnit);
            mark_video_play_finish(adUnit,false);
            setCurrentNetworkRequestUUid(adUnit,uuid);
            Map data= getBaseParamsMapWithAdUnitAndAdtype(adUnit,ad_type);
            CheckNotNullAndAddToMap("adLoadingId",uuid,data);
            totalLoad=totalLoad+1;
            sendEvent("MopubStartLoadAd",data);
            Log.i(TAG, String.format("MopubStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:",ad_type,adUnit,uuid));
        }catch (Exception e) {
            Log.i(TAG, "MopubStartLoadAd===ERR");
        }
    }
    /**
     * Reports the network order the server returned, each entry as "label-placement";
     * List.toString turns two responses into a string such as "[a-1, b-2]", and a null or empty
     * list into "[]".
     */
    public  static  void  MopubNetReturnLoadAd(String ad_type, String adUnit,List<AdResponse> eligibleAdResponses) {
        try {
            List<String>  chainIds=new ArrayList<>();
            if(eligibleAdResponses!=null&& eligibleAdResponses.size()>0){
                for(AdResponse item:eligibleAdResponses) {
                    chainIds.add(LManager.getNetworkType(item) + "-" + LManager.getPlacementId(item));
                }
            }
            String uuid=getCurrentNetworkRequestUUid(adUnit);
            Map data= getBaseParamsMapWithAdUnitAndAdtype(adUnit,ad_type);
            CheckNotNullAndAddToMap("adLoadingId",uuid,data);
            CheckNotNullAndAddToMap("waterfall",chainIds.toString(),data);
            sendEvent("MopubNetReturnLoadAd",data);


        }catch (Exception e) {
            Log.i(TAG, "MopubNetReturnLoadAd--Err");
        }
    }



    /**
     * A null response marks the queue entry as failed when the ad unit id is non-empty, and sends
     * no event. Otherwise loadingTime is the milliseconds since MopubStartLoadAd, and
     * waterfallLevel is the number of responses delivered for the ad unit since then.
     * adapterFailure holds the errors gathered under the current loading id.
     */
    public static  void MopubSuccLoadAd(String ad_type,String adUnit,AdResponse mAdResponse){
        try {

            if(mAdResponse==null){
                Log.e(TAG, "MopubSuccLoadAd------------adUnit:"+adUnit+"----mAdResponse is null");
                if(adUnit!=null&& adUnit.length()!=0) {
                    JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_LOAD_FAIL, "");
                }
                return ;
            }
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_LOAD_SUCCESS,getPlacementId(mAdResponse));
            }catch (Exception e)
            {
                elog("MopubSuccLoadAd---ModifyAdsQueue---err---video");
            }
            Long time_cost=GET_Time_COST(adUnit);
            int wfl = get_count_in_map_water_fall(adUnit);
            String netType = LManager.getNetworkType(mAdResponse);
            String adPlacementId = LManager.getPlacementId(mAdResponse);
            // Names the network and placement that filled, e.g. label "x" and placement "123" give
            // "x-123".
            String loadingSucc = netType + "-" + adPlacementId;
            String uuid=getCurrentNetworkRequestUUid(adUnit);
            Map data= getBaseParamsMapWithAdUnitAndAdtype(adUnit,ad_type);
            CheckNotNullAndAddToMap("adLoadingId",uuid,data);

            data.put("adLoadingId", uuid);
            data.put("loadingTime", time_cost);
            data.put("waterfallLevel", wfl);
            data.put("loadingSucc", loadingSucc);

            try {
                data.put("placementPrice", JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit));
            }catch (Exception e) {
            }
            try {
                data.put("adapterFailure",getAdapterErrString(uuid));
            }catch (Exception e) {
            }
            try
            {
                if (ad_type.equals(AD_TYPE_VIDEO))
                    data.put("adapterFailure",getAdapterErrString(uuid));
            }catch (Exception e) {
            }

            sendEvent("MopubSuccLoadAd",data);

            Log.i(TAG, String.format("MopubSuccLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:",ad_type,adUnit,uuid));

        } catch (Exception e) {
            Log.e(TAG, "MopubSuccLoadAd===ERR");
        }
    }

  /**
   * Carries the same timing and waterfall fields as the success event, plus the MoPub error code
   * and the caller's errorStep; adapter failures are attached only for reward ads.
   */
  public static void  MopubFailLoadAd(String ad_type,String adUnit, MoPubErrorCode error_code,int errorStep){
        try {
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_LOAD_FAIL,"");
            }catch (Exception e)
            {
                elog("ModifyAdsQueue---err---video");
            }
            Long time_cost = GET_Time_COST(adUnit);
            int wfl = get_count_in_map_water_fall(adUnit);
            String uuid=getCurrentNetworkRequestUUid(adUnit);
            Map data= getBaseParamsMapWithAdUnitAndAdtype(adUnit,ad_type);
            CheckNotNullAndAddToMap("adLoadingId",uuid,data);
            data.put("adLoadingId", uuid);
            data.put("loadingTime", time_cost);
            data.put("waterfallLevel", wfl);
            try {
                data.put("reason",error_code.toString());
            }catch (Exception e) {
            }
            try {
                data.put("errorStep",errorStep);
            }catch (Exception e) {
            }
            try
            {
                if (ad_type.equals(AD_TYPE_VIDEO))
                    data.put("adapterFailure",getAdapterErrString(uuid));
            }catch (Exception e) {
            }
            sendEvent("MopubFailLoadAd",data);
            Log.i(TAG, String.format("MopubFailLoadAd adType:%-15s adUnitId:%-25s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s",ad_type,adUnit,uuid,time_cost,error_code.toString()));

     }catch (Exception e) {
            Log.i(TAG, "MopubFailLoadAd===ERR");
        }
    }

    /**
     * loadingTime spans from JDAdMasterManager.FirstStartRefreshTs to now; a first refresh at
     * 10000 ms and this call at 14500 ms give 4500. The flag is set only after sendEvent returns,
     * so an exception before that point leaves it clear and a later call tries again.
     */
    public static void MopubBatchLoadFinish() {
        try {

            if(hadSendMopubBatchLoadFinish) {
                return;
            }
            long Ts_end=System.currentTimeMillis();
            Map data= getBaseParamsMap();
            long loadingTime=(Ts_end-JDAdMasterManager.FirstStartRefreshTs);
            data.put("loadingTime", loadingTime);
            data.put("adunitNumber", totalLoad);
            sendEvent("MopubBatchLoadFinish",data);
            hadSendMopubBatchLoadFinish=true;
            Log.e(TAG, "MopubBatchLoadFinish----------totalLoad:"+totalLoad+"-----loadingTime:"+loadingTime);

        }catch (Exception e) {
            Log.i(TAG, "MopubBatchLoadFinish===ERR");
        }
    }

    /**
     * useCache carries isRetry through unchanged.
     */
    public static void MopubGetConfigFailed(String reason,boolean isRetry) {
        try {
            Map data= getBaseParamsMap();
            data.put("reason", reason);
            data.put("useCache", isRetry);
            sendEvent("MopubGetConfigFailed",data);
        }catch (Exception e) {
            Log.e(TAG, "MopubGetConfigFailed===ERR");
        }

    }

    public static void MopubGetConfigSucc( ) {
        try {
            sendEvent("MopubGetConfigSucc",getBaseParamsMap());
        }catch (Exception e) {
            Log.e(TAG, "MopubGetConfigFailed===ERR");
        }

    }



    /**
     * Counts each response delivered for its ad unit; the count, cleared by MopubStartLoadAd, is
     * what success and failure report as waterfallLevel. A null response makes both steps throw,
     * and both are caught.
     */
    public static  void  deliverResponse(AdResponse mAdResponse)
    {
        try{
            elog("deliverResponse:"+mAdResponse.getNetworkType()+"__adunit id:"+mAdResponse.getAdUnitId());
        }catch (Exception e) {

        }
        try
        {
            add_count_to_map_water_fall(mAdResponse.getAdUnitId());
        }
        catch (Exception e) {
            Log.i(TAG, "deliverResponse===ERR");
        }
    }

    /**
     * Files the failure under the ad unit's current loading id; when no loading id has been
     * recorded, the failure is dropped and only a log line is written.
     */
    public static  void  deliverAdapterError(String adUnit,JSONObject mAdapterFailure )
    {
        try{
            elog("deliverAdapterError___adunitId:"+adUnit+"___mAdapterFailure:"+mAdapterFailure);
        }catch (Exception e){

        }
        try
        {
            String request_Uuid=getCurrentNetworkRequestUUid(adUnit);
            if(request_Uuid !=null&&request_Uuid.length()>0) {
                addAdapterError(request_Uuid, mAdapterFailure);
            }else{
                Log.i(TAG, "deliverResponse===ERR---2,null uuid");
            }
        }
        catch (Exception e) {
            Log.i(TAG, "deliverResponse===ERR");
        }
    }

    /**
     * Chooses the server-extras keys by the label from getNetworkType. Networks that need two ids
     * join them with "-", so extras "A" and "Z" give "A-Z", and a missing extra shows as "null".
     * Unrecognised labels fall back to the custom event class name. A null response gives
     * "adnull", and any exception, such as absent server extras, gives "error".
     */
    public static String  getPlacementId(AdResponse mAdResponse) {
      String   placementId ="unknow";
        try {
            if (mAdResponse == null) {
                return "adnull";
            }
            String netType = LManager.getNetworkType(mAdResponse);//Here must use the getNetworkType
            if (netType .equals("admob")){
                // An admob-labelled response whose class matches neither of the two class names
                // keeps the "unknow" default.
                if (mAdResponse.getCustomEventClassName().equals("com.mopub.mobileads.GooglePlayServicesRewardedVideo")) {
                    placementId= mAdResponse.getServerExtras().get("adunit");
                } else if (mAdResponse.getCustomEventClassName().equals("com.mopub.mobileads.GooglePlayServicesInterstitial")) {
                    placementId= mAdResponse.getServerExtras().get("adUnitID");
                }
            }
           else  if(netType .equals("toutiao")) {
                placementId= mAdResponse.getServerExtras().get("codeid");
            }else if (netType .equals("ironsource")){
                String instaceId=mAdResponse.getServerExtras().get("instanceId");
                String applicationKey=mAdResponse.getServerExtras().get("applicationKey");
                placementId= applicationKey+"-"+instaceId;
            }
            else if (netType .equals("facebook")){
                placementId= mAdResponse.getServerExtras().get("placement_id");
            }
            else if (netType .equals("applovin")){
                placementId= mAdResponse.getServerExtras().get("zone_id");
            }
             else  if (netType .equals("adcolony")) {
                String zoneId= mAdResponse.getServerExtras().get("zoneId");
                String appId= mAdResponse.getServerExtras().get("appId");
                placementId= appId+"-"+zoneId;
            }else if(netType .equals("vungle")){
                String appId= mAdResponse.getServerExtras().get("appId");
                String pid= mAdResponse.getServerExtras().get("pid");
                placementId= appId+"-"+pid;
              }else  if (netType .equals("unity")){
                String zoneId= mAdResponse.getServerExtras().get("zoneId");
                String gameId= mAdResponse.getServerExtras().get("gameId");
                placementId= gameId+"-"+zoneId;
            }else{
                placementId= mAdResponse.getCustomEventClassName();
            }
            return placementId;
        }catch (Exception e) {

        }
        return  "error";
    }
    /**
     * Maps each pair of interstitial and rewarded adapter class names to one shared label and
     * anything else to "unknow". There is no null check, so a null className throws
     * NullPointerException to the caller.
     */
    public static   String   getNetworkTypeFromClassName(String className )
    {
        if(className.equals("com.mopub.mobileads.IronSourceRewardedVideo")||
                className.equals("com.mopub.mobileads.IronSourceInterstitial"))
        {
            return "ironsource";
        }
        else if(className.equals("com.mopub.mobileads.FacebookRewardedVideo")||
                className.equals("com.mopub.mobileads.FacebookInterstitial"))
        {
            return "facebook";
        }
        else if(className.equals("com.mopub.mobileads.GooglePlayServicesInterstitial")||
                className.equals("com.mopub.mobileads.GooglePlayServicesRewardedVideo"))
        {
            return "admob";
        }
        else if(className.equals("com.mopub.mobileads.VungleInterstitial")||
                className.equals("com.mopub.mobileads.VungleRewardedVideo"))
        {
            return "vungle";
        }
        else if(className.equals("com.mopub.mobileads.AppLovinInterstitial")||
                className.equals("com.mopub.mobileads.AppLovinRewardedVideo"))
        {
            return "applovin";
        }
        else if(className.equals("com.mopub.mobileads.AdColonyInterstitial")||
                className.equals("com.mopub.mobileads.AdColonyRewardedVideo"))
        {
            return "adcolony";
        }else if(className.equals("com.bytedance.ChuanshanjiaInterstitial")||
                className.equals("com.bytedance.ChuanshanjiaRewardedVideo"))
        {
            return "toutiao";
        }
        else if(className.equals("com.mopub.mobileads.UnityInterstitial")||
                className.equals("com.mopub.mobileads.UnityRewardedVideo"))
        {
            return "unity";
        }
        return "unknow";
    }
    /**
     * Normalises the raw network type into the labels used in events. For "custom_native", the
     * class name decides: the prefix tested below counts as admob, and an unmatched custom class
     * is returned as its class name. An unknown raw type is returned unchanged. A null response
     * gives "adnull", and a null raw type throws inside the try and gives "error".
     */
    public static String getNetworkType(AdResponse mAdResponse) {
        try {
            if (mAdResponse == null) {
                return "adnull";
            }
            String netType = mAdResponse.getNetworkType();
            if (netType.equals("custom_native")) {
                String className=mAdResponse.getCustomEventClassName();
                if(className==null|| className.length()==0 ){
                    return "null_custom_native";
                }
                if(className.startsWith("com.mopub.mobileads.GooglePlayServices"))
                {
                    return "admob";
                }
                else if(className.equals("com.bytedance.ChuanshanjiaInterstitial")||className.equals("com.bytedance.ChuanshanjiaRewardedVideo"))
                {
                    return "toutiao";
                }
                return mAdResponse.getCustomEventClassName();
            } else if (netType.equals("admob_native")) {
                return "admob";
            } else if (netType.equals("adcolony")) {
                return "adcolony";
            } else if (netType.equals("vungle")) {
                return "vungle";
            } else if (netType.equals("unity")) {
                return "unity";
            } else if (netType.equals("applovin_sdk")) {
                return "applovin";
            } else if (netType.equals("ironsource")) {
                return "ironsource";
            } else if (netType.equals("facebook")) {
                return "facebook";
            } else if(netType.equals("marketplace")) {
                return "marketplace";
            }else {
                return mAdResponse.getNetworkType();
            }
        }catch (Exception e) {

        }
        return "error";
    }

    /**
     * Overwrites the previous id, so callbacks from an older request that arrive after a new load
     * start are tagged with the new id.
     */
    public static void setCurrentNetworkRequestUUid(String adunit,String adRequestUUid)
    {
        if (map_network_request_uuid == null) {
            map_network_request_uuid = new HashMap();
        }
        map_network_request_uuid.put(adunit, adRequestUUid);

    }
    /**
     * Gives null for an ad unit with no recorded load; "" is returned only when the lookup throws.
     */
    public static String getCurrentNetworkRequestUUid(String adunit)
    {
         try {
           if (map_network_request_uuid == null) {
                map_network_request_uuid = new HashMap();
           }
           return map_network_request_uuid.get(adunit);
         }catch (Exception e) {
            Log.e(TAG, "getCurrentNetworkRequestUUid--Error");
            e.printStackTrace();
         }
        return "";
    }

    public static void MarkAdUnit_TS_StartLoad(String adunit)
    {
        if (map_adunit_ts_startLoad == null) {
            map_adunit_ts_startLoad = new HashMap();
        }
        map_adunit_ts_startLoad.put(adunit, System.currentTimeMillis());
    }
    /**
     * Milliseconds since MarkAdUnit_TS_StartLoad for the ad unit, e.g. a start at 1000 and now at
     * 1350 give 350. With no recorded start, the subtraction unboxes null and throws, which is
     * caught and yields 0.
     */
    public static Long GET_Time_COST(String adunit)
    {
        try{
            Long time_cost=0L;
            Long currentTs=System.currentTimeMillis();
            Long startTs =map_adunit_ts_startLoad.get(adunit);
            time_cost=currentTs-startTs;
            return time_cost;
        }catch (Exception e) {

        }
        return 0L;
    }


    public static void mark_video_play_finish(String adUnit,Boolean playFinish)
    {
            if (map_mark_video_play_finish == null) {
                map_mark_video_play_finish = new HashMap();
            }
            map_mark_video_play_finish.put(adUnit, playFinish);
    }
    /**
     * Gives null rather than false for an ad unit never marked, because the map lookup replaces
     * the default.
     */
    public static Boolean id_video_play_finish(String adUnit)
    {
        Boolean id_video_play_finish=false;
        try {
          id_video_play_finish=map_mark_video_play_finish.get(adUnit);
        }catch (Exception e) {

        }
        return id_video_play_finish;
    }

    /**
     * Counts up from 0 when the ad unit has no entry yet, so the first delivered response gives 1.
     */
    public static  void add_count_to_map_water_fall(String adunit)
    {
        try{
            if (map_water_fall == null) {
                map_water_fall = new HashMap<String, Integer>();
            }
            Integer count_in_map=map_water_fall.get(adunit);
            if(count_in_map==null) {
                count_in_map=0;
            }
            count_in_map=count_in_map+1;
            map_water_fall.put(adunit, count_in_map);
        }catch (Exception e) {
             Log.i(TAG, "Err-add_count_to_map_water_fall");
        }
    }

    /**
     * Appends to the list for this loading id, creating it on first use; the same JSONArray stays
     * in the map, so an array already returned by getAdapterErrString also shows later entries.
     */
    public static  void  addAdapterError(String uuid,JSONObject mAdapterFailure )
    {
        try{
            if (mapAdapterError == null) {
                mapAdapterError = new HashMap<>();
            }
            JSONArray  jsonArray=new JSONArray();
            if(mapAdapterError.containsKey(uuid)) {
                jsonArray =  mapAdapterError.get(uuid);
            }
            jsonArray.put(mAdapterFailure);
            mapAdapterError.put(uuid, jsonArray);
        }catch (Exception e) {
            Log.e(TAG, "addAdapterError---Error");
        }
    }
    /**
     * Falls back to a new empty array when nothing is recorded, so callers can always put the
     * result into an event.
     */
    public static JSONArray  getAdapterErrString(String uuid)
    {
        try {
            if (mapAdapterError != null) {
                if (mapAdapterError.containsKey(uuid)) {
                    return mapAdapterError.get(uuid);
                }else {
                    return new JSONArray();
                }
            } else {
                return new JSONArray();
            }
        }catch (Exception e) {
            Log.e(TAG, "getAdapterErrString---ERROR");
            e.printStackTrace();
        }

        return  new JSONArray();
    }

    public static  int   get_count_in_map_water_fall(String adunit)
    {
        int count=0;
        try{
            if (map_water_fall != null) {
                Integer count_in_map=map_water_fall.get(adunit);
                if(count_in_map==null) {
                    return  0;
                }else{
                    count=count_in_map;
                }
            } else {
                Log.i(TAG, "Err-get_count_in_map_water_fall===is null");
            }
        }catch (Exception e) {
            Log.i(TAG, "Err-get_count_in_map_water_fall");

        }
        return  count;
    }

    /**
     * Removing the entry makes get_count_in_map_water_fall return 0 until the next delivered
     * response.
     */
    public static void reset_count_to_map_water_fall(String adunit)
    {
        try{
            if (map_water_fall != null) {
                map_water_fall.remove(adunit);
            }
        }catch (Exception e) {
            Log.i(TAG, "Err-get_count_in_map_water_fall");

        }

    }

    /**
     * Reads the advertising identifier through ClientMetadata, passing whether personal
     * information may be collected; any failure along the chain gives null.
     */
    public static String getDeviceID(){
        try{
            ClientMetadata mClientMetadata = ClientMetadata.getInstance();
            if(mClientMetadata==null) {
                return null;
            }
            return mClientMetadata.getMoPubIdentifier().getAdvertisingInfo().getIdentifier(MoPub.canCollectPersonalInformation());

        }catch (Exception e) {

        }
        return null;
    }

    /**
     * Parses a price field from the response's click tracking url; a null response or url gives
     * null.
     */
    public  static String getPriceFromAdResponse(AdResponse adResponse,String tag){
        try{
             String url=adResponse.getClickTrackingUrl();
             return  getPriceFromAdResponse(url,tag);
        }catch (Exception e) {
            return null;
        }
    }
    // reads the URL-encoded value of "tag=...&" from the click tracking url
    public  static String getPriceFromAdResponse(String url,String tag){
        if(url!=null &&url.length()>0 ) {
            // The tag is compiled as a regex and matched up to the first URL-encoded "&" after the
            // encoded "=". The substring then drops the tag plus the three characters of "%3D" and
            // the trailing "%26". For tag "bid_price" and a url containing "bid_price%3D1.25%26",
            // the cut runs from index 12 to length minus 3, giving "1.25". A value with no "%26"
            // after it does not match and gives null.
            String regx = tag+ "%3D(.*?)%26";
            Pattern p = Pattern.compile(regx);
            Matcher m = p.matcher(url);
            if(m.find()) {
                String tmp=m.group(0);
                return  tmp.substring(tag.length()+3,tmp.length()-3);
            }else{
            return  null;}
        }else{
            return  null;
        }
    }

    public  static String getMpPrice(AdResponse adResponse){
        return  null;
    }

}
