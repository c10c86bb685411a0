package fast.junk.cleaner.models.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton that scans running apps, kills them and watches RAM for auto boost.
 * Results reach the caller's handler as message codes.
 */
public class MemoryScanner
{
    public static final MemoryScanner instance = new MemoryScanner();
    private ActivityManager activityManager;
    private Context appContext;
    private Runnable monitorTask;
    private Handler monitorHandler;
    private MemoryScanner.MonitorThread monitorThread;
    private PackageManager packageManager;
    private MemoryScanner.ProcessScanThread scanThread;
    private MemoryScanner.KillThread killThread;

    private MemoryScanner()
    {
        // checks memory usage every 5 seconds and raises the auto boost flag when due
        this.monitorTask = new Runnable()
        {
            @Override
            public void run()
            {
                boolean autoBoostEnabled = ConfContainerHolderSingleton.isAutoBoostEnabled();
                int maxEnableVersionCodeOfAutoBoost = ConfContainerHolderSingleton.getMaxEnableVersionCodeOfAutoBoost();
                int ramShresholdAutoBoost = ConfContainerHolderSingleton.getRamShresholdAutoBoost();
                int versionCode = 35;
                Logger.info("MemoryScanner", "re:" + autoBoostEnabled + ", rMaxVc:" + maxEnableVersionCodeOfAutoBoost + ", vc:35");
                // Auto boost runs only when remote config enables it and this build's version
                // code, fixed at 35, is at most the configured maximum; -1 means no maximum.
                if (autoBoostEnabled && ((maxEnableVersionCodeOfAutoBoost == -1) || (versionCode <= maxEnableVersionCodeOfAutoBoost)))
                {
                    AppSettings appSettings = new AppSettings(MemoryScanner.this.appContext);
                    int usingPercent = MemoryUtils.getMemoryUsagePercent(MemoryScanner.this.getMemoryInfo());
                    Logger.info("MemoryScanner", "monitorTask usingPercent:" + usingPercent + ", ramShreshold:" + ramShresholdAutoBoost);
                    // Needs the user setting on as well, and usage at or above the threshold, e.g.
                    // 85% used against a threshold of 80.
                    if ((appSettings.isAutoBoostEnabled()) && (usingPercent >= ramShresholdAutoBoost))
                    {
                        AnalyticsTracker.trackAutoBoostEvent(">=" + ramShresholdAutoBoost);
                        // Both elapsed times are read before the daily reset, so the reset does
                        // not change msTillLastAutoBoost.
                        long msTillLastDaySpot = System.currentTimeMillis() - appSettings.getLastDaySpot();
                        long msTillLastAutoBoost = System.currentTimeMillis() - appSettings.getLastAutoBoostTime();
                        // 86,400,000 ms is 24 hours; once a day has passed since the recorded day
                        // spot, the daily count resets and the spot moves to now.
                        if (msTillLastDaySpot >= 86400000)
                        {
                            AnalyticsTracker.trackAutoBoostEvent("reset after 24h");
                            appSettings.setCurrentFastBoostCount(0);
                            appSettings.recordDaySpot();
                        }
                        int currentFastBoostCount = appSettings.getCurrentFastBoostCount();
                        int maxAutoBoostCount = ConfContainerHolderSingleton.getMaxAutoBoostCount();
                        long autoBoostInterval = ConfContainerHolderSingleton.getAutoBoostInterval();
                        Logger.info("MemoryScanner", "monitorTask msTillLastAutoBoost:" + msTillLastAutoBoost + ", currentAutoBoostCount:" + currentFastBoostCount + ", maxCountPerDay:" + maxAutoBoostCount + ", autoBoostInterval:" + autoBoostInterval);
                        // Only sets the trigger flag, and only when it is not already set; the
                        // boost count and last boost time are left unchanged here.
                        if ((msTillLastAutoBoost >= autoBoostInterval) && (currentFastBoostCount < maxAutoBoostCount))
                            if (!appSettings.isAutoBoostTrigger())
                            {
                                AnalyticsTracker.trackAutoBoostEvent("SET Trigger FLAG");
                                appSettings.setAutoBoostTrigger(true);
                            }
                    }
                }
                // Reschedules itself every 5 s; once stopMonitor clears the handler, this check
                // ends the loop.
                if (MemoryScanner.this.monitorHandler != null)
                    MemoryScanner.this.monitorHandler.postDelayed(MemoryScanner.this.monitorTask, 5000L);
            }
        };
    }

