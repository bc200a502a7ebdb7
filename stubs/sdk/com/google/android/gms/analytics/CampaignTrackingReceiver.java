// Stand-in for the Google Analytics SDK receiver of this name: sends nothing, logs the install referrer it got to android.util.Log.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static final String TAG = "CampaignTrackingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive referrer=" + intent.getStringExtra("referrer"));
    }
}
