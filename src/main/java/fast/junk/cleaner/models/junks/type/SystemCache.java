/*
 * Entry for an app's cache measured elsewhere: size, icon and application info are passed in, and
 * getSize returns the given size without touching the file system. clean asks PackageManager,
 * through reflection, to free cache storage instead of deleting paths.
 */
package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import fast.junk.cleaner.log.Logger;

import java.lang.reflect.Method;

public class SystemCache extends AppCache {

    public SystemCache(Context context, String label, String packageName, long size, Drawable icon, ApplicationInfo appInfo) {
        // Mode 0 would leave a plain AppCache unselected, but the AppCache constructor calls the
        // overridden isSelectedByDefault, so this entry starts selected.
        super(context, packageName, label, 0, false);
        setAppInfo(appInfo);
        this.size = size;
        this.icon = icon;
    }

    @Override
    public void clean() {
        try {
            PackageManager pm = context.getPackageManager();
            // hidden API, reached through reflection
            Method freeStorage = pm.getClass().getMethod("freeStorageAndNotify",
                    new Class[]{Long.TYPE, IPackageDataObserver.class});
            // Long.MAX_VALUE is passed as the long argument, and the observer ignores the outcome;
            // failures in lookup or invoke are printed and swallowed.
            freeStorage.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public boolean isSelectedByDefault() {
        return true;
    }

    public void logSummary() {
        Logger.info("SystemCache", "System cache: " + label + ", size:" + size);
    }
}
