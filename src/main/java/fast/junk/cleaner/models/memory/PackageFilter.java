/*
 * Decides which packages the memory scan skips, given the launcher package.
 */
package fast.junk.cleaner.models.memory;

public abstract interface PackageFilter
{
    public abstract boolean isWhitelisted(String packageName);

    public abstract void setLauncherPackage(String packageName);
}
