package fast.junk.cleaner.memory;

/**
 * Immutable pair of formatted upload and download speeds; neither is checked for null.
 */
public class PackageLabel {
    public final String uploadSpeed;
    public final String downloadSpeed;

    public PackageLabel(String uploadSpeed, String downloadSpeed) {
        this.uploadSpeed = uploadSpeed;
        this.downloadSpeed = downloadSpeed;
    }
}
