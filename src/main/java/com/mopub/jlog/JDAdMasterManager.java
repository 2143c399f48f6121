package com.mopub.jlog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Keeps the ads queue (each ad unit's status and current placement id, and the entrance it was last
 * shown from) and the ad configuration read from the default server: the rule, road and ad model
 * names and the placement prices.
 */
public class JDAdMasterManager {
    public static final String TAG = "JDAdMasterManager";
    /** The default server address, set by MelderixSDK.RP. */
    public static String DEFAULT_SERVER_STRING;
    public static boolean isDebug;
    public static boolean printLoadStatus;
    public static String ruleName;
    public static String roadName;
    public static String adModelName;
    public static long FirstStartRefreshTs;

    static final Map<String, String> adsQueue = new LinkedHashMap<>();
    static final Map<String, String> currentPlacementIds = new HashMap<>();
    static final Map<String, String> entrances = new HashMap<>();
    static final Map<String, Double> placementPrices = new HashMap<>();

    /**
     * Refreshes the ad configuration from DEFAULT_SERVER_STRING when it is set, reporting the
     * outcome as MopubGetConfigSucc or MopubGetConfigFailed.
     */
    public static synchronized void init(Context context) {
        LManager.showLoadingLog = isDebug;
        if (FirstStartRefreshTs == 0) {
            FirstStartRefreshTs = System.currentTimeMillis();
        }
        if (DEFAULT_SERVER_STRING == null || DEFAULT_SERVER_STRING.length() == 0) {
            return;
        }
        try (InputStream in = new URL(DEFAULT_SERVER_STRING).openStream()) {
            JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            ruleName = config.optString("ruleName", null);
            roadName = config.optString("roadName", null);
            adModelName = config.optString("adModelName", null);
            JSONObject prices = config.optJSONObject("placementPrices");
            placementPrices.clear();
            if (prices != null) {
                for (Iterator<String> ids = prices.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    placementPrices.put(id, prices.getDouble(id));
                }
            }
            debug("config loaded: " + config);
            LManager.MopubGetConfigSucc();
        } catch (Exception e) {
            debug("config failed: " + e);
            LManager.MopubGetConfigFailed(e.toString(), false);
        }
    }

    public static synchronized void ModifyAdsQueue(String adUnit, String status, String placementId) {
        adsQueue.put(adUnit, status);
        currentPlacementIds.put(adUnit, placementId);
        if (printLoadStatus) {
            Log.i(TAG, "ads queue: " + adsQueue);
        }
    }

    /** Each queued ad unit with its status; records adEntry as the unit's entrance. */
    public static synchronized Map<String, String> getCacheStatus(String adUnit, String adEntry, String adType) {
        if (adEntry != null && adEntry.length() > 0) {
            entrances.put(adUnit, adEntry);
        }
        return new HashMap<>(adsQueue);
    }

    public static synchronized String getEntryFromTemReferenceMap(String adUnit) {
        return entrances.get(adUnit);
    }

    /** The configured price of the unit's current placement, or null when there is none. */
    public static synchronized Double getAdunitIdCurrentCachePlacementPrice(String adUnit) {
        return placementPrices.get(currentPlacementIds.get(adUnit));
    }

    private static void debug(String message) {
        if (isDebug) {
            Log.d(TAG, message);
        }
    }
}
