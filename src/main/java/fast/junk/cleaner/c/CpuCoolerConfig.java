/*
 * Watches CPU temperature and asks MonitorService for a cooling notification when the temperature
 * exceeds threshold, within rate limits. initAlarm arms a first alarm one minute ahead, and when
 * it fires ConfigManager calls checkStatus, which queues cpuTempTask on the shared background
 * thread. The task applies the switch and percent roll, the minimum interval and the daily cap
 * kept in preferences, then reads the temperature. Above threshold it records the notification and
 * re-arms the alarm. Otherwise it re-posts itself to run a minute later.
 */
package fast.junk.cleaner.c;

import android.content.Context;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.ChanceUtils;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.models.CpuTemperatureMonitor;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class CpuCoolerConfig extends ConfigBase {
    private static final String TAG = "CpuCoolerConfig";

    public void initAlarm(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        initialized = 0;
        Logger.info(TAG, "init set alarm");
        // Calling initAlarm again replaces any pending alarm for this action, so the first check
        // is always one minute after the latest init.
        scheduleAlarm(context, "action_config_cpu_cooler", System.currentTimeMillis() + 60 * 1000);
    }

    public void checkStatus(Context context) {
        Logger.info(TAG, "checkStatus ACTION_CONFIG_CPU_COOLER");
        // Returns at once. The gates and the sensor read all happen on the background looper.
        postTask(cpuTempTask, 0);
    }

    /**
     * Kept in a field so the task can re-post the same Runnable via postTask(this, ...).
     */
    private Runnable cpuTempTask = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.info(TAG, "cpuTempTask start");
                ConfContainerHolderSingleton.getCpuCoolerConfig(CpuCoolerConfig.this);
                // Returning on the switch or the roll arms no new alarm, so checks stop until
                // initAlarm runs again.
                if (!mainSwitch) {
                    Logger.info(TAG, "cpuTempTask mainSwitch false");
                    return;
                }
                if (!ChanceUtils.rollChance(mainPercent)) {
                    Logger.info(TAG, "cpuTempTask mainPercent false");
                    return;
                }

                // 时间间隔判定
                long interval;
                long lastTime = prefs.getLong("key_cpu_cooler_time", 0L);
                interval = System.currentTimeMillis() - lastTime;
                if (interval < intervalMillis) {
                    Logger.info(TAG, "cpuTempTask set alarm by interval");
                    AnalyticsTracker.trackConfig("cpu_cooler", "trigger_interval");
                    // Re-arms for the moment the gap ends. With the last notification at 10:00:00
                    // and a 20000 ms interval, the next run is at 10:00:20.
                    scheduleAlarm(context, "action_config_cpu_cooler", lastTime + intervalMillis);
                    return;
                }

                // 每1天执行内容限制 频次限制
                final long oneDay = 24 * 60 * 60 * 1000;
                long oneDayStart = prefs.getLong("key_cpu_cooler_reset", 0L);
                // Same 24-hour window reset as the other checks, under cooler-specific keys in the
                // shared file.
                if (System.currentTimeMillis() - oneDayStart > oneDay) {
                    prefs.edit()
                            .putLong("key_cpu_cooler_count", 0)
                            .putLong("key_cpu_cooler_reset", System.currentTimeMillis())
                            .apply();
                }
                long lastCount = prefs.getLong("key_cpu_cooler_count", 0L);
                Logger.info(TAG, "cpuTempTask lastCount = " + lastCount);
                if (lastCount >= maxCount) {
                    Logger.info(TAG, "cpuTempTask set alarm by one day");
                    AnalyticsTracker.trackConfig("cpu_cooler", "trigger_frequency");
                    // Retries one day after the last notification rather than the window start. A
                    // last notification at 08:00 gives a retry at 08:00 the next day.
                    scheduleAlarm(context, "action_config_cpu_cooler", lastTime + oneDay);
                    return;
                }

                int condition = threshold;
                float cpuTemperature = CpuTemperatureMonitor.getInstance().getCpuTemperature();
                Logger.info(TAG, "cpuTempTask cpuTemperature = " + cpuTemperature + " condition = " + condition);
                // Strictly greater: with threshold 90, a reading of exactly 90.0 does not notify.
                boolean trigger = cpuTemperature > condition;
                if (trigger) {
                    Logger.info(TAG, "cpuTempTask Show Notification");

                    // Recorded before the service starts. If startWithAction throws, the interval
                    // and cap still count this notification, but no new alarm is armed.
                    prefs.edit()
                            .putLong("key_cpu_cooler_time", System.currentTimeMillis())
                            .putLong("key_cpu_cooler_count", lastCount + 1)
                            .apply();

                    MonitorService.startWithAction(context, "action_cpu_cooler_notify");
                    AnalyticsTracker.trackConfig("cpu_cooler", "trigger_condition");

                    // Next alarm at the earliest time the interval check will let through.
                    scheduleAlarm(context, "action_config_cpu_cooler", System.currentTimeMillis() + intervalMillis);
                } else {
                    // Below threshold, the task polls again in one minute through the handler and
                    // not an alarm. Each pass re-rolls mainPercent, and the loop ends if the
                    // process dies.
                    postTask(this, 1 * 60 * 1000);
                }
            } catch (Exception e) {
            }
        }
    };
}
