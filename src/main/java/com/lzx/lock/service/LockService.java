package com.lzx.lock.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.lzx.lock.module.lock.GestureUnlockActivity;
import com.lzx.lock.utils.SpUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Watches the app in front once a second and opens the unlock screen over a locked one. An app
 * unlocked stays open until another app comes to the front.
 */
public class LockService extends Service {
    private static final long CHECK_INTERVAL_MS = 1000;
    /**
     * Static, so the unlock screen can set it through unlocked(). Only one package is unlocked at
     * a time.
     */
    private static String unlockedPackage;

    private final Handler handler = new Handler();
    private String lastPackage;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            String top = getTopPackage();
            // The check acts only when the front app changes, so a locked app prompts once each
            // time it comes forward, not every second. An empty result keeps lastPackage as it
            // was.
            if (!TextUtils.isEmpty(top) && !top.equals(lastPackage)) {
                lastPackage = top;
                // This app's own screens, including the unlock screen, neither relock nor clear
                // the unlocked app. Any other app coming forward ends the unlock.
                if (!top.equals(unlockedPackage) && !top.equals(getPackageName())) {
                    unlockedPackage = null;
                    if (getLockedPackages().contains(top)) {
                        startActivity(new Intent(LockService.this, GestureUnlockActivity.class)
                                .putExtra(GestureUnlockActivity.EXTRA_PACKAGE, top)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
            // The check reschedules itself. Only onDestroy stops the loop.
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public static List<String> getLockedPackages() {
        String locked = SpUtil.getInstance().getString("locked_apps", "");
        // An empty string gives an empty list. Arrays.asList is fixed-size, so callers cannot add
        // to the result.
        return TextUtils.isEmpty(locked) ? Collections.<String>emptyList() : Arrays.asList(locked.split(","));
    }

    public static void setLockedPackages(String packages) {
        SpUtil.getInstance().putString("locked_apps", packages);
    }

    public static void unlocked(String packageName) {
        unlockedPackage = packageName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first check runs at once, not after a second.
        handler.post(check);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String getTopPackage() {
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Only the last 10 s of events are read, and the last foreground move wins. An app that
        // came forward 15 s ago with no switch since gives "".
        UsageEvents events = usm.queryEvents(now - 10000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String top = "";
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = event.getPackageName();
            }
        }
        return top;
    }
}
