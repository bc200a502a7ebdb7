// Stand-in for the Google Analytics SDK class of this name: sends nothing, logs the opt-out to android.util.Log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAppOptOut(boolean optOut) {
        Log.i(TAG, "setAppOptOut " + optOut);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
