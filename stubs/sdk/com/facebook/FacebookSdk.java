// Stand-in for the Facebook SDK class of this name: no Facebook server here, initialisation only logs to android.util.Log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize");
    }
}
