/*
 * Keeps one instance of each of the five checks in a process-wide singleton. init creates any
 * missing check and calls its initAlarm. dispatchAction maps an action string to the matching
 * checkStatus. init must run before dispatchAction, because an action whose check is still null is
 * ignored. A null or unrecognized action does nothing.
 */
package fast.junk.cleaner.c;

import android.content.Context;
import android.content.Intent;

public class ConfigManager {

    private static ConfigManager instance;

    private PhoneBoostConfig phoneBoostConfig;
    private JunkCleanConfig junkCleanConfig;
    private AppUninstallConfig appUninstallConfig;
    private AppInstallConfig appInstallConfig;
    private CpuCoolerConfig cpuCoolerConfig;

    /**
     * Created on first call with a locked second check, and later calls return the same object.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Repeated calls keep the existing objects but rerun initAlarm on each. That rebinds all five
     * checks to the new context and pushes the first alarm of the three alarm-driven checks to one
     * minute from the call.
     */
    public void init(Context context) {
        if (phoneBoostConfig == null) {
            phoneBoostConfig = new PhoneBoostConfig();
        }
        phoneBoostConfig.initAlarm(context);

        if (junkCleanConfig==null) {
            junkCleanConfig = new JunkCleanConfig();
        }
        junkCleanConfig.initAlarm(context);

        if (appUninstallConfig == null) {
            appUninstallConfig = new AppUninstallConfig();
        }
        appUninstallConfig.initAlarm(context);

        if (appInstallConfig == null) {
            appInstallConfig = new AppInstallConfig();
        }
        appInstallConfig.initAlarm(context);

        if (cpuCoolerConfig == null) {
            cpuCoolerConfig = new CpuCoolerConfig();
        }
        cpuCoolerConfig.initAlarm(context);


    }

    /**
     * Two branches handle the system package-added and package-removed actions. The other three
     * match the custom action strings that scheduleAlarm attaches to alarms, so the receiver is
     * expected to forward each intent's action here.
     */
    public void dispatchAction(Context context, String action) {
        if (action!=null && action.equals("action_config_phone_boost")) {
            if (phoneBoostConfig != null) {
                phoneBoostConfig.checkStatus(context);
            }
        } else if (action!=null && action.equals("action_config_junk_file_clean")) {
            if (junkCleanConfig != null) {
                junkCleanConfig.checkStatus(context);
            }
        } else if (action!=null && action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (appUninstallConfig != null) {
                appUninstallConfig.checkStatus(context);
            }
        } else if (action!=null && action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (appInstallConfig != null) {
                appInstallConfig.checkStatus(context);
            }
        } else if (action!=null && action.equals("action_config_cpu_cooler")) {
            if (cpuCoolerConfig != null) {
                cpuCoolerConfig.checkStatus(context);
            }
        }

    }

}
