// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, not served): keeps the
// values the app sets. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> values = new HashMap<String, String>();

    Tracker() {
    }

    public void set(String key, String value) {
        values.put(key, value);
    }
}
