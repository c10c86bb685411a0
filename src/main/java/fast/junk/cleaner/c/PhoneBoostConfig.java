/*
 * Watches memory usage and requests a phone-boost notification from MonitorService when the usage
 * percent exceeds threshold, within the switch, the percent roll, the minimum interval and the
 * daily cap. initAlarm arms the first alarm a minute out. The fired alarm reaches checkStatus
 * through ConfigManager, which hands memCheckTask to the shared background thread. A notification
 * re-arms the alarm for the end of the interval, while a reading at or below threshold re-posts
 * the task a minute later.
 */
package fast.junk.cleaner.c;

import android.content.Context;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.ChanceUtils;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class PhoneBoostConfig extends ConfigBase {
    private static final String TAG = "PhoneBoostConfig";

    public void initAlarm(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        initialized = 0;
        Logger.info(TAG, "init set alarm");
        // Repeated init replaces the pending alarm for this action, so the first check is one
        // minute after the latest call.
        scheduleAlarm(context, "action_config_phone_boost", System.currentTimeMillis() + 60 * 1000);
    }

    public void checkStatus(Context context) {
        Logger.info(TAG, "checkStatus ACTION_CONFIG_PHONE_BOOST");
        // Only queues the task, and the memory scan runs later on the background looper.
        postTask(memCheckTask, 0);

    }


    /**
     * Kept in a field so the same Runnable can re-post itself through postTask(this, ...).
     */
    private Runnable memCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.info(TAG, "memCheckTask start");
                ConfContainerHolderSingleton.getPhoneBoostConfig(PhoneBoostConfig.this);
                // A closed switch or a failed roll ends the chain, because nothing is re-armed on
                // these paths.
                if (!mainSwitch) {
                    Logger.info(TAG, "memCheckTask mainSwitch false");
                    return;
                }
                if (!ChanceUtils.rollChance(mainPercent)) {
                    Logger.info(TAG, "memCheckTask mainPercent false");
                    return;
                }

                //时间间隔判定
                long interval;
                long lastTime = prefs.getLong("key_phone_boost_time", 0L);
                interval = System.currentTimeMillis() - lastTime;
                if (interval < intervalMillis) {
                    Logger.info(TAG, "memCheckTask set alarm by interval");
                    AnalyticsTracker.trackConfig("phone_boost", "trigger_interval");
                    // Re-armed for the end of the gap. A last notification at 12:00:00 with the
                    // 20000 ms default fires again at 12:00:20.
                    scheduleAlarm(context, "action_config_phone_boost",
                            lastTime + intervalMillis);
                    return;
                }

                //每1天执行频次限制
                final long oneDay = 24 * 60 * 60 * 1000;
                long oneDayStart = prefs.getLong("key_phone_boost_reset", 0L);
                // Rolling 24-hour window for this check's counter, independent of the other
                // checks' keys.
                if (System.currentTimeMillis() - oneDayStart > oneDay) {
                    prefs.edit()
                            .putLong("key_phone_boost_count", 0)
                            .putLong("key_phone_boost_reset", System.currentTimeMillis())
                            .apply();
                }
                long lastCount = prefs.getLong("key_phone_boost_count", 0L);
                Logger.info(TAG, "memCheckTask lastCount = " + lastCount);
                if (lastCount >= maxCount) {
                    Logger.info(TAG, "memCheckTask set alarm by one day");
                    AnalyticsTracker.trackConfig("phone_boost", "trigger_frequency");
                    // Capped: the retry waits until a day after the last notification, not after
                    // the window start.
                    scheduleAlarm(context, "action_config_phone_boost",
                            lastTime + oneDay);
                    return;
                }

                //每个条件满够了之后，再做条件判断
                int condition = threshold;
                // The percent comes from MemoryUtils over the scanner's memory info. Only its
                // comparison with threshold matters below.
                int percent = MemoryUtils
                        .getMemoryUsagePercent(MemoryScanner.instance.getMemoryInfo());
                Logger.info(TAG, "memCheckTask percent = " + percent + " condition = " + condition);
                // Strictly greater: with threshold 90, usage of exactly 90 does not notify, and 91
                // does.
                boolean trigger = percent > condition;
                if (trigger) {
                    Logger.info(TAG, "memCheckTask Show Notification");

                    // Stored before the service call, so a failing start still counts against the
                    // interval and the daily cap.
                    prefs.edit()
                            .putLong("key_phone_boost_time", System.currentTimeMillis())
                            .putLong("key_phone_boost_count", lastCount + 1)
                            .apply();

                    MonitorService
                            .startWithAction(context, "action_phone_boost_notify");
                    AnalyticsTracker.trackConfig("phone_boost", "trigger_condition");

                    // Next check at the earliest time the interval gate allows.
                    scheduleAlarm(context, "action_config_phone_boost",
                            System.currentTimeMillis() + intervalMillis);
                } else {
                    // At or below threshold, memory is polled again in one minute on the handler,
                    // and each pass repeats every gate, including a fresh percent roll.
                    postTask(this, 1 * 60 * 1000);
                }
            } catch (Exception e) {
            }
        }
    };
}
