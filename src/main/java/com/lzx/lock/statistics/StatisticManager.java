package com.lzx.lock.statistics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the lock module's events through the app's analytics tracker.
 */
public class StatisticManager {
    /**
     * Until setTracker is called, events are dropped.
     */
    private static Tracker tracker;

    public static void setTracker(Tracker t) {
        tracker = t;
    }

    public static void reportForgetPassword(String label) {
        if (tracker == null) {
            return;
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("app_lock")
                .setAction("forget_password")
                .setLabel(label)
                .build());
    }
}
