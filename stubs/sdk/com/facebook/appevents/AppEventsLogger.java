// Stand-in for the Facebook SDK class of this name: sends nothing, logs app activation to android.util.Log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.i(TAG, "deactivateApp " + applicationId);
    }
}
