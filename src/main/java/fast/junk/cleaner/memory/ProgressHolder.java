package fast.junk.cleaner.memory;

/**
 * Immutable progress value, stored as given without any range check.
 */
public class ProgressHolder {
    public final int progress;

    public ProgressHolder(int progress) {
        this.progress = progress;
    }
}
