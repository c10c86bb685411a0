package com.lzx.lock.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the launchable installed apps (but this one) for the lock list.
 */
public class LoadAppListService extends IntentService {

    public static class AppItem {
        public final String packageName;
        public final String label;

        AppItem(String packageName, String label) {
            this.packageName = packageName;
            this.label = label;
        }
    }

    /**
     * Holds the result of the last load. It is empty until the first load.
     */
    private static List<AppItem> apps = Collections.emptyList();

    public LoadAppListService() {
        super("LoadAppListService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        loadApps(this);
    }

    /**
     * Synchronized, so loads from the service thread and the UI do not interleave. There is one
     * entry per launcher activity, so a package with two launcher activities is listed twice. This
     * app is left out, so it can never be locked.
     */
    public static synchronized List<AppItem> loadApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppItem> list = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!pkg.equals(context.getPackageName())) {
                list.add(new AppItem(pkg, String.valueOf(info.loadLabel(pm))));
            }
        }
        apps = list;
        return apps;
    }
}
