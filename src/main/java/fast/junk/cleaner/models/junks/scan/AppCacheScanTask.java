/*
 * Background scan that collects per-app cache junk from three sources and reports each as found.
 * On API 23 and up, it first gathers every other app's external cache folder into one
 * SystemCache23 item. It then matches installed packages against the bundled database and reports
 * each AppCache with a size above zero. Next it asks the platform, through a hidden API looked up
 * by reflection, for the cache size of each remaining third-party package. Those answers arrive
 * later on observer callbacks and are counted. The scan ends only when both the database pass is
 * done and every request has been answered.
 */
package fast.junk.cleaner.models.junks.scan;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.text.TextUtils;

import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.models.junks.db.JunkDbHelper;
import fast.junk.cleaner.models.junks.type.AppCache;
import fast.junk.cleaner.models.junks.type.BaseJunkInfo;
import fast.junk.cleaner.models.junks.type.JunkItem;
import fast.junk.cleaner.models.junks.type.JunkType;
import fast.junk.cleaner.models.junks.type.SystemCache;
import fast.junk.cleaner.models.junks.type.SystemCache23;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppCacheScanTask extends JunkTask {

    /**
     * Counts size answers, whether real or failed, and is compared against totalCount in
     * onStatsReceived. Both counters are reset just before the requests are sent.
     */
    private int completedCount;
    /**
     * Synchronized because size callbacks add to it from other threads while the scan thread may
     * still add to it or iterate over it.
     */
    private List<BaseJunkInfo> junks = Collections.synchronizedList(new ArrayList());
    private PackageManager packageManager;
    /**
     * Together with installedScanned, these are the two conditions finishIfDone waits for.
     */
    private boolean statsDone = false;
    private int totalCount;
    private boolean installedScanned = false;

    @Override
    protected void onPostExecute(Void res) {
        // detachListener does nothing in this class, so the end of doInBackground triggers no
        // action here. The finish is reported from finishIfDone once the size answers are in.
        detachListener(res);
    }

    public AppCacheScanTask(JunkTaskListener listener, Context context) {
        super(listener, context);
    }

    /**
     * Strips the own package name and everything after it from the external cache path, giving the
     * shared parent folder. For example, "/storage/emulated/0/Android/data/my.pkg/cache" becomes
     * "/storage/emulated/0/Android/data/". With no external cache directory, it returns "".
     */
    public static String getExternalCacheRoot(Context context) {
        String root;
        File externalCacheDir = context.getExternalCacheDir();
        String path = externalCacheDir != null ? externalCacheDir.getAbsolutePath() : null;
        if (TextUtils.isEmpty(path)) {
            root = "";
        } else {
            // indexOf finds the first place the package name appears in the path, so the cut
            // happens at that first match.
            root = path.substring(0, path.indexOf(context.getPackageName()));
        }
        return root;
    }

    private class PackageSizeObserver extends IPackageStatsObserver.Stub {
        PackageInfo packageInfo;
        private PackageManager packageManager;

        PackageSizeObserver(PackageInfo packageInfo, PackageManager packageManager) {
            this.packageInfo = packageInfo;
            this.packageManager = packageManager;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // On API 26 and up the platform answers with null stats and succeeded false.
            Logger.info("AppCacheScanTask", "packageStats pkg:" + this.packageInfo.packageName + ", succeeded:" + succeeded);
            if (succeeded) {
                // The reported size is internal plus external cache. For example, 2048 + 1024
                // bytes gives a 3072-byte SystemCache; a total of 0 reports nothing.
                long size = pStats.cacheSize + pStats.externalCacheSize;
                Logger.info("AppCacheScanTask", "packageStats pkg:" + pStats.packageName + ", c size:" + pStats.cacheSize + ", ext csize:" + pStats.externalCacheSize);
                if (size > 0) {
                    SystemCache junk = new SystemCache(AppCacheScanTask.this.context, this.packageInfo.applicationInfo.loadLabel(this.packageManager).toString(), pStats.packageName, size, null, this.packageInfo.applicationInfo);
                    AppCacheScanTask.this.junks.add(junk);
                    AppCacheScanTask.this.onJunkFound(junk);
                    junk.logSummary();
                }
            }
            // Runs for every callback, success or not, so each request counts exactly once toward
            // totalCount.
            AppCacheScanTask.this.onStatsReceived();
        }
    }

    /**
     * True when junks already holds an AppCache, other than a SystemCache23, with this package
     * name. The scan uses it so that packages already covered by the database are not queried a
     * second time.
     */
    private boolean isInList(String pkgName) {
        boolean alreadyInList = false;
        Iterator it = this.junks.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            BaseJunkInfo junk = (BaseJunkInfo) it.next();
            Logger.info("AppCacheScanTask", "alreadyInList packageName:" + pkgName);

            if (!(junk instanceof SystemCache23)) {
                if ((junk instanceof AppCache) ) {
                    if (((AppCache) junk).packageName.equals(pkgName)) {
                        alreadyInList = true;
                        break;
                    }
                }
            }
        }
        return alreadyInList;
    }

    /**
     * Reports the category, then the end of the scan, only after the database pass and all size
     * callbacks are done. It may run on the scan thread or on a callback thread.
     */
    private void finishIfDone() {
        if (this.statsDone && this.installedScanned) {
            onCategoryStart(JunkType.APP_CACHE);
            for (JunkItem item : this.junks) {
                Logger.info("AppCacheScanTask", "name:" + item.getName() + ", size:" + item.getSize());
            }
            notifyFinished();
        }
    }

    /**
     * Synchronized because callbacks for different packages may arrive on different threads.
     * Without it, two increments could collapse into one and the count would never reach
     * totalCount.
     */
    private synchronized void onStatsReceived() {
        Logger.info("AppCacheScanTask", "onGetPackageStat completedCount:" + this.completedCount + ", totalCount:" + this.totalCount);
        this.completedCount++;
        if (this.totalCount == this.completedCount) {
            this.statsDone = true;
            finishIfDone();
        }
    }

    /**
     * Creates the package manager once and caches it. Later calls, including those from
     * requestPackageSize, reuse the same instance.
     */
    PackageManager getPackageManager() {
        if (this.packageManager == null) {
            this.packageManager = this.context.getPackageManager();
        }
        return this.packageManager;
    }

    protected Void scanInBackground(Void... params) {
        if (Build.VERSION.SDK_INT >= 23) {
            String cacheRoot = getExternalCacheRoot(this.context);
            File[] externalCaches = new File(cacheRoot).listFiles();
            if (externalCaches != null && externalCaches.length > 0) {
                SystemCache23 system23Cache = new SystemCache23(this.context);

                for (File appDir : externalCaches) {
                    if (isCancelled()) {
                        break;
                    }
                    // Skips this app's own folder, so its own external cache is never offered for
                    // cleaning.
                    if (!appDir.getAbsolutePath().contains(this.context.getPackageName())) {
                        File path = new File(appDir, "cache");
                        if (path.exists()) {
                            system23Cache.addPath(path.getAbsolutePath());
                        }
                    }
                }
                // Added whenever the cache root lists any folder, even if no folder had a cache
                // subfolder.
                this.junks.add(system23Cache);
                onJunkFound(system23Cache);
                system23Cache.logPaths();
            }
        }

        long startTime = System.currentTimeMillis();
        PackageManager pm = getPackageManager();
        List<PackageInfo> pkgInfoList = pm.getInstalledPackages(0);
        Map<String, AppCache> appCacheMap = new JunkDbHelper(this.context).queryAppCaches(pkgInfoList);
        Logger.info("AppCacheScanTask", "read app cache from db, cost:" + (System.currentTimeMillis() - startTime) + "ms");
        for (PackageInfo info : pkgInfoList) {
            if (isCancelled()) {
                break;
            }
            AppCache junk = appCacheMap.get(info.packageName);
            if (junk != null && junk.getSize() > 0) {
                try {
                    // A package that cannot be found is only logged. The junk is still reported,
                    // without app info.
                    junk.setAppInfo(getPackageManager().getApplicationInfo(junk.packageName, 0));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                this.junks.add(junk);
                onJunkFound(junk);
            }
        }
        // Set before totalCount. On this path, finishIfDone waits only on the size answers.
        this.installedScanned = true;
        List<PackageInfo> packages = new ArrayList();
        for (PackageInfo packageInfo : pkgInfoList) {
            String pkgName = packageInfo.packageName;
            // Leaves out this app, packages from the listed system and vendor prefixes, the single
            // name com.svox.pico, and packages already reported from the database. Only the
            // remaining packages get a size request.
            if (!(pkgName.equals(this.context.getPackageName()) || pkgName.startsWith("com.android.") || pkgName.startsWith("com.qualcomm.") || pkgName.startsWith("com.oppo.") || pkgName.startsWith("com.huawei.") || pkgName.startsWith("com.htc.") || pkgName.equals("com.svox.pico") || pkgName.startsWith("com.sec.") || pkgName.startsWith("com.miui.") || pkgName.startsWith("com.yulong.") || pkgName.startsWith("com.google.android.") || isInList(pkgName))) {
                packages.add(packageInfo);
            }
        }
        // Set before any request is sent, so early callbacks compare against the final total and
        // not against 0.
        this.totalCount = packages.size();
        this.completedCount = 0;
        for (PackageInfo pkgInfo : packages) {
            if (isCancelled()) {
                break;
            }
            Logger.info("AppCacheScanTask", "pkgName:" + pkgInfo.packageName);
            requestPackageSize(pkgInfo.packageName, new PackageSizeObserver(pkgInfo, pm));
        }
        Logger.info("AppCacheScanTask", "app cache ....:");
        // With no package to ask, no callback will come, so the category finishes here.
        if (this.totalCount == 0) {
            this.statsDone = true;
            finishIfDone();
        }
        return null;
    }

    @Override
    protected void detachListener(Void result) {

    }

    @Override
    protected Void doInBackground(Void... params) {
        return scanInBackground(params);
    }

    /**
     * Only sends the request. The size comes back later through the observer. A failed lookup (the
     * hidden API throws or is gone on API 26 and up) is logged and counted as answered.
     */
    public void requestPackageSize(String packageName, IPackageStatsObserver.Stub observer) {
        try {
            Logger.info("AppCacheScanTask", "getPackageInfo packageName:" + packageName);
            PackageManager pm = getPackageManager();
            // getPackageSizeInfo is a hidden API, so it is looked up by reflection
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", new Class[] {String.class, IPackageStatsObserver.class});
            // The call returns at once. The observer's onGetStatsCompleted delivers the result,
            // which is then counted by onStatsReceived.
            getPackageSizeInfo.invoke(pm, new Object[] {packageName, observer});
        } catch (Exception ex) {
            ex.printStackTrace();
            // Counts the failed request as answered, so completedCount can still reach totalCount
            // and the scan can finish.
            onStatsReceived();
        }
    }
}
