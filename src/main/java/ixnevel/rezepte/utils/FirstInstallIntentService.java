/*
 * Runs first-install reporting off the main thread. IntentService queues each start on a worker
 * thread and calls onHandleIntent there. processIntent looks up the advertising ID, which blocks,
 * and passes it with the analytics manager from MainApplication to MainApplication.onFirstInstall.
 * ABTesting starts this service when no variant is stored yet.
 */
package ixnevel.rezepte.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import ixnevel.rezepte.MainApplication;

public class FirstInstallIntentService extends IntentService {
    private static final String TAG = FirstInstallIntentService.class.getName();

    public FirstInstallIntentService() {
        // The string names the worker thread that IntentService creates.
        super("MyIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        processIntent(this, intent);
    }

    /**
     * Any failure is logged at debug level and dropped. A null advertising ID (unavailable or
     * limited tracking) is passed on unchanged.
     */
    public void processIntent(Context context, Intent intent) {
        try {
            String advertisingId = Tools.getAdvertisingId(context);
            MobileAnalyticsManager analytics = MainApplication.getInstance().getAWSAnalyticsManager(this);
            MainApplication.getInstance().onFirstInstall(analytics, context, advertisingId);
        } catch (Exception e) {
            Log.d(TAG, "Error storing " + e.getMessage());
        }
    }
}
