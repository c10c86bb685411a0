// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker. Does nothing: no hit
// leaves the device.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
