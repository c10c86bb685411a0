/*
 * Singleton that scans running apps, kills selected ones, and periodically checks RAM use for auto
 * boost. init must run first to capture the application context, ActivityManager and
 * PackageManager, and startScanning and startKilling throw if it has not. Scanning and killing
 * each run on a fresh worker thread that reports progress to the caller's Handler through integer
 * message codes. Starting either one again cancels the previous thread of that kind by clearing
 * its handler. startMonitor starts a background HandlerThread that reruns monitorTask until
 * stopMonitor; the task sets a trigger flag in AppSettings and never kills anything itself.
 */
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

public class MemoryScanner
{
    /**
     * Eagerly created shared instance; the constructor is private.
     */
    public static final MemoryScanner instance = new MemoryScanner();
    private ActivityManager activityManager;
    private Context appContext;
    /**
     * Reposts itself on monitorHandler, so it keeps running only while that handler is non-null.
     */
    private Runnable monitorTask;
    /**
     * Bound to monitorThread's looper; stopMonitor clears it, which also ends the self-reposting
     * loop.
     */
    private Handler monitorHandler;
    private MemoryScanner.MonitorThread monitorThread;
    private PackageManager packageManager;
    /**
     * Each of these holds the most recent worker of its kind, and starting a new one cancels the
     * old one first.
     */
    private MemoryScanner.ProcessScanThread scanThread;
    private MemoryScanner.KillThread killThread;

    /**
     * The constructor only builds monitorTask; nothing runs until startMonitor posts it.
     */
    private MemoryScanner()
    {
        // checks memory usage every 5 seconds and raises the auto boost flag when due
        this.monitorTask = new Runnable()
        {
            @Override
            public void run()
            {
                // Remote config gates the whole check: auto boost must be enabled there, and the
                // max version code must be -1 or at least the hard-coded versionCode of 35.
                boolean autoBoostEnabled = ConfContainerHolderSingleton.isAutoBoostEnabled();
                int maxEnableVersionCodeOfAutoBoost = ConfContainerHolderSingleton.getMaxEnableVersionCodeOfAutoBoost();
                int ramShresholdAutoBoost = ConfContainerHolderSingleton.getRamShresholdAutoBoost();
                int versionCode = 35;
                Logger.info("MemoryScanner", "re:" + autoBoostEnabled + ", rMaxVc:" + maxEnableVersionCodeOfAutoBoost + ", vc:35");
                // Example: with a max of 40, 35 <= 40 passes; with a max of 30 the check is
                // skipped, but the task still reposts itself.
                if (autoBoostEnabled && ((maxEnableVersionCodeOfAutoBoost == -1) || (versionCode <= maxEnableVersionCodeOfAutoBoost)))
                {
                    AppSettings appSettings = new AppSettings(MemoryScanner.this.appContext);
                    int usingPercent = MemoryUtils.getMemoryUsagePercent(MemoryScanner.this.getMemoryInfo());
                    Logger.info("MemoryScanner", "monitorTask usingPercent:" + usingPercent + ", ramShreshold:" + ramShresholdAutoBoost);
                    // Requires both the local AppSettings switch and a usage percent at or above
                    // the remote threshold; for example, 85 percent against a threshold of 80
                    // proceeds.
                    if ((appSettings.isAutoBoostEnabled()) && (usingPercent >= ramShresholdAutoBoost))
                    {
                        AnalyticsTracker.trackAutoBoostEvent(">=" + ramShresholdAutoBoost);
                        // Both elapsed times are measured from the stored timestamps before any
                        // reset, so the day rollover does not affect the gap since the last boost.
                        long msTillLastDaySpot = System.currentTimeMillis() - appSettings.getLastDaySpot();
                        long msTillLastAutoBoost = System.currentTimeMillis() - appSettings.getLastAutoBoostTime();
                        // Once a full day (86400000 ms) has passed since the recorded day spot,
                        // the daily boost count is reset to 0 and a new day spot is recorded
                        // before the count is read.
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
                        // Sets the trigger flag only when the configured interval has elapsed
                        // since the last auto boost and today's count is below the maximum; this
                        // task never clears the flag or increments the count.
                        if ((msTillLastAutoBoost >= autoBoostInterval) && (currentFastBoostCount < maxAutoBoostCount))
                            if (!appSettings.isAutoBoostTrigger())
                            {
                                AnalyticsTracker.trackAutoBoostEvent("SET Trigger FLAG");
                                appSettings.setAutoBoostTrigger(true);
                            }
                    }
                }
                // The repost sits outside every condition, so a failed gate does not stop the
                // loop; the loop ends only once stopMonitor has nulled the handler.
                if (MemoryScanner.this.monitorHandler != null)
                    MemoryScanner.this.monitorHandler.postDelayed(MemoryScanner.this.monitorTask, 5000L);
            }
        };
    }