    private ApplicationInfo getAppInfo(String paramString)
    {
        ApplicationInfo localApplicationInfo1 = null;
        try
        {
            // Catches Throwable, so any lookup failure, not only a missing package, returns null;
            // scan callers log it and skip the app.
            localApplicationInfo1 = this.packageManager.getApplicationInfo(paramString, 128);
        }
        catch (Throwable localThrowable)
        {
            // a missing package yields null
        }
        return localApplicationInfo1;
    }

    private Method getKillBackgroundMethod()
    {
        Method method = null;
        try
        {
            // Looked up by reflection on every call rather than cached.
            method = ActivityManager.class.getDeclaredMethod("killBackgroundProcesses", new Class[] { String.class });
        }
        catch (Exception localException)
        {
            // falls back to restartPackage
        }
        return method;
    }

    public ActivityManager.MemoryInfo getMemoryInfo()
    {
        ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
        this.activityManager.getMemoryInfo(localMemoryInfo);
        return localMemoryInfo;
    }

    /**
     * Must run before startScanning and startKilling, which throw otherwise, and before
     * startMonitor, whose task reads appContext and activityManager unchecked.
     */
    public void init2(Context paramContext)
    {
        if (paramContext == null)
            throw new IllegalArgumentException("Context be null!");
        // Keeps only the application context so the singleton does not hold an Activity.
        this.appContext = paramContext.getApplicationContext();
        this.activityManager = ((ActivityManager)paramContext.getSystemService("activity"));
        this.packageManager = paramContext.getPackageManager();
    }

    public void killPackage(String paramString)
    {
        Method localMethod = getKillBackgroundMethod();
        try
        {
            // Failures from either path are logged and never reach the caller.
            if (localMethod != null)
                localMethod.invoke(this.activityManager, new Object[] { paramString });
            else
                this.activityManager.restartPackage(paramString);
        }
        catch (Exception localException)
        {
            Log.e("MemoryScanner", "killPackage " + paramString, localException);
        }
    }

    public void startKilling(List<RunningAppInfo> paramList, Handler handler)
    {
        if (handler == null)
            throw new IllegalArgumentException("Handler be null!");
        if (this.appContext == null)
            throw new IllegalStateException("Model must be initialized before using! @see init(Context ctx)");
        // cancel waits for the old thread to finish, because its run holds the same lock for its
        // whole body.
        if (this.killThread != null)
        {
            this.killThread.cancel();
            this.killThread = null;
        }
        this.killThread = new MemoryScanner.KillThread(paramList, handler);
        this.killThread.start();
    }

    public void startMonitor()
    {
        if (this.monitorThread == null)
        {
            // start() must come before getLooper(), which returns null for a thread that is not
            // running and otherwise waits until the looper is ready.
            this.monitorThread = new MemoryScanner.MonitorThread();
            this.monitorThread.start();
            this.monitorHandler = new Handler(this.monitorThread.getLooper());
            this.monitorHandler.post(this.monitorTask);
        }
    }

    public void startScanning(Handler handler)
    {
        if (handler == null)
            throw new IllegalArgumentException("Handler be null!");
        if (this.appContext == null)
            throw new IllegalStateException("Model must be initialized before using! @see init(Context ctx)");
        // A running scan is cancelled by dropping its handler; it keeps working but sends nothing
        // more.
        if (this.scanThread != null)
        {
            this.scanThread.cancel();
            this.scanThread = null;
        }
        this.scanThread = new MemoryScanner.ProcessScanThread(handler);
        this.scanThread.start();
    }

    public void stopMonitor()
    {
        if (this.monitorThread != null)
        {
            // Quitting the looper drops pending runs; callbacks are also removed and the handler
            // cleared so the task's own check stops it reposting.
            this.monitorThread.quit();
            this.monitorThread = null;
            if (this.monitorHandler != null)
            {
                this.monitorHandler.removeCallbacks(this.monitorTask);
                this.monitorHandler = null;
            }
        }
    }

    /**
     * Kills every selected app in list order and reports to the handler: 3 at start, 4 after each
     * kill with total and remaining KB, 5 at the end.
     */
    private final class KillThread extends Thread
    {
        private Handler handler;
        private List<RunningAppInfo> runningApps;

