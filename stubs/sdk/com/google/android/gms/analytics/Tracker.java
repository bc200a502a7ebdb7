// Stand-in for the Google Analytics SDK class of this name: sends nothing, logs each hit (plus the tracker's screen name) to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private final String trackingId;
    private boolean anonymizeIp;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setAnonymizeIp(boolean anonymize) {
        this.anonymizeIp = anonymize;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        if (anonymizeIp) {
            hit.put("anonymizeIp", "true");
        }
        Log.i(TAG, "send " + hit);
    }
}
