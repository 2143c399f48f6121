/*
 * Stand-in for the analytics library's install id (not served): an id made once per install and
 * kept in the shared preferences "jmdata".
 */
package com.jdtech.jmdata.id;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Puid {
    public static synchronized String getPuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jmdata", Context.MODE_PRIVATE);
        String puid = preferences.getString("puid", null);
        if (puid == null) {
            puid = UUID.randomUUID().toString();
            preferences.edit().putString("puid", puid).commit();
        }
        return puid;
    }
}
