/*
 * Reads remote settings from a shared Tag Manager container holder: ad display rates, feature
 * switches, five-value feature configs and auto boost limits. Boolean gates read a percent, where
 * 0 gives false, 100 gives true and any other value is handed to ChanceUtils.rollChance. Config
 * fillers copy values into an object the caller passes in, and numeric getters return the
 * container value or a fixed fallback. Every method checks the holder, then its status, then its
 * container, on each call. So a new holder takes effect on the next call, and triggerRefresh asks
 * the holder to refresh once the container's own duration has passed.
 */
package fast.junk.cleaner.tags;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.c.AppInstallConfig;
import fast.junk.cleaner.c.AppUninstallConfig;
import fast.junk.cleaner.c.CpuCoolerConfig;
import fast.junk.cleaner.c.JunkCleanConfig;
import fast.junk.cleaner.c.PhoneBoostConfig;
import fast.junk.cleaner.log.ChanceUtils;
import fast.junk.cleaner.log.Logger;

/**
 * This class is the static access point for the tag container holder. Every getter returns a fixed
 * fallback while the holder is null, fails the getStatus().isSuccess() check, or getContainer()
 * returns null. The config fillers leave the passed config unchanged in those cases. So callers get defaults until
 * TagManagerInitializer has stored a holder.
 */
public class ConfContainerHolderSingleton {
    private static final String TAG = "ConfContainerHolderSingleton";
    /**
     * This is the only state in the class, and every method reads it on each call. It starts null
     * and changes only through setContainerHolder. Nothing here caches values taken from it, so a
     * new holder or refreshed container shows up on the next call.
     */
    private static ContainerHolder containerHolder;

    /**
     * Private, so the class is used only through its static methods.
     */
    private ConfContainerHolderSingleton() {
    }

    /**
     * Returns the last stored holder as is. That is null until one is set, and it may be a holder
     * whose load failed.
     */
    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    /**
     * Replaces any earlier holder. Storing null sends every getter back to its fallback.
     */
    public static void setContainerHolder(ContainerHolder containerHolder) {
        ConfContainerHolderSingleton.containerHolder = containerHolder;
    }

