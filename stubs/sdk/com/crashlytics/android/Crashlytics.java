// Stand-in for the Crashlytics class of this name: no crash server here, logs and exceptions only go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.i(TAG, "log " + priority + " " + tag + " " + msg);
    }

    public static void logException(Throwable throwable) {
        Log.i(TAG, "logException " + throwable, throwable);
    }
}