        public KillThread(List<RunningAppInfo> paramList, Handler handler)
        {
            this.runningApps = paramList;
            this.handler = handler;
        }

        /**
         * Clearing the handler only silences reports; it blocks until run releases the lock.
         */
        public void cancel()
        {
            synchronized (this)
            {
                this.handler = null;
                return;
            }
        }

        @Override
        public void run()
        {
            // Background priority, so killing does not compete with the UI thread.
            android.os.Process.setThreadPriority(10);
            synchronized (this)
            {
                if (this.handler != null)
                    this.handler.sendEmptyMessage(3);
                if ((this.runningApps != null) && (this.runningApps.size() > 0))
                {
                    // The total covers every listed app, selected or not, while remaining drops
                    // only for killed ones. Example: a selected 300 KB app and an unselected 200
                    // KB app give one progress message with 500 and 200.
                    int i = 0;
                    Iterator localIterator1 = this.runningApps.iterator();
                    while (localIterator1.hasNext())
                    {
                        RunningAppInfo localRunningAppInfo2 = (RunningAppInfo)localIterator1.next();
                        i += localRunningAppInfo2.memoryKb;
                    }
                    Iterator localIterator2 = this.runningApps.iterator();
                    int j = i;
                    while (localIterator2.hasNext())
                    {
                        RunningAppInfo localRunningAppInfo1 = (RunningAppInfo)localIterator2.next();
                        if (localRunningAppInfo1.selected2)
                        {
                            MemoryScanner.instance.killPackage(localRunningAppInfo1.packageName);
                            j -= localRunningAppInfo1.memoryKb;
                            // reports total and remaining memory in KB
                            if (this.handler != null)
                                this.handler.sendMessage(this.handler.obtainMessage(4, i, j));
                            try
                            {
                                // Spaces the kills 50 ms apart so progress updates arrive
                                // gradually.
                                Thread.sleep(50L);
                            }
                            catch (InterruptedException localInterruptedException2)
                            {
                                localInterruptedException2.printStackTrace();
                            }
                        }
                    }
                }
                // Also sent for a null or empty list, so callers always get the end signal.
                if (this.handler != null)
                    this.handler.sendEmptyMessage(5);
                return;
            }
        }
    }

    private final class MonitorThread extends HandlerThread
    {
        public MonitorThread()
        {
            super("MonitorMemThread", 10);
        }
    }

    /**
     * Lists running apps grouped by uid and reports to the handler: 0 at start, 1 per app with a
     * RunningAppInfo, 2 when done.
     */
    private final class ProcessScanThread extends Thread
    {
        private Handler handler;

        public ProcessScanThread(Handler handler)
        {
            this.handler = handler;
        }

        public void cancel()
        {
            synchronized (this)
            {
                this.handler = null;
                return;
            }
        }

