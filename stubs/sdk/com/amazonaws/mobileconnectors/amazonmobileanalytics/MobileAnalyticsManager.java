// Stand-in for the AWS Mobile Analytics class of this name: one manager per app id, whose clients send nothing and only log.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> INSTANCES = new HashMap<>();

    private final SessionClient sessionClient = new SessionClient();
    private final EventClient eventClient = new EventClient();

    private MobileAnalyticsManager() {
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            String identityPoolId) throws InitializationException {
        MobileAnalyticsManager manager = INSTANCES.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            INSTANCES.put(appId, manager);
        }
        return manager;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
