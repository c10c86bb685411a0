// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker, under the names the
// app calls: a, b and c(boolean) are the enableExceptionReporting / enableAdvertisingIdCollection
// / enableAutoActivityTracking switches. Does nothing: no hit leaves the device.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