        @Override
        public void run()
        {
            android.os.Process.setThreadPriority(10);
            synchronized (this)
            {
                // A scan cancelled before it starts sends nothing, not even the finished message.
                if (this.handler == null)
                    return;
                this.handler.sendEmptyMessage(0);
            }
            // Above API 23, processes come from running services, so only apps with a service show
            // up; older releases use AndroidProcesses.
            if (Build.VERSION.SDK_INT > 23)
            {
                // one entry per process, taken from its running services
                List<ProcessEntry> pl = new ArrayList<ProcessEntry>();
                ActivityManager am = (ActivityManager)MemoryScanner.this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
                List<String> existed = new ArrayList<String>();
                for (ActivityManager.RunningServiceInfo si : services)
                {
                    // Deduplicates by process name; each process keeps the pid, uid and package of
                    // its first service.
                    if (!existed.contains(si.process)) {
                        existed.add(si.process);
                        pl.add(new ProcessEntry(si.pid, si.uid, si.service.getPackageName()));
                    }
                }

                PackageFilter localPackageFilter = DefaultPackageFilter.instance;
                Intent localIntent1 = new Intent("android.intent.action.MAIN");
                localIntent1.addCategory("android.intent.category.HOME");
                // The home app's package is handed to the filter before any isWhitelisted call.
                ResolveInfo localResolveInfo = MemoryScanner.this.packageManager.resolveActivity(localIntent1, 65536);
                if ((localResolveInfo != null) && (localResolveInfo.activityInfo != null))
                    localPackageFilter.setLauncherPackage(localResolveInfo.activityInfo.packageName);

                // group the processes by uid
                SparseArray localSparseArray = new SparseArray();
                for (int i = 0; i < pl.size(); i++)
                {
                    ProcessEntry processEntry = (ProcessEntry)pl.get(i);
                    // SparseArray.get returns null for a new uid; putting the same list back for a
                    // known uid changes nothing.
                    List localList = (List)localSparseArray.get(processEntry.uid);
                    if (localList == null)
                        localList = new ArrayList();
                    localList.add(processEntry);
                    localSparseArray.put(processEntry.uid, localList);
                }

                for (int j = 0; j < localSparseArray.size(); j++)
                {
                    int n = localSparseArray.keyAt(j);
                    List localList = (List)localSparseArray.get(n);
                    Logger.info("MemoryScanner", "app process group uid:" + n + ", contain " + localList.size() + " processes");
                    // Each group is named after its first entry's package, so packages sharing a
                    // uid are reported as one app.
                    ProcessEntry firstEntry = (ProcessEntry)localList.get(0);
                    // Uids below 10000 belong to the system rather than to installed apps.
                    String str1 = firstEntry.getPackageName();
                    // skip system uids, core processes, this app and filtered packages
                    if ((firstEntry.uid >= 10000) && (!"system".equals(str1)) && (!"com.android.phone".equals(str1)) && (!"android.process.acore".equals(str1)) && (!"android.process.media".equals(str1)) && (!MemoryScanner.this.appContext.getPackageName().equals(str1)) && (!localPackageFilter.isWhitelisted(str1)))
                    {
                        ApplicationInfo localApplicationInfo3 = MemoryScanner.this.getAppInfo(str1);
                        if (localApplicationInfo3 == null)
                        {
                            Logger.error("MemoryScanner", "packageName :" + str1 + ", failed to get app info");
                        }
                        else
                        {
                            // Falls back to the package name when no label loads.
                            CharSequence localCharSequence2 = localApplicationInfo3.loadLabel(MemoryScanner.this.packageManager);
                            String str2;
                            if (localCharSequence2 != null)
                                str2 = localCharSequence2.toString();
                            else
                                str2 = str1;
                            int[] arrayOfInt = new int[localList.size()];
                            for (int m = 0; m < localList.size(); m++)
                            {
                                ProcessEntry subEntry = (ProcessEntry)localList.get(m);
                                Logger.info("MemoryScanner", "sub process pkg:" + subEntry.getPackageName() + ", pid:" + subEntry.pid);
                                arrayOfInt[m] = subEntry.pid;
                            }
                            // All pids of the group are measured in one call, and their total PSS
                            // is summed in KB.
                            Debug.MemoryInfo[] localPids = am.getProcessMemoryInfo(arrayOfInt);
                            int i5 = 0;
                            for (Debug.MemoryInfo localMemoryInfo : localPids)
                            {
                                i5 += localMemoryInfo.getTotalPss();
                            }
                            // Apps with zero PSS are dropped in this branch only; the older branch
                            // reports them anyway.
                            if (i5 != 0)
                            {
                                RunningAppInfo localRunningAppInfo = new RunningAppInfo(arrayOfInt, firstEntry.uid, str1, str2, i5, localApplicationInfo3);
                                // The handler is checked and used under the lock so cancel cannot
                                // clear it between check and send.
                                synchronized (this)
                                {
                                    if (this.handler != null)
                                        this.handler.sendMessage(this.handler.obtainMessage(1, localRunningAppInfo));
                                }
                            }
                        }
                    }
                }
                synchronized (this)
                {
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(2);
                        Log.d("MemoryScanner", "MSG_ON_GET_FINISHED");
                    }
                }
            }
            else
            {
                long l1 = System.currentTimeMillis();
                List<AndroidAppProcess> localRunningAppProcesses = AndroidProcesses.getRunningAppProcesses();
                Logger.info("MemoryScanner", "getRunningAppProcesses cost:" + (System.currentTimeMillis() - l1) + "ms");
                // A null process list ends the scan with only the finished message.
                if (localRunningAppProcesses == null)
                {
                    synchronized (this)
                    {
                        if (this.handler != null)
                        {
                            this.handler.sendEmptyMessage(2);
                            Log.d("MemoryScanner", "MSG_ON_GET_FINISHED");
                        }
                    }
                }
                else
                {
                    PackageFilter localPackageFilter = DefaultPackageFilter.instance;
                    Intent localIntent1 = new Intent("android.intent.action.MAIN");
                    localIntent1.addCategory("android.intent.category.HOME");
                    ResolveInfo localResolveInfo = MemoryScanner.this.packageManager.resolveActivity(localIntent1, 65536);
                    if ((localResolveInfo != null) && (localResolveInfo.activityInfo != null))
                        localPackageFilter.setLauncherPackage(localResolveInfo.activityInfo.packageName);

                    // group the processes by uid
                    SparseArray localSparseArray = new SparseArray();
                    for (int i = 0; i < localRunningAppProcesses.size(); i++)
                    {
                        AndroidAppProcess localRunningAppProcessInfo1 = (AndroidAppProcess)localRunningAppProcesses.get(i);
                        List localList = (List)localSparseArray.get(localRunningAppProcessInfo1.uid);
                        if (localList == null)
                            localList = new ArrayList();
                        localList.add(localRunningAppProcessInfo1);
                        localSparseArray.put(localRunningAppProcessInfo1.uid, localList);
                    }

                    for (int j = 0; j < localSparseArray.size(); j++)
                    {
                        int n = localSparseArray.keyAt(j);
                        List localList = (List)localSparseArray.get(n);
                        Logger.info("MemoryScanner", "app process group uid:" + n + ", contain " + localList.size() + " processes");
                        AndroidAppProcess localRunningAppProcessInfo1 = (AndroidAppProcess)localList.get(0);
                        String str1 = localRunningAppProcessInfo1.getPackageName();
                        // skip system uids, core processes, this app and filtered packages
                        if ((localRunningAppProcessInfo1.uid >= 10000) && (!"system".equals(str1)) && (!"com.android.phone".equals(str1)) && (!"android.process.acore".equals(str1)) && (!"android.process.media".equals(str1)) && (!MemoryScanner.this.appContext.getPackageName().equals(str1)) && (!localPackageFilter.isWhitelisted(str1)))
                        {
                            ApplicationInfo localApplicationInfo3 = MemoryScanner.this.getAppInfo(str1);
                            if (localApplicationInfo3 == null)
                            {
                                Logger.error("MemoryScanner", "packageName :" + str1 + ", failed to get app info");
                            }
                            else
                            {
                                CharSequence localCharSequence2 = localApplicationInfo3.loadLabel(MemoryScanner.this.packageManager);
                                String str2;
                                if (localCharSequence2 != null)
                                    str2 = localCharSequence2.toString();
                                else
                                    str2 = str1;
                                int[] arrayOfInt = new int[localList.size()];
                                for (int m = 0; m < localList.size(); m++)
                                {
                                    AndroidAppProcess localRunningAppProcess2 = (AndroidAppProcess)localList.get(m);
                                    Logger.info("MemoryScanner", "sub process pkg:" + localRunningAppProcess2.getPackageName() + ", pid:" + localRunningAppProcess2.pid);
                                    arrayOfInt[m] = localRunningAppProcess2.pid;
                                }
                                Debug.MemoryInfo[] localPids = MemoryScanner.this.activityManager.getProcessMemoryInfo(arrayOfInt);
                                int i5 = 0;
                                for (Debug.MemoryInfo localMemoryInfo : localPids)
                                {
                                    i5 += localMemoryInfo.getTotalPss();
                                }
                                // Sent even when the summed PSS is zero.
                                RunningAppInfo localRunningAppInfo = new RunningAppInfo(arrayOfInt, localRunningAppProcessInfo1.uid, str1, str2, i5, localApplicationInfo3);
                                synchronized (this)
                                {
                                    if (this.handler != null)
                                        this.handler.sendMessage(this.handler.obtainMessage(1, localRunningAppInfo));
                                }
                            }
                        }
                    }
                    synchronized (this)
                    {
                        if (this.handler != null)
                        {
                            this.handler.sendEmptyMessage(2);
                            Log.d("MemoryScanner", "MSG_ON_GET_FINISHED");
                        }
                    }
                }
            }
        }
    }
}
