/*
 * Finds leftovers of apps that are no longer installed. It reads ResidualJunk rows from
 * JunkDbHelper page by page and drops those whose package names or label belong to an installed
 * app. Each remaining entry with a positive size is reported through onJunkFound. After paging
 * ends it signals the APP_RESIDUAL category, logs what it kept and calls notifyFinished; JunkTask
 * drops both signals if the task was cancelled.
 */
package fast.junk.cleaner.models.junks.scan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.models.junks.db.JunkDbHelper;
import fast.junk.cleaner.models.junks.type.BaseJunkInfo;
import fast.junk.cleaner.models.junks.type.JunkItem;
import fast.junk.cleaner.models.junks.type.JunkType;
import fast.junk.cleaner.models.junks.type.ResidualJunk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResidualScanTask extends JunkTask {

    private List<BaseJunkInfo> residualJunks = new ArrayList<>();

    public ResidualScanTask(JunkTaskListener listener, Context context) {
        super(listener, context);
    }

    /**
     * A record counts as installed when any of its package names is installed or, failing that,
     * when its label equals an installed app's label.
     */
    private static boolean isInstalledApp(Set<String> appPKGs, Set<String> appNames, List<String> packages, String appName) {
        for (String pkg : packages) {
            if (appPKGs.contains(pkg)) return true;
        }
        return appNames.contains(appName);
    }

    @Override
    protected Void doInBackground(Void... params) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        Set<String> installedAppPKGs = new HashSet<>();
        Set<String> installedAppNames = new HashSet<>();
        // Package names and labels go into sets, so each record's check is a hash lookup rather
        // than a pass over the package list.
        for (PackageInfo pkgInfo : installedPackages) {
            installedAppNames.add((String) pkgInfo.applicationInfo.loadLabel(packageManager));
            installedAppPKGs.add(pkgInfo.packageName);
        }
        int offset = 0;
        final int UNIT = 5000;
        JunkDbHelper dbHelper = new JunkDbHelper(context);
        long startTime = System.currentTimeMillis();
        while (!isCancelled()) {
            // Fetches up to UNIT rows starting at offset; a null page counts as zero rows.
            List<ResidualJunk> page = dbHelper.queryResidualJunks(offset, UNIT);
            int currentCount = page != null ? page.size() : 0;
            offset += currentCount;
            if (page != null) {
                for (ResidualJunk junk : page) {
                    if (isCancelled()) break;
                    boolean installedPkg = isInstalledApp(installedAppPKGs, installedAppNames, junk.packageNames, junk.label);
                    // getSize resolves and measures the record's paths on this thread; a record
                    // with no existing files reports -1 and is skipped.
                    if (!installedPkg && junk.getSize() > 0L) {
                        this.residualJunks.add(junk);
                        onJunkFound(junk);
                    }
                }
                page.clear();
            }
            // A short page ends paging: 12000 rows are read as 5000, 5000 and 2000, while 10000
            // rows need a third query that returns 0.
            if (currentCount != UNIT) break;
        }

        Logger.info("ResidualJunksScanTask", "read ResidualJunk from db, cost:" + (System.currentTimeMillis() - startTime) + "ms");
        Logger.info("ResidualJunksScanTask", "read ResidualJunk totalCount:" + offset);
        onCategoryStart(JunkType.APP_RESIDUAL);
        for (JunkItem junkItem : residualJunks) {
            if (junkItem instanceof ResidualJunk) {
                ResidualJunk junk = (ResidualJunk) junkItem;
                Logger.info("ResidualJunksScanTask", "name:" + junk.getName() + ", size:" + junk.getSize() + ", adC:" + junk.isSelectedByDefault());
            }
        }
        notifyFinished();
        return null;
    }
}
