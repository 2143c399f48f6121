/*
 * Stand-in for the analytics library (not served), which LManager reaches by reflection. Each event
 * is recorded with its params and the configuration's ids, and logged; the upload host is not
 * reachable from here, so nothing is uploaded.
 */
package com.jdtech.jmdata;

import android.content.Context;
import android.util.Log;

import com.jdtech.jmdata.config.JMConfiguration;
import com.jdtech.jmdata.id.Puid;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JMData {
    public static final List<JSONObject> events = new ArrayList<>();
    private static JMConfiguration configuration;
    private static String puid;

    public static synchronized void init(Context context, JMConfiguration config) {
        configuration = config;
        puid = config.puid != null ? config.puid : Puid.getPuid(context);
    }

    public static synchronized void onEvent(String name, Map params) {
        try {
            JSONObject event = new JSONObject()
                    .put("event", name)
                    .put("cpid", configuration.cpid)
                    .put("gameid", configuration.gameid)
                    .put("puid", puid)
                    .put("params", new JSONObject(params));
            events.add(event);
            Log.i("JMData", event.toString());
        } catch (Exception e) {
            Log.e("JMData", "event not recorded: " + name, e);
        }
    }
}
