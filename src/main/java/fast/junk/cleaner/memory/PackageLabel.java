package fast.junk.cleaner.memory;

/**
 * Immutable pair of package name and label; neither is checked for null.
 */
public class PackageLabel {
    public final String packageName;
    public final String label;

    public PackageLabel(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }
}
