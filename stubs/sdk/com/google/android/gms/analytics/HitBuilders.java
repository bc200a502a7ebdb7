// Stand-in for the Google Analytics SDK class of this name: builders that give plain, ordered hit maps.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public EventBuilder() {
            // Uses plain keys like hitType; the real builders use Measurement Protocol keys such
            // as &t and &ec.
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
