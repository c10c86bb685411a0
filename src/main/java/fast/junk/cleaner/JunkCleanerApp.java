package fast.junk.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.appnext.base.Appnext;
import com.appsflyer.AppsFlyerLib;
import com.bmob.adsdk.BMobAd;
import com.lzx.lock.module.lock.GestureUnlockActivity;
import com.lzx.lock.service.LoadAppListService;
import com.lzx.lock.service.LockService;
import com.lzx.lock.utils.SpUtil;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;

import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.AnalyticsInitializer;
import fast.junk.cleaner.log.DeviceIdUtils;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.RateUs;
import fast.junk.cleaner.models.BatteryStatusMonitor;
import fast.junk.cleaner.models.CpuTemperatureMonitor;
import fast.junk.cleaner.models.MemoryUsageMonitor;
import fast.junk.cleaner.models.NetworkSpeedMonitor;
import fast.junk.cleaner.models.StorageInfo;
import fast.junk.cleaner.models.junks.InstalledPackageCache;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.receivers.Receiver1;
import fast.junk.cleaner.receivers.Receiver2;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.services.Service1;
import fast.junk.cleaner.services.Service2;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.tags.TagManagerInitializer;

import org.litepal.LitePalApplication;

/**
 * onCreate runs in every process of this package, including the ":process1" and ":process2" ones
 * built below, so main-process-only setup sits behind the process-name check.
 */
public class JunkCleanerApp extends LitePalApplication {

    private static JunkCleanerApp instance;

    private DaemonClient daemonHelper;

    /**
     * Returns null in non-main processes and until onCreate reaches its assignment in the main
     * process.
     */
    public static JunkCleanerApp getInstance() {
        return instance;
    }

    /**
     * Pairs each extra process name (package name plus ":process1" or ":process2") with its
     * service and receiver class names.
     */
    private DaemonConfigurations createDaemonConfig() {
        DaemonConfigurations.DaemonConfiguration persistentConfig = new DaemonConfigurations.DaemonConfiguration(
                getPackageName() + ":process1",
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());

        DaemonConfigurations.DaemonConfiguration assistantConfig = new DaemonConfigurations.DaemonConfiguration(
                getPackageName() + ":process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());

        // These callbacks only log; they change no state.
        DaemonConfigurations.DaemonListener daemonCallback = new DaemonConfigurations.DaemonListener() {

            @Override
            public void onWatchDaemonDaed() {
                Logger.info("JunkCleanerApp", "onWatchDaemonDaed");
            }

            @Override
            public void onPersistentStart(Context context) {
                Logger.info("JunkCleanerApp", "onPersistentStart");
            }

            @Override
            public void onDaemonAssistantStart(Context context) {
                Logger.info("JunkCleanerApp", "onDaemonAssistantStart");
            }
        };

        return new DaemonConfigurations(persistentConfig, assistantConfig, daemonCallback);
    }

    //初始化服务
    private void initServices() {
        // SpUtil must be initialized before the app_lock_state read below.
        SpUtil.getInstance().init(this);
        startService(new Intent(JunkCleanerApp.this, LoadAppListService.class));

        // The lock service starts only when app lock was switched on; a missing key counts as off.
        if (SpUtil.getInstance().getBoolean("app_lock_state", false)) {
            startService(new Intent(JunkCleanerApp.this,LockService.class));
        }

        GestureUnlockActivity.setupLargeInteractionCB(new GestureUnlockActivity.LargeInteractionCallback() {
            @Override
            public boolean largeInteractionForAppLock() {
                // The value is looked up on every call, not fixed at registration.
                return ConfContainerHolderSingleton.largeInteractionForAppLockNative();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate and in every process, so the daemon setup and the
        // Service1 start happen in all of them.
        super.attachBaseContext(base);
        // Installed before the daemon classes below are first touched.
        MultiDex.install(this);
        daemonHelper = new DaemonClient(createDaemonConfig());
        daemonHelper.onAttachBaseContext(base);
        this.startService(new Intent(this, Service1.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        Logger.info("JunkCleanerApp", "onCreate : ....");
        int pid = android.os.Process.myPid();

        String processName = null;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        Logger.info("JunkCleanerApp", "onCreate :" + processName);

        // Only the main process initializes the app components
        if (processName == null || !processName.equals(getPackageName())) {
            // Returning here also skips the instance assignment, so getInstance stays null in
            // these processes.
            return;
        }

        AnalyticsTracker.init(this);
        MemoryScanner.instance.init(this);
        StorageInfo.instance.refresh();
        NetworkSpeedMonitor.getInstance().attach(this);
        BatteryStatusMonitor.getInstance().init(this);
        CpuTemperatureMonitor.getInstance().init(this);
        MemoryUsageMonitor.getInstance().init(this);

        startService(new Intent(this, MonitorService.class));

        // Device identifiers are read only on API 20 and above.
        if (Build.VERSION.SDK_INT > 19) {
            String imei = DeviceIdUtils.getDeviceId(this);
            String androidId = DeviceIdUtils.getAndroidId(this);
            Logger.info("JunkCleanerApp", "imei:" + imei + ", androidId:" + androidId);

            // "NONE" marks an identifier that could not be read; such values are not passed on.
            if (!imei.equals("NONE")) {
                AppsFlyerLib.getInstance().setImeiData(imei);
            }
            if (!androidId.equals("NONE")) {
                AppsFlyerLib.getInstance().setAndroidIdData(androidId);
            }
        }
        AppsFlyerLib.getInstance().setGCMProjectNumber(
                this, "YOUR_GCM_SENDER_ID");
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

        RateUs.getInstance().init(this);
        AnalyticsInitializer.getInstance().init(this);

        // Assigned only after the calls above, so anything they run that calls getInstance sees
        // null.
        instance = this;

        TagManagerInitializer.init(this);
        DuNativeAdLoader.initSdk(this);
        new AppSettings(this).initFirstLaunch();
        BMobAd.getInstance().init("YOUR_BMOB_APP_ID", "com.clean.phone.boost.android.junk.free", "YOUR_BMOB_APP_KEY", this);

        BMobAd.getInstance().start(this);
        Appnext.init(this);

        initServices();

        InstalledPackageCache.getInstance().setContext(this);
    }
}
