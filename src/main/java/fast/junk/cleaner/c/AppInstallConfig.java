/*
 * Rate-limits reactions to the package-added broadcast. initAlarm binds the context and the shared
 * preferences file. Each later checkStatus call first passes this object to
 * ConfContainerHolderSingleton, then reads the tunable fields, applies the on/off switch and the
 * percent roll, and enforces a minimum gap and a daily cap stored in preferences. An accepted
 * event records its time, bumps the daily count and reports an analytics event, and each rejection
 * reports which limit stopped it. No alarm is armed here, because the system broadcast routed
 * through ConfigManager drives the check.
 */
package fast.junk.cleaner.c;

import android.content.Context;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.ChanceUtils;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class AppInstallConfig extends ConfigBase {
    private static final String TAG = "AppInstallConfig";

    /**
     * Only binds the context and preferences and sets initialized to 1. Unlike the alarm-driven
     * checks, nothing is scheduled.
     */
    public void initAlarm(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        initialized = 1;
        Logger.info(TAG, "init set alarm");
    }

    /**
     * Runs synchronously on the caller's thread. Any exception, including a null prefs when
     * initAlarm was never called, is swallowed, and the event is dropped without tracking.
     */
    public void checkStatus(Context context) {
        Logger.info(TAG, "checkStatus android.intent.action.PACKAGE_ADDED");
        try {
            Logger.info(TAG, "checkStatus start");
            ConfContainerHolderSingleton.getAppInstallConfig(this);
            if (!mainSwitch) {
                Logger.info(TAG, "checkStatus mainSwitch false");
                return;
            }
            if (!ChanceUtils.rollChance(mainPercent)) {
                Logger.info(TAG, "checkStatus mainPercent false");
                return;
            }
            //时间间隔判定
            long interval;
            // A missing key reads as 0, so the first event after install passes the gap check. For
            // example, now minus 0 is far above the default 20000 ms.
            long lastTime = prefs.getLong("key_app_install_time", 0L);
            interval = System.currentTimeMillis() - lastTime;

            if (interval < intervalMillis) {
                Logger.info(TAG, "checkStatus set alarm by interval");
                AnalyticsTracker.trackConfig("app_install", "trigger_interval");
                return;
            }
            //每1天执行限制
            final long oneDay = 24 * 60 * 60 * 1000;
            long oneDayStart = prefs.getLong("key_app_install_reset", 0L);
            // Daily window: if more than 24 hours have passed since the stored window start (0 on
            // first run), the count resets and a new window begins now. A window opened at 09:00
            // resets at the first event after 09:00 the next day.
            if (System.currentTimeMillis() - oneDayStart > oneDay) {
                prefs.edit()
                        .putLong("key_app_install_count", 0)
                        .putLong("key_app_install_reset", System.currentTimeMillis())
                        .apply();
            }
            long lastCount = prefs.getLong("key_app_install_count", 0L);
            Logger.info(TAG, "checkStatus lastCount = " + lastCount);
            // With the default maxCount of 3, the fourth accepted event inside one window is
            // refused.
            if (lastCount >= maxCount) {
                Logger.info(TAG, "checkStatus set alarm by one day");
                AnalyticsTracker.trackConfig("app_install", "trigger_frequency");
                return;
            }
            Logger.info(TAG, "checkStatus trigger app install");

            // Time and count are written in one apply(), so they change together in memory at
            // once, and the disk write happens in the background.
            prefs.edit()
                    .putLong("key_app_install_time", System.currentTimeMillis())
                    .putLong("key_app_install_count", lastCount + 1)
                    .apply();
            AnalyticsTracker.trackConfig("app_install", "trigger_condition");
        } catch (Exception e) {
        }
    }
}
