/*
 * Lists the package names of every installed app through the package manager. One shared instance
 * keeps the application context and a synchronized set of names, which getPackageNames refills on
 * each call. setContext must run before the first getPackageNames, since the lookup goes through
 * the stored context.
 */
package fast.junk.cleaner.models.junks;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class InstalledPackageCache {

    private static InstalledPackageCache instance;
    private Context context;
    private boolean initialized = false;
    private Set<String> packageNames = Collections.synchronizedSet(new HashSet());

    public static InstalledPackageCache getInstance() {
        if (instance == null) {
            instance = new InstalledPackageCache();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The same set object is cleared and refilled on every call, so a caller holding an earlier
     * result sees it change on the next call.
     */
    public Set<String> getPackageNames() {
        this.packageNames.clear();
        Iterator it = this.context.getPackageManager().getInstalledPackages(0).iterator();
        while (it.hasNext()) {
            this.packageNames.add(((PackageInfo) it.next()).packageName);
        }
        return this.packageNames;
    }
}
