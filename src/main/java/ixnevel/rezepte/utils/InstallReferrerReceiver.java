/*
 * Handles the install-referrer broadcast. When the intent has a "referrer" extra, a background
 * thread splits it on "&", keeps the five utm_ values and reports them, the raw referrer and the
 * advertising ID through MainApplication.onInstallReferrer. The same broadcast is forwarded to
 * CampaignTrackingReceiver, so both the app's own reporting and the analytics library receive it.
 */
package ixnevel.rezepte.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import ixnevel.rezepte.MainApplication;

public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReferrerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure in parsing setup or forwarding is printed and swallowed, so a bad broadcast
        // cannot crash the receiver.
        try {

            if (intent.hasExtra("referrer")) {
                final String referrer = intent.getStringExtra("referrer");
                // The thread outlives onReceive, so it holds the application context instead of
                // the receiver's context.
                final Context applicationContext = context.getApplicationContext();
                // A separate thread is used because the advertising ID lookup blocks and onReceive
                // runs on the main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty referrer reports nothing; a non-empty one is reported even
                            // if none of the utm_ keys match.
                            if (!TextUtils.isEmpty(referrer)) {
                                String referrerSource = null;
                                String referrerMedium = null;
                                String referrerTerm = null;
                                String referrerContent = null;
                                String referrerCampaign = null;

                                // Example: "utm_source=news&utm_medium=email&x=1" gives source
                                // "news" and medium "email", while term, content and campaign stay
                                // null and "x" is ignored. Values are kept raw without URL
                                // decoding, and a repeated key keeps its last value.
                                String[] params = referrer.split("&");
                                for (String param : params) {
                                    Log.d(TAG, param);
                                    if (param.startsWith("utm_source=")) {
                                        referrerSource = param.substring("utm_source=".length());
                                    } else if (param.startsWith("utm_medium=")) {
                                        referrerMedium = param.substring("utm_medium=".length());
                                    } else if (param.startsWith("utm_term=")) {
                                        referrerTerm = param.substring("utm_term=".length());
                                    } else if (param.startsWith("utm_content=")) {
                                        referrerContent = param.substring("utm_content=".length());
                                    } else if (param.startsWith("utm_campaign=")) {
                                        referrerCampaign = param.substring("utm_campaign=".length());
                                    }
                                }
                                MobileAnalyticsManager analytics =  MainApplication.getInstance().getAWSAnalyticsManager(applicationContext);
                                String advertisingId=null;
                                // A failed lookup leaves the ID null, and the referrer is still
                                // reported without it.
                                try {
                                    advertisingId = Tools.getAdvertisingId(applicationContext.getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainApplication.getInstance().onInstallReferrer(analytics, applicationContext, referrer, referrerSource,
                                        referrerMedium, referrerTerm, referrerContent, referrerCampaign, advertisingId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The thread is started before the forward, so both run at the same time.
                // Broadcasts without the extra are neither reported nor forwarded.
                thread.start();
                // forward
                new CampaignTrackingReceiver().onReceive(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
