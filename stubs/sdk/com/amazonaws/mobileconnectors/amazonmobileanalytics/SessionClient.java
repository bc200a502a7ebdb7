// Stand-in for the AWS Mobile Analytics type of this name: no sessions here, pause and resume only log to android.util.Log.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class SessionClient {
    private static final String TAG = "SessionClient";

    SessionClient() {
    }

    public void pauseSession() {
        Log.i(TAG, "pauseSession");
    }

    public void resumeSession() {
        Log.i(TAG, "resumeSession");
    }
}
