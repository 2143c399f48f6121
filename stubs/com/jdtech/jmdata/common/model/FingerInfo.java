/* Stand-in for the analytics library's device fingerprint (not served): its uid is Puid's install id. */
package com.jdtech.jmdata.common.model;

import android.content.Context;

import com.jdtech.jmdata.id.Puid;

public class FingerInfo {
    public FingerInfo(Context context) {
    }

    public String getUid(Context context) {
        return Puid.getPuid(context);
    }
}
