/*
 * Reports whether the package manager resolves the given package name, treating
 * NameNotFoundException as not installed.
 */
package fast.junk.cleaner.log;

import android.content.pm.PackageManager;

public class PackageUtils {
    public static boolean isPackageInstalled(String packageName, PackageManager manager) {
        try {
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
