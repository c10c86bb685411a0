/*
 * Decides when to prompt for a junk-file clean. A prompt is due once more than a day has passed
 * since the previous one, subject to the same switch, percent roll, minimum interval and daily cap
 * as the other alarm-driven checks. Alarms and a one-minute self-repost drive junkCheckTask on the
 * shared background thread. When due, the task sets the static durationDays, starts MonitorService
 * with the junk action, records the prompt and re-arms the alarm. durationDays is public and
 * static, so it keeps the day count of the most recent prompt.
 */
package fast.junk.cleaner.c;

import android.content.Context;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.ChanceUtils;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class JunkCleanConfig extends ConfigBase {
    private static final String TAG = "JunkCleanConfig";

    // Days since the last junk notification, clamped to 1..30.
    public static long durationDays = 0;

    public void initAlarm(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        initialized = 0;
        Logger.info(TAG, "init set alarm");
        // The first check runs one minute after init, and a repeated init pushes it back.
        scheduleAlarm(context, "action_config_junk_file_clean", System.currentTimeMillis() + 60 * 1000);
    }

    public void checkStatus(Context context) {
        Logger.info(TAG, "checkStatus ACTION_CONFIG_JUNK_FILE_CLEAN");
        // Work runs on the shared background looper, never on the broadcast thread.
        postTask(junkCheckTask, 0);
    }

    private Runnable junkCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.info(TAG, "juckCheckTask start");
                ConfContainerHolderSingleton.getJunkCleanConfig(JunkCleanConfig.this);
                // On these early returns no alarm or repost is set, so checking stops until the
                // next initAlarm.
                if (!mainSwitch) {
                    Logger.info(TAG, "juckCheckTask mainSwitch false");
                    return;
                }
                if (!ChanceUtils.rollChance(mainPercent)) {
                    Logger.info(TAG, "juckCheckTask mainPercent false");
                    return;
                }

                //时间间隔判定
                long interval;
                long lastTime = prefs.getLong("key_junk_clean_time", 0L);
                interval = System.currentTimeMillis() - lastTime;
                // The minimum gap only matters right after a prompt, because the day rule below is
                // far longer than the default 20 second interval.
                if (interval < intervalMillis) {
                    Logger.info(TAG, "juckCheckTask set alarm by interval");
                    AnalyticsTracker.trackConfig("junk_clean", "trigger_interval");
                    scheduleAlarm(context, "action_config_junk_file_clean",
                            lastTime + intervalMillis);
                    return;
                }

                //每1天执行限制
                final long oneDay = 24 * 60 * 60 * 1000;
                long oneDayStart = prefs.getLong("key_junk_clean_reset", 0L);
                // Window reset for this check's own count and start keys.
                if (System.currentTimeMillis() - oneDayStart > oneDay) {
                    prefs.edit()
                            .putLong("key_junk_clean_count", 0)
                            .putLong("key_junk_clean_reset", System.currentTimeMillis())
                            .apply();
                }
                long lastCount = prefs.getLong("key_junk_clean_count", 0L);
                Logger.info(TAG, "juckCheckTask lastCount = " + lastCount);
                if (lastCount >= maxCount) {
                    Logger.info(TAG, "juckCheckTask set alarm by one day");
                    AnalyticsTracker.trackConfig("junk_clean", "trigger_frequency");
                    // When capped, retries one day after the last prompt. For example, a last
                    // prompt at 14:00 retries at 14:00 the next day.
                    scheduleAlarm(context, "action_config_junk_file_clean",
                            lastTime + oneDay);
                    return;
                }
                // Same elapsed time as interval, taken a moment later.
                long lastInterval = System.currentTimeMillis() - lastTime;
                // threshold is only logged here, because the trigger for this check is time-based.
                int condition = threshold;
                Logger.info(TAG, "juckCheckTask trigger junk file check condition = " + condition);
                // Strictly more than 24 hours. With no stored time, lastTime is 0 and the first
                // run always triggers.
                boolean trigger = lastInterval > oneDay;
                if (trigger) {
                    // Integer division rounds down, so 2.9 days gives 2. A first prompt, from
                    // lastTime 0, yields a huge count that the clamp cuts to 30.
                    durationDays = (System.currentTimeMillis() - lastTime) / oneDay;
                    if (durationDays > 30) {
                        durationDays = 30;
                    } else if (durationDays < 1) {
                        durationDays = 1;
                    }
                    Logger.info(TAG, "juckCheckTask duration = " + durationDays);

                    // Here the service starts before the prefs write. If it throws, neither the
                    // time nor the count is stored and no alarm is re-armed.
                    MonitorService.startWithAction(context, "action_junk_clean_notify");

                    prefs.edit()
                            .putLong("key_junk_clean_time", System.currentTimeMillis())
                            .putLong("key_junk_clean_count", lastCount + 1)
                            .apply();
                    AnalyticsTracker.trackConfig("junk_clean", "trigger_condition");

                    // Next alarm at the end of the minimum interval. By then the day rule will
                    // usually send the task into the one-minute repost loop.
                    scheduleAlarm(context, "action_config_junk_file_clean",
                            System.currentTimeMillis() + intervalMillis);

                } else {
                    // Not due yet: the whole task reruns in one minute, re-rolling mainPercent
                    // each pass, until a day has passed.
                    postTask(this, 1 * 60 * 1000);
                }
            } catch (Exception e) {
            }
        }
    };
}
