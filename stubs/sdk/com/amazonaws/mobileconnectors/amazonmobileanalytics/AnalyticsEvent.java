// Stand-in for the AWS Mobile Analytics type of this name: an event type with ordered string attributes.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    final String eventType;
    final Map<String, String> attributes = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        addAttribute(name, value);
        return this;
    }
}
