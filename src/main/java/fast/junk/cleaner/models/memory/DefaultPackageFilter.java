package fast.junk.cleaner.models.memory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The packages the memory scan leaves out: the current home app, passed in before each scan, and
 * system packages that must never be killed. Read from the scan thread.
 */
public class DefaultPackageFilter implements PackageFilter
{
    public static final DefaultPackageFilter instance = new DefaultPackageFilter();

    private final Set<String> whitelist = new HashSet<String>(Arrays.asList(
            "com.android.systemui",
            "com.google.android.gms",
            "com.google.android.gsf"));

    /**
     * Written before each scan and read on the scan thread; volatile makes the new value visible
     * there.
     */
    private volatile String launcherPackage;

    private DefaultPackageFilter()
    {
    }

    @Override
    public boolean isWhitelisted(String packageName)
    {
        // Null is never whitelisted. A null launcher package matches nothing, since equals(null)
        // is false.
        return packageName != null && (packageName.equals(this.launcherPackage) || this.whitelist.contains(packageName));
    }

    @Override
    public void setLauncherPackage(String packageName)
    {
        this.launcherPackage = packageName;
    }
}