    /**
     * The refresh is asked of the holder, while the container only supplies its last refresh time
     * and the duration key. Nothing happens without a successful holder and a non-null container.
     */
    public static void triggerRefresh() {
        // refreshes the container once the configured duration has passed since the last refresh
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            // Read once into a local, so the null check and the later reads use the same container
            // object.
            Container container = ConfContainerHolderSingleton.containerHolder.getContainer();
            if (container != null) {
                final long lastRefreshMills = container.getLastRefreshTime();
                // Read as a long with no int cast, unlike the percent keys, so large durations
                // keep their full value.
                final long refresh_duration = container.getLong("container_refresh_duration_ms");
                Logger.info(TAG, "do we need refresh:" + (System.currentTimeMillis() - lastRefreshMills));
                // The clock is read again here, so the logged difference and the compared one can
                // differ slightly. Example: lastRefreshMills 1,000 with a duration of 60,000 calls
                // refresh() once the clock reaches 61,000. A duration of 0 or less passes on every call
                // unless the clock has moved back.
                if (System.currentTimeMillis() - lastRefreshMills >= refresh_duration) {
                    Logger.info(TAG, "refresh indeed!");
                    containerHolder.refresh();
                }
            }
        }
    }

    /**
     * Percent gate on the adx_splash_interstial_show_rate key. Only the rolled branch logs, so 0
     * and 100 leave no trace in the log.
     */
    public static boolean mayIRequestAdx() {
        boolean result = false;
        // The holder is null-checked before getStatus(), and getContainer() is null-checked before
        // any read. So each missing piece gives false instead of an exception.
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                // The long from the container is narrowed to int, and the gate below works on
                // those low 32 bits. Example: 0 returns false without a roll, 100 returns true
                // without a roll, and 35 returns whatever ChanceUtils.rollChance(35) gives. Values
                // above 100 or below 0 also go to the roll.
                int percent = (int) container.getLong("adx_splash_interstial_show_rate");
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, "adx interstitial percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same percent gate as mayIRequestAdx, on lock_native_high_ctr_percent. Each call runs the
     * gate again, so a caller that needs one stable answer must keep the result.
     */
    public static boolean largeInteractionForLockNative() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("lock_native_high_ctr_percent");
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, "lock percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same gate on main_native_high_ctr_percent. The result is false until a successful holder
     * with a container exists.
     */
    public static boolean largeInteractionForMainNative() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("main_native_high_ctr_percent");
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, "main percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same gate on clean_native_high_ctr_percent. With percent 100, no ChanceUtils call is made at
     * all.
     */
    public static boolean largeInteractionForCleanNative() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("clean_native_high_ctr_percent");
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, " clean percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same gate on cooler_native_high_ctr_percent, but the percent is logged before the check, so
     * a 0 still leaves a log line.
     */
    public static boolean largeInteractionForCoolerNative() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("cooler_native_high_ctr_percent");
                Logger.info(TAG, "cooler percent:" + percent);
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, " cooler percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same as the cooler gate, with boost_native_high_ctr_percent, including the log before the
     * check.
     */
    public static boolean largeInteractionForBoostNative() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("boost_native_high_ctr_percent");
                Logger.info(TAG, "boost percent:" + percent);
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, "boost percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same pattern for fast_boost_native_high_ctr_percent: the value is logged first, then 0 gives
     * false, 100 gives true, and other values are rolled.
     */
    public static boolean largeInteractionForFastBoostNative() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("fast_boost_native_high_ctr_percent");
                Logger.info(TAG, "fastboost percent:" + percent);
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, " fastboost percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same gate on app_lock_native_high_ctr_percent. Unlike the three getters above, it logs only
     * on the rolled branch.
     */
    public static boolean largeInteractionForAppLockNative() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("app_lock_native_high_ctr_percent");
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, "AppLock percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Percent gate on app_next_native_show_rate. Example: 50 returns what
     * ChanceUtils.rollChance(50) returns, while -5 is not treated as 0 and also goes to the roll.
     */
    public static boolean usingAppNext() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("app_next_native_show_rate");
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, "app next percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Percent gate on dap_native_show_rate. It logs the percent first, then logs again with the
     * result when a roll happens.
     */
    public static boolean usingDap() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("dap_native_show_rate");
                Logger.info(TAG, "dap next percent:" + percent);
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, "dap next percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * get
     * 应用安装配置参数
     */
    public static void getAppInstallConfig(AppInstallConfig config) {
        // Fills config in place and returns nothing. Before a usable container exists, every field
        // keeps what the caller set, and config is only dereferenced after the checks, so a null
        // config passes until then. Keys map by suffix: frequency to maxCount, interval to
        // intervalMillis, condition to threshold.
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                config.mainSwitch = container.getBoolean("app_install_main_enable");
                config.mainPercent = (int) container.getLong("app_install_main_percent");
                config.maxCount = (int) container.getLong("app_install_frequency");
                // Narrowed from long to int, so the container value has to stay within
                // 2,147,483,647 ms, about 24.8 days, to arrive unchanged.
                config.intervalMillis = (int) container.getLong("app_install_interval");
                config.threshold = (int) container.getLong("app_install_condition");
                // Logging runs after all five fields are set, so the logged values are the ones
                // the caller receives.
                Logger.info(TAG, "getAppInstallConfig mainSwitch = " + config.mainSwitch);
                Logger.info(TAG, "getAppInstallConfig mainPercent = " + config.mainPercent);
                // The log says frequency while the field is maxCount, matching the key name rather
                // than the field.
                Logger.info(TAG, "getAppInstallConfig frequency = " + config.maxCount);
                Logger.info(TAG, "getAppInstallConfig interval = " + config.intervalMillis);
                Logger.info(TAG, "getAppInstallConfig condition = " + config.threshold);
            }
        }
    }

    /**
     * get
     * 应用卸载配置参数
     */
    public static void getAppUninstallConfig(AppUninstallConfig config) {
        // Same fill as getAppInstallConfig, with the app_uninstall_ keys. A failed check leaves
        // all five fields as the caller set them.
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                config.mainSwitch = container.getBoolean("app_uninstall_main_enable");
                config.mainPercent = (int) container.getLong("app_uninstall_main_percent");
                config.maxCount = (int) container.getLong("app_uninstall_frequency");
                config.intervalMillis = (int) container.getLong("app_uninstall_interval");
                config.threshold = (int) container.getLong("app_uninstall_condition");
                Logger.info(TAG, "getAppUninstallConfig mainSwitch = " + config.mainSwitch);
                Logger.info(TAG, "getAppUninstallConfig mainPercent = " + config.mainPercent);
                Logger.info(TAG, "getAppUninstallConfig frequency = " + config.maxCount);
                Logger.info(TAG, "getAppUninstallConfig interval = " + config.intervalMillis);
                Logger.info(TAG, "getAppUninstallConfig condition = " + config.threshold);
            }
        }
    }

    /**
     * get
     * 垃圾清理配置参数
     */
    public static void getJunkCleanConfig(JunkCleanConfig config) {
        // Same five-field fill with the junk_clean_ keys: frequency becomes maxCount and condition
        // becomes threshold.
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                config.mainSwitch = container.getBoolean("junk_clean_main_enable");
                config.mainPercent = (int) container.getLong("junk_clean_main_percent");
                config.maxCount = (int) container.getLong("junk_clean_frequency");
                config.intervalMillis = (int) container.getLong("junk_clean_interval");
                config.threshold = (int) container.getLong("junk_clean_condition");
                Logger.info(TAG, "getJunkCleanConfig mainSwitch = " + config.mainSwitch);
                Logger.info(TAG, "getJunkCleanConfig mainPercent = " + config.mainPercent);
                Logger.info(TAG, "getJunkCleanConfig frequency = " + config.maxCount);
                Logger.info(TAG, "getJunkCleanConfig interval = " + config.intervalMillis);
                Logger.info(TAG, "getJunkCleanConfig condition = " + config.threshold);
            }
        }
    }

    /**
     * get
     * 手机加速配置参数
     */
    public static void getPhoneBoostConfig(PhoneBoostConfig config) {
        // Same fill with the phone_boost_ keys. The method name says get, but the result comes
        // back only through the passed object.
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                config.mainSwitch = container.getBoolean("phone_boost_main_enable");
                config.mainPercent = (int) container.getLong("phone_boost_main_percent");
                config.maxCount = (int) container.getLong("phone_boost_frequency");
                config.intervalMillis = (int) container.getLong("phone_boost_interval");
                config.threshold = (int) container.getLong("phone_boost_condition");
                Logger.info(TAG, "getPhoneBoostConfig mainSwitch = " + config.mainSwitch);
                Logger.info(TAG, "getPhoneBoostConfig mainPercent = " + config.mainPercent);
                Logger.info(TAG, "getPhoneBoostConfig frequency = " + config.maxCount);
                Logger.info(TAG, "getPhoneBoostConfig interval = " + config.intervalMillis);
                Logger.info(TAG, "getPhoneBoostConfig condition = " + config.threshold);
            }
        }
    }

    /**
     * get
     * CPU降温配置参数
     */
    public static void getCpuCoolerConfig(CpuCoolerConfig config) {
        // Same fill with the cpu_cooler_ keys. mainSwitch is the only field read as a boolean; the
        // other four are narrowed longs.
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                config.mainSwitch = container.getBoolean("cpu_cooler_main_enable");
                config.mainPercent = (int) container.getLong("cpu_cooler_main_percent");
                config.maxCount = (int) container.getLong("cpu_cooler_frequency");
                config.intervalMillis = (int) container.getLong("cpu_cooler_interval");
                config.threshold = (int) container.getLong("cpu_cooler_condition");
                Logger.info(TAG, "getCpuCoolerConfig mainSwitch = " + config.mainSwitch);
                Logger.info(TAG, "getCpuCoolerConfig mainPercent = " + config.mainPercent);
                Logger.info(TAG, "getCpuCoolerConfig frequency = " + config.maxCount);
                Logger.info(TAG, "getCpuCoolerConfig interval = " + config.intervalMillis);
                Logger.info(TAG, "getCpuCoolerConfig condition = " + config.threshold);
            }
        }
    }

    /**
     * Returns the container value unchanged, even 0 or a negative number. The fallback 1 is used
     * only when the container is unavailable.
     */
    public static int getMaxAdxInterstitalCount() {
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int maxPerDay = (int) container.getLong("adx_splash_interstial_max_count_per_day");
                return maxPerDay;
            }
        }
        return 1;
    }

    /**
     * Any non-zero value turns this on with no roll, unlike the percent gates. Example: 1 and 50
     * both return true, and 0 returns false.
     */
    public static boolean enableFloatingWindow() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                // Narrowed before the != 0 test, so a long whose low 32 bits are zero, such as
                // 4,294,967,296, reads as off.
                int enable = (int) container.getLong("enable_floating_window");
                Logger.info(TAG, "enable floating window:" + enable);
                if (enable != 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Percent gate on enable_notification_percent, defaulting to false. Callers see false until a
     * container is available.
     */
    public static boolean enableNotification() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int percent = (int) container.getLong("enable_notification_percent");
                if (percent != 0) {
                    if (percent == 100) {
                        result = true;
                    } else {
                        result = ChanceUtils.rollChance(percent);
                        Logger.info(TAG, "enable notification percent:" + percent + ", randomResult:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * On for any non-zero enable_charge_lock value, which is logged on every successful read.
     * False before a usable container exists.
     */
    public static boolean enableChargeLock() {
        boolean result = false;
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int enable = (int) container.getLong("enable_charge_lock");
                Logger.info(TAG, "enable charge lock:" + enable);
                if (enable != 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Each call sends one analytics event, either Succeed or the fallback message, so frequent
     * callers add events. The fallback is 3, and AutoBoostCallback compares its stored count
     * against this value.
     */
    public static int getMaxAutoBoostCount() {
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                // Tracked before the key is read, so Succeed is reported whatever the value is. A
                // container value of 0 means AutoBoostCallback never sets its flag for any stored
                // count of 0 or more.
                AnalyticsTracker.trackAutoBoostMaxCount("Succeed");
                int count = (int) container.getLong("auto_boost_max_count");
                return count;
            }
        }
        AnalyticsTracker.trackAutoBoostMaxCount("failed with default");
        return 3;
    }

    /**
     * Returns milliseconds as a long with no narrowing; the fallback 3,600,000 ms is one hour.
     * Like getMaxAutoBoostCount, it tracks success or fallback on every call.
     */
    public static long getAutoBoostInterval() {
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                AnalyticsTracker.trackAutoBoostInterval("Succeed");
                long boostInterval = container.getLong("auto_boost_interval");
                return boostInterval;
            }
        }
        AnalyticsTracker.trackAutoBoostInterval("failed with default");
        // The int literal 3600_000 widens to long on return; the underscore is only a digit
        // separator.
        return 3600_000;
    }

    /**
     * Uses enable > 0, not != 0 as in enableFloatingWindow, so -1 means off here but would mean on
     * there. False before a usable container exists.
     */
    public static boolean isAutoBoostEnabled() {
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int enable = (int) container.getLong("auto_boost_enable");
                return enable > 0;
            }
        }
        return false;
    }

    /**
     * Returns the container's delay in ms as a long, unchanged. The fallback is 0.
     */
    public static long getAutoBoostEnableDelay() {
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                long enableDelay = container.getLong("auto_boost_enable_delay_ms");
                return enableDelay;
            }
        }
        return 0;
    }

    /**
     * The fallback -1 is returned without a log; only a value read from the container is logged.
     */
    public static int getMaxEnableVersionCodeOfAutoBoost() {
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int maxEnableVersionCode = (int) container.getLong("auto_boost_enable_max_version");
                Logger.info(TAG, "maxEnableVersionCode:" + maxEnableVersionCode);
                return maxEnableVersionCode;
            }
        }
        return -1;
    }

    /**
     * Fallback 80. The container value is narrowed to int and logged before it is returned.
     */
    public static int getRamShresholdAutoBoost() {
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                int ramShereshold = (int) container.getLong("auto_boost_ram_shreshold");
                Logger.info(TAG, "ramShreshold:" + ramShereshold);
                return ramShereshold;
            }
        }
        return 80;
    }
}
