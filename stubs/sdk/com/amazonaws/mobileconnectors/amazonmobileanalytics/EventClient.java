// Stand-in for the AWS Mobile Analytics type of this name: sends nothing, logs recorded events and submits to android.util.Log.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class EventClient {
    private static final String TAG = "EventClient";

    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public void recordEvent(AnalyticsEvent event) {
        Log.i(TAG, "recordEvent " + event.eventType + " " + event.attributes);
    }

    public void submitEvents() {
        Log.i(TAG, "submitEvents");
    }
}
