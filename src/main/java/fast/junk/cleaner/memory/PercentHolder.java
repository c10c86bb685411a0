package fast.junk.cleaner.memory;

/**
 * Immutable percent value, stored as given without any range check.
 */
public class PercentHolder {
    public final double percent;

    public PercentHolder(double percent) {
        this.percent = percent;
    }
}