    /**
     * Returns null on any lookup failure, and the scan then logs that package and skips it.
     */
    private ApplicationInfo getAppInfo(String packageName)
    {
        ApplicationInfo appInfo = null;
        try
        {
            appInfo = this.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        }
        catch (Throwable t)
        {
            // a missing package yields null
        }
        return appInfo;
    }

    /**
     * Resolved again on every killPackage call; a null result selects the other path.
     */
    private Method getKillBackgroundMethod()
    {
        Method method = null;
        try
        {
            method = ActivityManager.class.getDeclaredMethod("killBackgroundProcesses", new Class[] { String.class });
        }
        catch (Exception e)
        {
            // falls back to restartPackage
        }
        return method;
    }

    /**
     * Fills a new MemoryInfo from the ActivityManager on each call, so init must have run first.
     */
    public ActivityManager.MemoryInfo getMemoryInfo()
    {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        this.activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Must run before scanning, killing or monitoring; a null context throws, and the singleton
     * keeps the application context rather than the one passed in.
     */
    public void init(Context context)
    {
        if (context == null)
            throw new IllegalArgumentException("Context be null!");
        this.appContext = context.getApplicationContext();
        this.activityManager = ((ActivityManager)context.getSystemService("activity"));
        this.packageManager = context.getPackageManager();
    }

    /**
     * Invokes killBackgroundProcesses reflectively when it is found, otherwise restartPackage; any
     * exception is logged and swallowed, so one failing package does not stop the kill loop.
     */
    public void killPackage(String packageName)
    {
        Method killMethod = getKillBackgroundMethod();
        try
        {
            if (killMethod != null)
                killMethod.invoke(this.activityManager, new Object[] { packageName });
            else
                this.activityManager.restartPackage(packageName);
        }
        catch (Exception e)
        {
            Log.e("MemoryScanner", "killPackage " + packageName, e);
        }
    }

    /**
     * Validates the handler and init state, then replaces any earlier kill thread with a new one
     * working on the given list, which the worker thread reads.
     */
    public void startKilling(List<RunningAppInfo> runningApps, Handler handler)
    {
        if (handler == null)
            throw new IllegalArgumentException("Handler be null!");
        if (this.appContext == null)
            throw new IllegalStateException("Model must be initialized before using! @see init(Context ctx)");
        // The old thread is not interrupted; cancel only clears its handler.
        if (this.killThread != null)
        {
            this.killThread.cancel();
            this.killThread = null;
        }
        this.killThread = new MemoryScanner.KillThread(runningApps, handler);
        this.killThread.start();
    }

    /**
     * A second call is ignored until stopMonitor. start must come before getLooper, because the
     * looper exists only once the thread is running.
     */
    public void startMonitor()
    {
        if (this.monitorThread == null)
        {
            this.monitorThread = new MemoryScanner.MonitorThread();
            this.monitorThread.start();
            this.monitorHandler = new Handler(this.monitorThread.getLooper());
            this.monitorHandler.post(this.monitorTask);
        }
    }

    /**
     * Cancels any earlier scan so its remaining results are dropped, then starts a new
     * ProcessScanThread that reports to the given handler.
     */
    public void startScanning(Handler handler)
    {
        if (handler == null)
            throw new IllegalArgumentException("Handler be null!");
        if (this.appContext == null)
            throw new IllegalStateException("Model must be initialized before using! @see init(Context ctx)");
        if (this.scanThread != null)
        {
            this.scanThread.cancel();
            this.scanThread = null;
        }
        this.scanThread = new MemoryScanner.ProcessScanThread(handler);
        this.scanThread.start();
    }

    /**
     * Quits the looper thread and removes the pending monitorTask; afterwards startMonitor can
     * create a fresh thread.
     */
    public void stopMonitor()
    {
        if (this.monitorThread != null)
        {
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
     * Kills each selected app on a background thread and reports to the handler: message 3 at the
     * start, 4 after each kill with total and remaining KB as arg1 and arg2, and 5 on completion.
     */
    private final class KillThread extends Thread
    {
        private Handler handler;
        private List<RunningAppInfo> runningApps;

        public KillThread(List<RunningAppInfo> runningApps, Handler handler)
        {
            this.runningApps = runningApps;
            this.handler = handler;
        }

        /**
         * Clears the handler under this object's lock; every send in run checks it for null first.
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
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            synchronized (this)
            {
                // Message 3 is sent before the list is checked, so a null or empty list still
                // yields 3 and then 5.
                if (this.handler != null)
                    this.handler.sendEmptyMessage(3);
                if ((this.runningApps != null) && (this.runningApps.size() > 0))
                {
                    // The first pass sums every app's memory, selected or not, so totalKb is the
                    // whole scanned amount and remainingKb counts down from it.
                    int totalKb = 0;
                    Iterator<RunningAppInfo> sizeIterator = this.runningApps.iterator();
                    while (sizeIterator.hasNext())
                    {
                        RunningAppInfo app = sizeIterator.next();
                        totalKb += app.memoryKb;
                    }
                    Iterator<RunningAppInfo> killIterator = this.runningApps.iterator();
                    int remainingKb = totalKb;
                    while (killIterator.hasNext())
                    {
                        RunningAppInfo app = killIterator.next();
                        if (app.selectedToKill)
                        {
                            MemoryScanner.instance.killPackage(app.packageName);
                            // Example: apps of 300, 200 and 100 KB, with the first and last
                            // selected, report (600, 300) and then (600, 200).
                            remainingKb -= app.memoryKb;
                            // reports total and remaining memory in KB
                            if (this.handler != null)
                                this.handler.sendMessage(this.handler.obtainMessage(4, totalKb, remainingKb));
                            try
                            {
                                // A 50 ms pause after each kill spaces out the kills and their
                                // progress messages.
                                Thread.sleep(50L);
                            }
                            catch (InterruptedException e)
                            {
                                // An interruption is only printed, and the loop goes on to the
                                // next app.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (this.handler != null)
                    this.handler.sendEmptyMessage(5);
                return;
            }
        }
    }

    /**
     * Background-priority HandlerThread whose looper runs monitorTask.
     */
    private final class MonitorThread extends HandlerThread
    {
        public MonitorThread()
        {
            super("MonitorMemThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    /**
     * Collects running apps grouped by uid and posts them to the handler: message 0 at the start,
     * 1 with each RunningAppInfo as obj, and 2 when done. API levels above 23 build the process
     * list from running services, and older ones use AndroidProcesses.
     */
    private final class ProcessScanThread extends Thread
    {
        private Handler handler;

        public ProcessScanThread(Handler handler)
        {
            this.handler = handler;
        }

        /**
         * Nulls the handler under the lock; each send in run re-checks it, so a cancelled scan
         * goes quiet at its next send.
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
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            synchronized (this)
            {
                // A scan cancelled before it starts sends nothing at all.
                if (this.handler == null)
                    return;
                this.handler.sendEmptyMessage(0);
            }
            // On this path, only processes that have a running service are seen.
            if (Build.VERSION.SDK_INT > 23)
            {
                // one entry per process, taken from its running services
                List<ProcessEntry> processEntries = new ArrayList<ProcessEntry>();
                // Fetched fresh from the application context; this path does not use the
                // activityManager field.
                ActivityManager am = (ActivityManager)MemoryScanner.this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
                // Integer.MAX_VALUE asks for all running services.
                List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
                List<String> existed = new ArrayList<String>();
                for (ActivityManager.RunningServiceInfo si : services)
                {
                    // Deduplicated by process name, so the first service seen for a process
                    // supplies its pid, uid and package.
                    if (!existed.contains(si.process)) {
                        existed.add(si.process);
                        processEntries.add(new ProcessEntry(si.pid, si.uid, si.service.getPackageName()));
                    }
                }

                // The shared filter is given the current home-screen package before any
                // isWhitelisted check in this scan.
                PackageFilter packageFilter = DefaultPackageFilter.instance;
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory("android.intent.category.HOME");
                ResolveInfo home = MemoryScanner.this.packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if ((home != null) && (home.activityInfo != null))
                    packageFilter.setLauncherPackage(home.activityInfo.packageName);

                // group the processes by uid
                SparseArray<List<ProcessEntry>> groupsByUid = new SparseArray<List<ProcessEntry>>();
                for (int i = 0; i < processEntries.size(); i++)
                {
                    ProcessEntry processEntry = processEntries.get(i);
                    // SparseArray.get returns null for a new uid, so a list is created and then
                    // put back; putting an existing list again changes nothing.
                    List<ProcessEntry> group = groupsByUid.get(processEntry.uid);
                    if (group == null)
                        group = new ArrayList<ProcessEntry>();
                    group.add(processEntry);
                    groupsByUid.put(processEntry.uid, group);
                }

                for (int j = 0; j < groupsByUid.size(); j++)
                {
                    int uid = groupsByUid.keyAt(j);
                    List<ProcessEntry> group = groupsByUid.get(uid);
                    Logger.info("MemoryScanner", "app process group uid:" + uid + ", contain " + group.size() + " processes");
                    // A list is stored only after an add, so no group is empty. Its first process
                    // decides the package name and whether the whole group is skipped.
                    ProcessEntry firstEntry = group.get(0);
                    String packageName = firstEntry.getPackageName();
                    // skip system uids, core processes, this app and filtered packages
                    if ((firstEntry.uid >= android.os.Process.FIRST_APPLICATION_UID) && (!"system".equals(packageName)) && (!"com.android.phone".equals(packageName)) && (!"android.process.acore".equals(packageName)) && (!"android.process.media".equals(packageName)) && (!MemoryScanner.this.appContext.getPackageName().equals(packageName)) && (!packageFilter.isWhitelisted(packageName)))
                    {
                        ApplicationInfo appInfo = MemoryScanner.this.getAppInfo(packageName);
                        if (appInfo == null)
                        {
                            Logger.error("MemoryScanner", "packageName :" + packageName + ", failed to get app info");
                        }
                        else
                        {
                            CharSequence labelText = appInfo.loadLabel(MemoryScanner.this.packageManager);
                            String label;
                            if (labelText != null)
                                label = labelText.toString();
                            else
                                label = packageName;
                            // One pid per process in the group, so getProcessMemoryInfo returns
                            // one entry for each.
                            int[] pids = new int[group.size()];
                            for (int m = 0; m < group.size(); m++)
                            {
                                ProcessEntry subEntry = group.get(m);
                                Logger.info("MemoryScanner", "sub process pkg:" + subEntry.getPackageName() + ", pid:" + subEntry.pid);
                                pids[m] = subEntry.pid;
                            }
                            Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);
                            // Sums total PSS in KB across the group; for example, processes at
                            // 12000 and 3000 KB give one app entry of 15000 KB.
                            int totalPss = 0;
                            for (Debug.MemoryInfo memoryInfo : memoryInfos)
                            {
                                totalPss += memoryInfo.getTotalPss();
                            }
                            // Groups whose sum is 0 are dropped on this path.
                            if (totalPss != 0)
                            {
                                // The first process's uid and the summed PSS go into the entry,
                                // and its constructor starts both selection flags as true.
                                RunningAppInfo runningApp = new RunningAppInfo(pids, firstEntry.uid, packageName, label, totalPss, appInfo);
                                synchronized (this)
                                {
                                    if (this.handler != null)
                                        this.handler.sendMessage(this.handler.obtainMessage(1, runningApp));
                                }
                            }
                        }
                    }
                }
                // The finished message goes out even when no app passed the filters.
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
                // The library call is timed only for the log line.
                long startTime = System.currentTimeMillis();
                List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
                Logger.info("MemoryScanner", "getRunningAppProcesses cost:" + (System.currentTimeMillis() - startTime) + "ms");
                // A null process list still ends the scan with the finished message, so the caller
                // sees completion.
                if (processes == null)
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
                    // The same launcher, grouping and filtering steps as above follow, with
                    // AndroidAppProcess in place of ProcessEntry.
                    PackageFilter packageFilter = DefaultPackageFilter.instance;
                    Intent homeIntent = new Intent("android.intent.action.MAIN");
                    homeIntent.addCategory("android.intent.category.HOME");
                    ResolveInfo home = MemoryScanner.this.packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if ((home != null) && (home.activityInfo != null))
                        packageFilter.setLauncherPackage(home.activityInfo.packageName);

                    // group the processes by uid
                    SparseArray<List<AndroidAppProcess>> groupsByUid = new SparseArray<List<AndroidAppProcess>>();
                    for (int i = 0; i < processes.size(); i++)
                    {
                        AndroidAppProcess process = processes.get(i);
                        List<AndroidAppProcess> group = groupsByUid.get(process.uid);
                        if (group == null)
                            group = new ArrayList<AndroidAppProcess>();
                        group.add(process);
                        groupsByUid.put(process.uid, group);
                    }

                    for (int j = 0; j < groupsByUid.size(); j++)
                    {
                        int uid = groupsByUid.keyAt(j);
                        List<AndroidAppProcess> group = groupsByUid.get(uid);
                        Logger.info("MemoryScanner", "app process group uid:" + uid + ", contain " + group.size() + " processes");
                        AndroidAppProcess firstProcess = group.get(0);
                        String packageName = firstProcess.getPackageName();
                        // skip system uids, core processes, this app and filtered packages
                        if ((firstProcess.uid >= android.os.Process.FIRST_APPLICATION_UID) && (!"system".equals(packageName)) && (!"com.android.phone".equals(packageName)) && (!"android.process.acore".equals(packageName)) && (!"android.process.media".equals(packageName)) && (!MemoryScanner.this.appContext.getPackageName().equals(packageName)) && (!packageFilter.isWhitelisted(packageName)))
                        {
                            ApplicationInfo appInfo = MemoryScanner.this.getAppInfo(packageName);
                            if (appInfo == null)
                            {
                                Logger.error("MemoryScanner", "packageName :" + packageName + ", failed to get app info");
                            }
                            else
                            {
                                CharSequence labelText = appInfo.loadLabel(MemoryScanner.this.packageManager);
                                String label;
                                if (labelText != null)
                                    label = labelText.toString();
                                else
                                    label = packageName;
                                int[] pids = new int[group.size()];
                                for (int m = 0; m < group.size(); m++)
                                {
                                    AndroidAppProcess subProcess = group.get(m);
                                    Logger.info("MemoryScanner", "sub process pkg:" + subProcess.getPackageName() + ", pid:" + subProcess.pid);
                                    pids[m] = subProcess.pid;
                                }
                                // Unlike the newer path, this one uses the activityManager from
                                // init and keeps apps whose summed PSS is 0.
                                Debug.MemoryInfo[] memoryInfos = MemoryScanner.this.activityManager.getProcessMemoryInfo(pids);
                                int totalPss = 0;
                                for (Debug.MemoryInfo memoryInfo : memoryInfos)
                                {
                                    totalPss += memoryInfo.getTotalPss();
                                }
                                RunningAppInfo runningApp = new RunningAppInfo(pids, firstProcess.uid, packageName, label, totalPss, appInfo);
                                synchronized (this)
                                {
                                    if (this.handler != null)
                                        this.handler.sendMessage(this.handler.obtainMessage(1, runningApp));
                                }
                            }
                        }
                    }
                    // Sent after every group has been processed; cancellation suppresses it like
                    // the other messages.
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
