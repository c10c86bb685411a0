/*
 * Background scan for junk that is not tied to one app's cache, run in four phases on one thread.
 * It first reads ad cache locations from JunkDbHelper and reports each AdCache that has a size
 * above zero. Next it lists the database's APK directories and reports every .apk file as an
 * ObsoleteApk, marked by whether its package is installed. It then reports the gallery thumbnail
 * folder, and walks external storage to gather .log and .tmp/.temp files into two grouped items.
 * onCategoryStart is called after each phase's items are reported, and notifyFinished ends the
 * run. Every found item is also kept in junks.
 */
package fast.junk.cleaner.models.junks.scan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import fast.junk.cleaner.R;
import fast.junk.cleaner.log.FileUtils;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.models.junks.InstalledPackageCache;
import fast.junk.cleaner.models.junks.db.JunkDbHelper;
import fast.junk.cleaner.models.junks.type.AdCache;
import fast.junk.cleaner.models.junks.type.BaseJunkInfo;
import fast.junk.cleaner.models.junks.type.GalleryThumbs;
import fast.junk.cleaner.models.junks.type.JunkItem;
import fast.junk.cleaner.models.junks.type.JunkType;
import fast.junk.cleaner.models.junks.type.ObsoleteApk;
import fast.junk.cleaner.models.junks.type.TempLogJunks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdCacheScanTask extends JunkTask {

    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Depth 0 is the storage root. Subdirectories are entered only while the depth is below 4, so
     * files are examined at depths 0 through 4.
     */
    private final int maxDepth = 4;
    /**
     * Both grouped items are created only when the first matching file is found. A null value
     * therefore means no such file exists, and the item is never reported.
     */
    private TempLogJunks tmpJunks;
    private TempLogJunks logJunks;
    /**
     * Filled in scanInBackground from InstalledPackageCache before any APK is checked. checkApk
     * relies on it already being set.
     */
    private Set<String> installedPackages;
    private List<BaseJunkInfo> junks = new ArrayList();

    public AdCacheScanTask(JunkTaskListener listener, Context context) {
        super(listener, context);
    }

    private void checkApk(PackageManager pm, File file) {
        Logger.info("AdCachesScanTask", "checkApk " + file.getAbsolutePath());
        try {
            // Reads the package data from the archive file itself; a file that is not a parseable
            // APK gives null and is skipped.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                // Points the ApplicationInfo at the archive, so loadLabel and later resource loads
                // read from this APK file and not from an installed copy.
                packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
                ObsoleteApk apk = new ObsoleteApk(this.context, packageInfo.applicationInfo.loadLabel(pm).toString(), packageInfo.packageName, file.getAbsolutePath(), this.installedPackages.contains(packageInfo.packageName), packageInfo.applicationInfo);
                this.junks.add(apk);
                onJunkFound(apk);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns as soon as the task is cancelled. Items already added to logJunks and tmpJunks are
     * still reported by scanInBackground.
     */
    private void scanDirectory(File root, int depth) {
        if (root != null && root.exists()) {
            if (depth <= maxDepth) {
                File[] files = root.listFiles();
                if (files == null || files.length == 0) {
                    Logger.info("AdCachesScanTask", "empty root = " + root);
                    return;
                }

                for (File f : files) {
                    if (!isCancelled()) {
                        if (f.isFile()) {
                            String name = f.getName();
                            // Only the file name's ending is tested. For example, "a.log" joins
                            // the log group, "b.temp" joins the tmp group, and "c.txt" is ignored.
                            if (name.endsWith(".log")) {
                                if (this.logJunks == null) {
                                    this.logJunks = new TempLogJunks(this.context, this.context.getString(R.string.log_clean), R.mipmap.ic_junk_log);
                                }
                                this.logJunks.addPath(f.getAbsolutePath());
                            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                                if (this.tmpJunks == null) {
                                    this.tmpJunks = new TempLogJunks(this.context, this.context.getString(R.string.tmp_clean), R.mipmap.ic_junk_tmp);
                                }
                                this.tmpJunks.addPath(f.getAbsolutePath());
                            }
                        } else if (depth < maxDepth) {
                            scanDirectory(f, depth + 1);
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    protected Void scanInBackground(Void... params) {
        long dbStart = System.currentTimeMillis();
        JunkDbHelper dbHelper = new JunkDbHelper(this.context);
        Map<String, String> adCaches = dbHelper.queryAdCaches();
        long dbEnd = System.currentTimeMillis();
        Logger.info("AdCachesScanTask", "read ad cache from db, cost:" + (dbEnd - dbStart) + "ms");
        Logger.info("AdCachesScanTask", "adCaches:" + adCaches.size());
        for (Map.Entry<String, String> entry : adCaches.entrySet()) {
            if (isCancelled()) {
                break;
            }
            try {
                Logger.info("AdCachesScanTask", "path:" + entry.getValue() + ", name:" + entry.getKey());
                // The entry's value, ad_name, is passed first and its key, ad_path, second. An
                // entry whose size comes out as 0 is dropped.
                AdCache adCache = new AdCache(this.context, entry.getValue(), entry.getKey());
                if (adCache.getSize() > 0) {
                    this.junks.add(adCache);
                    onJunkFound(adCache);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        onCategoryStart(JunkType.AD_CACHE);
        PackageManager pm = this.context.getPackageManager();
        // Requires that InstalledPackageCache.setContext has already run; otherwise this lookup
        // has no context to use.
        this.installedPackages = InstalledPackageCache.getInstance().getPackageNames();
        long apkStart = System.currentTimeMillis();
        List<String> apkPaths = dbHelper.queryApkPaths();
        long apkEnd = System.currentTimeMillis();
        Logger.info("AdCachesScanTask", "read apk from db, cost:" + (apkEnd - apkStart) + "ms");
        Logger.info("AdCachesScanTask", "apk list size:" + apkPaths.size());
        for (String apkPath : apkPaths) {
            if (isCancelled()) {
                break;
            }
            try {
                Logger.info("AdCachesScanTask", "scan path: " + externalStorageRoot + apkPath);
                // The stored path is appended to the storage root without any separator. For
                // example, a row "/Download" scans "<root>/Download".
                File file = new File(externalStorageRoot + apkPath);
                if (file.exists() && file.isDirectory()) {
                    // Only direct children are checked; APKs in subfolders of a listed directory
                    // are not found here.
                    for (File child : file.listFiles()) {
                        if (isCancelled()) {
                            break;
                        }
                        Logger.info("AdCachesScanTask", "scan child: " + child.getAbsolutePath());
                        if (child.exists() && !child.isDirectory() && child.getName().endsWith(".apk")) {
                            checkApk(pm, child);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onCategoryStart(JunkType.OBSOLETE_APK);
        File thumbDir = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        // The folder is reported only if it exists and its total size, as computed by FileUtils,
        // is above zero.
        if (thumbDir.exists() && FileUtils.getDirectorySize(thumbDir) > 0) {
            GalleryThumbs junk = new GalleryThumbs(this.context, "Thumbnails", thumbDir.getAbsolutePath());
            this.junks.add(junk);
            onJunkFound(junk);
        }
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            scanDirectory(root, 0);
        }
        if (this.tmpJunks != null) {
            this.junks.add(this.tmpJunks);
            onJunkFound(this.tmpJunks);
        }
        if (this.logJunks != null) {
            this.junks.add(this.logJunks);
            onJunkFound(this.logJunks);
        }
        onCategoryStart(JunkType.TMP_LOG);
        // Only AdCache items are logged here; this loop changes nothing.
        for (JunkItem item : this.junks) {
            if (item instanceof AdCache) {
                AdCache ac = (AdCache) item;
                Logger.info("AdCachesScanTask", "name:" + ac.getName() + ", size:" + ac.getSize() + ", adC:" + ac.isSelectedByDefault());
            }
        }
        notifyFinished();
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return scanInBackground(params);
    }
}
